/*
 * Loads a value off the main thread and publishes it into a ProducedState. invoke creates a copy
 * that carries the state as value. invokeSuspend then runs a LoadTask for the repository and the
 * start and end bounds on the background dispatcher, and writes the result into the state with
 * setValue.
 */
package unnamed

class LoadStateCoroutine(
    @JvmField val repository: Repository,
    @JvmField val start: Int,
    @JvmField val end: Int,
    completion: CoroutineContinuation?
) : SuspendLambdaBase(2, completion), Invokable2 {
    @JvmField var pendingState: ProducedState? = null
    @JvmField var label: Int = 0
    /**
     * Holds the ProducedState receiver until the load starts, at which point it is moved into
     * pendingState.
     */
    @JvmField var value: Any? = null

    override fun invoke(o: Any?, o1: Any?): Any? {
        val state = o as ProducedState
        return (create(o1 as CoroutineContinuation, state) as LoadStateCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val start = this.start
        val end = this.end
        val continuation = LoadStateCoroutine(repository, start, end, completion)
        continuation.value = value
        return continuation
    }

    override fun invokeSuspend(result: Any?): Any? {
        var state = this.value as ProducedState?
        var loaded = result
        val label = this.label
        if (label != 0) {
            if (label != 1) {
                ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            state = pendingState
            ResultUtils.throwOnFailure(result)
        } else {
            ResultUtils.throwOnFailure(result)
            val dispatcher = Dispatching.defaultDispatcher
            val background = BackgroundDispatcher.INSTANCE
            val start = this.start
            val end = this.end
            val repository = this.repository
            val task = LoadTask(repository, start, end, null)
            // The receiver moves from value to pendingState before suspending, and the resumed
            // branch reads it back from pendingState.
            this.value = null
            pendingState = state
            this.label = 1
            loaded = ContextSwitch.runOn(background, task, this)
            val suspended = CoroutineState.COROUTINE_SUSPENDED
            if (loaded === suspended) {
                return suspended
            }
        }
        // Both paths arrive here with loaded holding the task result, whether the task returned at
        // once or after a resume.
        state!!.setValue(loaded)
        return UnitValue.INSTANCE
    }
}
