/*
 * Animates a draggable state from its current offset to the position of a target anchor. caseIndex
 * picks one of two variants: 0 for an AnchoredState with Anchors and AnchorValue, and 1 for a
 * SheetState with SheetAnchors and SheetValue. invoke builds a fresh instance with the same
 * source, startValue and spec and stores the drag scope, anchors and target value in fields before
 * calling invokeSuspend. invokeSuspend looks up the target position, reads the current offset and
 * calls Animations.animate with a step callback that shares a FloatRef.
 */
package unnamed

/**
 * Corrutina que anima el desplazamiento hasta la posición del ancla destino.
 */
class ValueAnimCoroutine(
    val source: Any?,
    val startValue: Float,
    val spec: Easing?,
    completion: Continuation?,
    val caseIndex: Int
) : ContinuationImpl(4, completion), Lambda4 {
    /**
     * 0 before animate is called and 1 after it has started; other values reach the illegal-state
     * branch.
     */
    var label = 0
    /**
     * scope, evaluator and target are filled by invoke; scope and evaluator are cleared once they
     * have been read, before animate may suspend.
     */
    var scope: Any? = null
    var evaluator: Any? = null
    var target: Enum<*>? = null

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val caseIndex = this.caseIndex
        val unit = UnitValue.INSTANCE
        val source = this.source
        when (caseIndex) {
            0 -> {
                val dragScope = p1 as DragScope?
                val anchors = p2 as Anchors?
                val anchorValue = p3 as AnchorValue?
                val completion = p4 as Continuation?
                val state = source as AnchoredState?
                val spec = this.spec
                // A new instance per call keeps label at 0 for each invocation.
                val c = ValueAnimCoroutine(state, startValue, spec, completion, 0)
                c.scope = dragScope
                c.evaluator = anchors
                c.target = anchorValue
                return c.invokeSuspend(unit)
            }
            else -> {
                val dragScope = p1 as SheetDragScope?
                val anchors = p2 as SheetAnchors?
                val sheetValue = p3 as SheetValue?
                val completion = p4 as Continuation?
                val state = source as SheetState?
                val spec = this.spec as FloatEasing?
                val c = ValueAnimCoroutine(state, startValue, spec, completion, 1)
                c.scope = dragScope
                c.evaluator = anchors
                c.target = sheetValue
                return c.invokeSuspend(unit)
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val caseIndex = this.caseIndex
        var outcome: Any? = UnitValue.INSTANCE
        val fallback = 0.0f
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val source = this.source
        when (caseIndex) {
            0 -> {
                val animator = (source as AnchoredState).animator
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        Results.throwOnFailure(result)
                    } else {
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Results.throwOnFailure(result)
                    val dragScope = scope as DragScope?
                    val targetOffset = (evaluator as Anchors).positionOf(target as AnchorValue?)
                    // When positionOf returns NaN the animation is skipped and unit is returned.
                    if (!targetOffset.isNaN()) {
                        val latest = FloatRef()
                        // The current offset is the start point, or 0.0f when it is NaN. For
                        // example, a NaN offset with a target of 300f animates from 0f to 300f.
                        latest.element = if (!animator.offset.currentFloat().isNaN()) animator.offset.currentFloat() else fallback
                        val initial = latest.element
                        // latest is the same FloatRef the initial value was read from, and it is
                        // passed to DragStepCallback together with the drag scope.
                        val step = DragStepCallback(dragScope, latest, 1)
                        scope = null
                        evaluator = null
                        this.label = 1
                        // Only a suspended animate changes the returned value; otherwise unit is
                        // returned immediately.
                        if (Animations.animate(initial, targetOffset, startValue, spec, step, this) === suspended) {
                            outcome = suspended
                        }
                    }
                }
                return outcome
            }
            else -> {
                // Follows the same steps as case 0 with the sheet types, casting spec to
                // FloatEasing for animate.
                val state = source as SheetState
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        Results.throwOnFailure(result)
                    } else {
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Results.throwOnFailure(result)
                    val dragScope = scope as SheetDragScope?
                    val targetOffset = (evaluator as SheetAnchors).positionOf(target as SheetValue?)
                    if (!targetOffset.isNaN()) {
                        val latest = FloatRef()
                        // Uses the same fallback as case 0: 0.0f replaces a NaN current offset.
                        latest.element = if (!state.animator.offset.currentFloat().isNaN()) state.animator.offset.currentFloat() else fallback
                        val initial = latest.element
                        val floatSpec = spec as FloatEasing?
                        val step = SheetDragStepCallback(dragScope, latest, 1)
                        scope = null
                        evaluator = null
                        this.label = 1
                        // As in case 0, label is already 1, so a suspended animate resumes through
                        // the label 1 branch, which only rethrows a failure.
                        if (Animations.animate(initial, targetOffset, startValue, floatSpec, step, this) === suspended) {
                            outcome = suspended
                        }
                    }
                }
                return outcome
            }
        }
    }
}
