/*
 * Runs a fling through a Mutator's fling behaviour and writes the consumed distance back into
 * offsetState. startOffset is read as a packed Velocity, and only the component on the Mutator's
 * orientation is used. create copies the captured fields into a new instance and stores the
 * ScrollScope argument in target. invokeSuspend starts the fling at label 0, saving the Mutator,
 * the offset holder and its starting value in fields so they survive suspension. At label 1 it
 * restores them, and both paths end by storing the result on the matching axis.
 */
package unnamed

/**
 * Corrutina que ejecuta [Mutator.fling] y guarda el resultado ajustado en [offsetState].
 */
class SwipeAnimationCoroutine(
    val scope: Mutator,
    val offsetState: ScopedTimeoutTask,
    val startOffset: Long,
    completion: Continuation?
) : ContinuationImpl(2, completion), Lambda2 {
    /**
     * savedScope, savedOffset and savedStart hold the values computed before performFling, so the
     * label 1 branch can rebuild them after resuming.
     */
    var savedScope: Mutator? = null
    var savedOffset: ScopedTimeoutTask? = null
    var savedStart: Long = 0L
    var label = 0
    /**
     * Holds the ScrollScope until the fling starts, then is overwritten with the Mutator that the
     * resumed branch reads back.
     */
    var target: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scrollScope = p1 as ScrollScope?
        return (create(p2 as Continuation, scrollScope) as SwipeAnimationCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        val offsetState = this.offsetState
        val startOffset = this.startOffset
        val c = SwipeAnimationCoroutine(scope, offsetState, startOffset, completion)
        c.target = value
        return c
    }

    override fun invokeSuspend(result: Any?): Any? {
        val label = this.label
        val horizontal = Orientation.Horizontal
        val start: Long
        val offset: ScopedTimeoutTask
        val state: Mutator
        val current: Mutator
        var outcome = result
        if (label != 0) {
            if (label != 1) {
                Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            start = savedStart
            offset = savedOffset!!
            state = savedScope!!
            current = target as Mutator
            Results.throwOnFailure(result)
        } else {
            Results.throwOnFailure(result)
            val scrollScope = target as ScrollScope?
            state = scope
            // The adapter wraps the Mutator together with the ScrollScope received through create.
            val adapter = ScopeAdapter(state, 1, scrollScope)
            val fling = state.fling
            offset = offsetState
            start = offset.value
            val orientation = state.orientation
            val velocity = startOffset
            // The component matching orientation goes through applyDirection before it becomes the
            // fling amount. For example, with horizontal orientation only the x component of
            // startOffset is used.
            val amount = state.applyDirection(if (orientation === horizontal) Velocity.getX(velocity) else Velocity.getY(velocity))
            target = state
            savedScope = state
            savedOffset = offset
            savedStart = start
            // label and the saved fields are set before performFling. If it returns
            // COROUTINE_SUSPENDED, its result arrives later through the label 1 branch.
            this.label = 1
            outcome = fling.performFling(adapter, amount, this)
            val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
            if (outcome === suspended) {
                return suspended
            }
            current = state
        }
        // The fling result is turned into a float and passed through applyDirection again before
        // it is stored.
        val consumed = current.applyDirection((outcome as Number).toFloat())
        // For horizontal orientation the consumed amount goes into the x argument of Velocity.copy
        // on start; otherwise it goes into the y argument.
        offset.value = if (state.orientation === horizontal) Velocity.copy(start, consumed, 0.0f, 2) else Velocity.copy(start, 0.0f, consumed, 1)
        return UnitValue.INSTANCE
    }
}
