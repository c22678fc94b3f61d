/*
 * Animates either the primary or the secondary animatable of a DualAnimation toward a captured
 * target value, as a restartable coroutine body. invoke makes a fresh copy through create,
 * carrying the same state, target and kind, and runs invokeSuspend on that copy with the unit
 * marker. invokeSuspend is a label state machine: label 0 starts the animation and label 1 handles
 * the resumption after it suspended. When the chosen animatable is null, nothing runs and unit is
 * returned at once.
 */
package unnamed

// Merged suspend lambda: kind 0 animates the primary value, any other kind the secondary one.
class DualAnimateLambda(state: DualAnimation, target: Float, completion: CoroutineContinuation?, kind: Int) :
    CoroutineLambda(2, completion), TwoArgFunction {
    /**
     * Resumption point: 0 before the animation call and 1 after it. Any other value is rejected as
     * an illegal resume.
     */
    var label: Int = 0
    val kind: Int = kind
    val state: DualAnimation = state
    val target: Float = target

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = this.kind
        val unit = UnitMarker.INSTANCE
        val scope = p1 as CoroutineScopeHandle
        val continuation = p2 as CoroutineContinuation
        when (kind) {
            // Both branches do the same thing. The kind only matters once create has passed it to
            // the copy, where invokeSuspend uses it to pick the animatable.
            0 -> return (create(continuation, scope) as DualAnimateLambda).invokeSuspend(unit)
            else -> return (create(continuation, scope) as DualAnimateLambda).invokeSuspend(unit)
        }
    }

    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val target = this.target
        val state = this.state
        when (kind) {
            // A new instance is returned, so each run keeps its own label. Any kind other than 0
            // becomes 1 in the copy.
            0 -> return DualAnimateLambda(state, target, completion, 0)
            else -> return DualAnimateLambda(state, target, completion, 1)
        }
    }

    override fun invokeSuspend(o: Any?): Any? {
        val kind = this.kind
        val unit: Any = UnitMarker.INSTANCE
        val target = this.target
        val suspended = SuspendState.COROUTINE_SUSPENDED
        val state = this.state
        var outcome = o
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resumption, throwOnFailure rethrows a failure carried in the result, so a
                    // failed or cancelled animation surfaces from here.
                    ResultSupport.throwOnFailure(outcome)
                } else {
                    ResultSupport.throwOnFailure(outcome)
                    val animatable = state.primaryAnimatable ?: return unit
                    // With snapImmediately set, the instant spec replaces state.spec, so the value
                    // jumps straight to target.
                    val spec: AnimSpec = if (state.snapImmediately) AnimSpecs.instant else state.spec
                    // The label is set before the call so that, if the animation suspends, the
                    // next invokeSuspend takes the resumption branch.
                    this.label = 1
                    outcome = AnimatableValue.animateToDefault(animatable, target, spec, null, this, 12)
                    // The suspended marker is passed up to the caller. Any other result means the
                    // animation finished without suspending, and unit is returned.
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultSupport.throwOnFailure(outcome)
                } else {
                    ResultSupport.throwOnFailure(outcome)
                    // The same steps as kind 0, but on secondaryAnimatable.
                    val animatable = state.secondaryAnimatable ?: return unit
                    val spec: AnimSpec = if (state.snapImmediately) AnimSpecs.instant else state.spec
                    this.label = 1
                    outcome = AnimatableValue.animateToDefault(animatable, target, spec, null, this, 12)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return unit
            }
        }
    }
}
