/*
 * Runs one of three short suspend actions on a DrawerController, chosen by kind: kinds 0 and 1
 * both call close on the owner, and any other kind animates the panel to PanelPosition.Open with
 * the owner's openSpec. invoke builds a fresh instance through create and starts it with the unit
 * value. invokeSuspend is a two-state machine where label 0 means not yet started and label 1
 * means resumed after the suspending drawer call.
 */
package unnamed

class FlowRunner(
    @JvmField val owner: DrawerController,
    completion: CoroutineContinuation?,
    @JvmField val kind: Int
) : SuspendLambdaBase(2, completion), Invokable2 {
    /**
     * 0 before the first run and 1 once the drawer call has been issued; any other value on entry
     * makes invokeSuspend fail.
     */
    @JvmField var label: Int = 0

    /**
     * The receiver's own label is never advanced here; a new copy runs each time, so one
     * FlowRunner can be invoked repeatedly.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        val scope = o as TaskScope
        val completion = o1 as CoroutineContinuation
        return when (kind) {
            0 -> (create(completion, scope) as FlowRunner).invokeSuspend(unit)
            1 -> (create(completion, scope) as FlowRunner).invokeSuspend(unit)
            else -> (create(completion, scope) as FlowRunner).invokeSuspend(unit)
        }
    }

    /**
     * The value argument is ignored: the copy keeps only owner and kind, and its label starts at
     * 0.
     */
    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val owner = this.owner
        return when (kind) {
            0 -> FlowRunner(owner, completion, 0)
            1 -> FlowRunner(owner, completion, 1)
            else -> FlowRunner(owner, completion, 2)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        val owner = this.owner
        var outcome: Any? = null
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        val unit = UnitValue.INSTANCE
        when (kind) {
            0 -> {
                val label = this.label
                // Resumed after close suspended: 1 is the only accepted state, and the resumed
                // result is only checked for failure.
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // The label is set before the call so that, if close suspends, the resume
                    // enters the label 1 branch instead of calling close a second time.
                    this.label = 1
                    if (owner.close(this) === suspended) {
                        return suspended
                    }
                }
                // Reached both when close returned without suspending and after a resume; either
                // way the coroutine completes with unit.
                outcome = unit
                return outcome
            }
            1 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    this.label = 1
                    if (owner.close(this) === suspended) {
                        return suspended
                    }
                }
                outcome = unit
                return outcome
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    this.label = 1
                    // Same pattern as kind 0, but the suspending call is the open animation, with
                    // the owner passed explicitly to the static form.
                    if (DrawerController.animateTo(owner, PanelPosition.Open, owner.openSpec, this) === suspended) {
                        return suspended
                    }
                }
                outcome = unit
                return outcome
            }
        }
    }
}
