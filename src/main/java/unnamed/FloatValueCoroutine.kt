/*
 * Holds two suspend bodies selected by kind. Kind 0 scrolls a semantics node by floatValue through
 * its SCROLL_BY action and returns the float in the low half of the PackedOffset the action
 * yields. Kind 1 settles a DragController's anchor state toward floatValue: it animates to the
 * resolved target when confirmChange accepts it, and to the current state otherwise. invoke builds
 * a fresh instance through create before running it. For kind 0 the first argument supplies
 * floatValue, while kind 1 keeps the value given at construction.
 */
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class FloatValueCoroutine : ContinuationImpl, TwoArgFunction {
    var label: Int = 0
    var floatValue: Float = 0f
    val kind: Int
    val owner: Any?

    constructor(owner: SemanticsScrollTarget?, completion: Completion<Unit>?) : super(2, completion) {
        this.kind = 0
        this.owner = owner
    }

    constructor(owner: DragController?, floatValue: Float, completion: Completion<Unit>?) : super(2, completion) {
        this.kind = 1
        this.owner = owner
        this.floatValue = floatValue
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = second as Completion<Unit>?
        when (kind) {
            0 -> {
                val value = (first as Number).toFloat()
                return (create(completion, value) as FloatValueCoroutine).invokeSuspend(Unit)
            }

            else -> {
                return (create(completion, first) as FloatValueCoroutine).invokeSuspend(Unit)
            }
        }
    }

    override fun create(completion: Completion<Unit>?, value: Any?): Completion<*> {
        val owner = this.owner
        when (kind) {
            0 -> {
                val coroutine = FloatValueCoroutine(owner as SemanticsScrollTarget?, completion)
                coroutine.floatValue = (value as Number).toFloat()
                return coroutine
            }

            else -> return FloatValueCoroutine(owner as DragController?, floatValue, completion)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val owner = this.owner
        var outcome = result
        when (kind) {
            0 -> {
                val target = owner as SemanticsScrollTarget
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val amount = floatValue
                    val config = target.node.config
                    // A missing SCROLL_BY action throws an illegal-state error before anything
                    // suspends.
                    val action = config.entries.get(ActionKeys.SCROLL_BY)
                    val scrollBy = action as TwoArgFunction?
                        ?: throw Exceptions.illegalState("Required value was null.")
                    val range = target.node.config.require(PropertyKeys.AXIS_RANGE) as AxisRange
                    // Packs (0, amount) as two float bit patterns in one long.
                    val packed = (0.0f.toRawBits().toLong() shl 32) or (amount.toRawBits().toLong() and 0xffffffffL)
                    val offset = PackedOffset(packed)
                    label = 1
                    outcome = scrollBy.invoke(offset, this)
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Only the low 32 bits are read back. For amount 12.5, the request packs 0 above
                // and the bits of 12.5 below, and the reply's low half is decoded the same way. On
                // resume, the reply arrives as result.
                return Float.fromBits(((outcome as PackedOffset).packed and 0xffffffffL).toInt())
            }

            else -> {
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val controller = owner as DragController
                    val target = floatValue
                    // label is set before the calls, so the resume after animateTo lands at label
                    // 1 and returns Unit.
                    label = 1
                    val state = controller.anchorState
                    val current = state.currentState.getValue()
                    // resolveTarget receives the current offset, floatValue and the current state.
                    // If confirmChange rejects the result, the animation goes to the current state
                    // with the same kind of settle action.
                    val resolved = state.resolveTarget(state.offset(), target, current)
                    val accepted = state.confirmChange.invoke(resolved) as Boolean
                    val priority = Priority.Default
                    val animation = if (accepted) {
                        state.animateTo(resolved, priority, SettleAction(state, target, null), this)
                    } else {
                        state.animateTo(current, priority, SettleAction(state, target, null), this)
                    }
                    if (animation === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }

                return Unit
            }
        }
    }
}
