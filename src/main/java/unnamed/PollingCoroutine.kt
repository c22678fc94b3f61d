/*
 * Handles one press: launches PressStartTask with the press offset, suspends until the gesture
 * flow reports release, then launches PressEndTask with the Boolean it returned. Both tasks get
 * the same pressedState and runner, and invoke builds a new instance per press holding the flow
 * and the packed offset.
 */
package unnamed

class PollingCoroutine(
    @JvmField val scope: CoroutineScope,
    @JvmField val pressedState: MutableState,
    @JvmField val runner: ActionRunner,
    completion: Continuation
) : SuspendBlock(3, completion), TernaryFunction {
    @JvmField var label = 0
    @JvmField var flow: SuspendFlow? = null
    /**
     * The packed form taken from the PackedOffset passed to invoke.
     */
    @JvmField var position = 0L

    override fun invoke(gesture: Any?, offset: Any?, completion: Any?): Any? {
        val gestureFlow = gesture as SuspendFlow
        val packedOffset = (offset as PackedOffset).packed
        val coroutine = PollingCoroutine(scope, pressedState, runner, completion as Continuation)
        coroutine.flow = gestureFlow
        coroutine.position = packedOffset
        return coroutine.invokeSuspend(UnitValue.INSTANCE)
    }

    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        val state = label
        if (state != 0) {
            if (state != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultChecks.throwOnFailure(outcome)
        } else {
            ResultChecks.throwOnFailure(outcome)
            val gestureFlow = flow
            val offset = position
            // The start task is launched before waiting, so it runs alongside the wait for
            // release.
            CoroutineBuilders.launch(scope, null, PressStartTask(pressedState, offset, runner, null, 4), 3)
            label = 1
            outcome = gestureFlow!!.awaitRelease(this)
            val suspended = CoroutineMarker.COROUTINE_SUSPENDED
            if (outcome === suspended) {
                return suspended
            }
        }
        // The Boolean from awaitRelease is handed unchanged to PressEndTask.
        val released = outcome as Boolean
        CoroutineBuilders.launch(scope, null, PressEndTask(pressedState, released, runner, null), 3)
        return UnitValue.INSTANCE
    }
}
