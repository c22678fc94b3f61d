/*
 * Runs a fling in three steps and returns how much velocity was used in all. The dispatcher's
 * preFling gets the full available velocity, the mutator's fling gets what is left after it, and
 * postFling gets what fling used and what it left. available and remaining carry values across
 * suspensions, and labels 1 to 3 mark which call is pending. For example, with 10 available,
 * preFling using 3, fling leaving 2 and postFling using 1, the result is 10 - (2 - 1) = 9.
 */
package unnamed

class TimeSumCoroutine(
    @JvmField val mutator: Mutator,
    completion: Continuation
) : SuspendBlock(2, completion), BinaryFunction {
    /**
     * Holds the velocity left after preFling while fling runs, and the velocity left after fling
     * while postFling runs.
     */
    @JvmField var remaining = 0L
    @JvmField var label = 0
    @JvmField var available = 0L

    override fun invoke(velocity: Any?, completion: Any?): Any? {
        val packed = (velocity as PackedVelocity).packed
        val coroutine = TimeSumCoroutine(mutator, completion as Continuation)
        coroutine.available = packed
        return coroutine.invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        val coroutine = TimeSumCoroutine(mutator, completion)
        coroutine.available = (value as PackedVelocity).packed
        return coroutine
    }

    override fun invokeSuspend(result: Any?): Any? {
        val state = label
        val source = mutator
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        var current = result
        val left: Long
        val total: Long
        // A resume in state 3 restores total and left and takes the postFling result from current.
        if (state == 3) {
            left = this.remaining
            total = this.available
            ResultChecks.throwOnFailure(current)
        } else {
            val afterPre: Long
            // A resume in state 2 restores afterPre from remaining and takes fling's remaining
            // velocity from current.
            if (state == 2) {
                afterPre = this.remaining
                total = this.available
                ResultChecks.throwOnFailure(current)
            } else {
                if (state == 1) {
                    total = this.available
                    ResultChecks.throwOnFailure(current)
                } else if (state == 0) {
                    ResultChecks.throwOnFailure(current)
                    total = this.available
                    val dispatcher = source.dispatcher
                    this.available = total
                    label = 1
                    current = dispatcher.preFling(total, this)
                    if (current === suspended) {
                        return suspended
                    }
                } else {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // What is left after the pre-fling dispatch
                afterPre = PackedVelocity.minus(total, (current as PackedVelocity).packed)
                this.available = total
                this.remaining = afterPre
                label = 2
                current = source.fling(afterPre, this)
                if (current === suspended) {
                    return suspended
                }
            }
            left = (current as PackedVelocity).packed
            val dispatcher = source.dispatcher
            // What fling used, afterPre minus left; for example, 7 going in with 2 left gives 5.
            val consumed = PackedVelocity.minus(afterPre, left)
            this.available = total
            this.remaining = left
            label = 3
            current = dispatcher.postFling(consumed, left, this)
            if (current === suspended) {
                return suspended
            }
        }
        // Velocity still unused after postFling is left minus its result, and the total minus that
        // is returned.
        val sum = PackedVelocity.minus(total, PackedVelocity.minus(left, (current as PackedVelocity).packed))
        return PackedVelocity(sum)
    }
}
