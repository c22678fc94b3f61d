/*
 * Runs one animation of an AnimatedValue with a time limit and reports how it ended. The first run
 * seeds the value's velocity from input, publishes the target and a running flag, and snapshots
 * the current state into an AnimationProgress. That progress goes to AnimationRunner.animate
 * together with a frame callback. After animate returns, possibly on resume, a BoolRef set during
 * frames decides between BoundReached and Finished. AnimatedValue.finish runs on completion and
 * whenever a CancellationException passes through.
 */
package unnamed

import java.util.concurrent.CancellationException

class TimedRunCoroutine(
    @JvmField val owner: AnimatedValue,
    @JvmField val input: Any?,
    @JvmField val request: AnimationPlan,
    @JvmField val timeoutMillis: Long,
    @JvmField val block: StateHolder,
    completion: CoroutineContinuation?
) : SuspendLambdaBase(1, completion), StateHolder {
    @JvmField var attempt: AnimationProgress? = null
    @JvmField var outcome: BoolRef? = null
    @JvmField var label: Int = 0

    /**
     * Starts a new instance sharing all constructor values, so the same object can be invoked
     * repeatedly.
     */
    override fun invoke(o: Any?): Any? {
        val completion = o as CoroutineContinuation
        val timeoutMillis = this.timeoutMillis
        val block = this.block
        return TimedRunCoroutine(owner, input, request, timeoutMillis, block, completion).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val request = this.request
        val label = this.label
        val owner = this.owner
        lateinit var boundRef: BoolRef
        lateinit var attempt: AnimationProgress
        if (label != 0) {
            if (label != 1) {
                ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Resume path: attempt and outcome were saved in fields before suspending.
            boundRef = this.outcome!!
            attempt = this.attempt!!
            try {
                ResultUtils.throwOnFailure(result)
            } catch (e: CancellationException) {
                AnimatedValue.finish(owner)
                throw e
            }
        } else {
            ResultUtils.throwOnFailure(result)
            val runResult: Any?
            try {
                owner.state.velocity = owner.converter.toVector.invoke(input) as ValueVector
                val target = request.targetValue
                owner.targetState.setValue(target)
                owner.runningState.setValue(true)
                val current = owner.state
                val value = current.valueState.getValue()
                val velocity = StateHelpers.copyVector(current.velocity)
                val lastFrameNanos = current.lastFrameNanos
                val running = current.isRunning
                attempt = AnimationProgress(current.converter, value, velocity, lastFrameNanos, Long.MIN_VALUE, running)
                boundRef = BoolRef()
                val timeoutMillis = this.timeoutMillis
                val block = this.block
                // The frame callback receives the progress and boundRef; boundRef is read after
                // animate to choose the end reason.
                val frame = AnimationFrameLambda(owner, attempt, block, boundRef, 0)
                this.attempt = attempt
                this.outcome = boundRef
                this.label = 1
                runResult = AnimationRunner.animate(attempt, request, timeoutMillis, frame, this)
            } catch (e: CancellationException) {
                AnimatedValue.finish(owner)
                throw e
            }
            val suspended = CoroutineState.COROUTINE_SUSPENDED
            if (runResult === suspended) {
                return suspended
            }
        }
        try {
            // finish runs before the outcome is returned, so the owner is wrapped up on normal
            // completion as well as on cancellation.
            val reason = if (boundRef.value) EndReason.BoundReached else EndReason.Finished
            AnimatedValue.finish(owner)
            return AnimationOutcome(attempt, reason)
        } catch (e: CancellationException) {
            AnimatedValue.finish(owner)
            throw e
        }
    }
}
