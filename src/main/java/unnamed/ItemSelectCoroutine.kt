/*
 * Pointer-input coroutines in two variants. Variant 0 waits for a first down, records its id and
 * position on the SelectionTracker, then loops over Main-pass events: it follows the tracked
 * pointer while it stays pressed, falls back to the first pressed pointer when it lifts, and ends
 * with selectedId set to -1 once nothing is pressed. Variant 1 awaits the given PointerPass
 * through PointerGestures.awaitWithPass and returns that result. The pointer scope arrives through
 * create and is kept in the scope field across suspensions.
 */
package unnamed

class ItemSelectCoroutine(
    @JvmField val target: Any?,
    completion: Continuation,
    // 0 tracks the selected pointer, 1 waits on the given pointer pass
    @JvmField val variant: Int
) : RestrictedSuspendBlock(completion), BinaryFunction {
    /**
     * For variant 0, 1 means waiting for the first down and 2 means waiting for the next event;
     * variant 1 uses only 0 and 1.
     */
    @JvmField var label = 0
    /**
     * Holds the PointerAwaitScope between suspensions; it is written again before each await.
     */
    @JvmField var scope: Any? = null

    override fun invoke(scope: Any?, completion: Any?): Any? {
        val pointerScope = scope as PointerAwaitScope
        return (create(completion as Continuation, pointerScope) as ItemSelectCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        return when (variant) {
            0 -> {
                val coroutine = ItemSelectCoroutine(target as SelectionTracker, completion, 0)
                coroutine.scope = value
                coroutine
            }
            else -> {
                val coroutine = ItemSelectCoroutine(target as PointerPass, completion, 1)
                coroutine.scope = value
                coroutine
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val tracker = target as SelectionTracker
                val state = label
                val pointerScope: PointerAwaitScope
                var current = result
                // A resume in state 2 goes straight into the loop with the new event in current.
                if (state == 2) {
                    pointerScope = scope as PointerAwaitScope
                    ResultChecks.throwOnFailure(current)
                } else {
                    // A resume in state 1 falls through to record the down pointer that just
                    // arrived.
                    if (state == 1) {
                        pointerScope = scope as PointerAwaitScope
                        ResultChecks.throwOnFailure(current)
                    } else if (state == 0) {
                        ResultChecks.throwOnFailure(current)
                        pointerScope = scope as PointerAwaitScope
                        scope = pointerScope
                        label = 1
                        current = PointerGestures.awaitFirstDown(pointerScope, this, 2)
                        if (current === suspended) {
                            return suspended
                        }
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    val down = current as PointerChange
                    tracker.selectedId = down.id
                    tracker.position = down.position
                    scope = pointerScope
                    label = 2
                    current = pointerScope.awaitEvent(PointerPass.Main, this)
                    if (current === suspended) {
                        return suspended
                    }
                }
                while (true) {
                    val changes = (current as PointerEventData).changes
                    // Only pressed changes count toward choosing the selected pointer or ending
                    // the gesture.
                    val pressedChanges = ArrayList<Any?>(changes.size)
                    val size = changes.size
                    for (index in 0 until size) {
                        val change = changes.get(index)
                        if ((change as PointerChange).pressed) {
                            pressedChanges.add(change)
                        }
                    }
                    var match: Any? = null
                    val pressedCount = pressedChanges.size
                    for (index in 0 until pressedCount) {
                        val candidate = pressedChanges[index]
                        // The tracked pointer keeps priority for as long as it is still pressed.
                        if (PointerIds.equal((candidate as PointerChange).id, tracker.selectedId)) {
                            match = candidate
                            break
                        }
                    }
                    var selected = match as PointerChange?
                    if (selected == null) {
                        // When the tracked pointer has lifted, the first pressed one takes over;
                        // for example, tracked id 5 lifted with pressed ids 7 and 9 selects 7.
                        selected = CollectionHelpers.firstOrNull(pressedChanges) as PointerChange?
                    }
                    if (selected != null) {
                        tracker.selectedId = selected.id
                        tracker.position = selected.position
                    }
                    // With nothing pressed, selected was null, so the last position stays on the
                    // tracker while its id is set to -1.
                    if (pressedChanges.isEmpty()) {
                        tracker.selectedId = -1L
                        return UnitValue.INSTANCE
                    }
                    scope = pointerScope
                    label = 2
                    current = pointerScope.awaitEvent(PointerPass.Main, this)
                    if (current === suspended) {
                        return suspended
                    }
                }
            }
            else -> {
                var outcome = result
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(outcome)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(outcome)
                    val pointerScope = scope as PointerAwaitScope
                    val pass = target as PointerPass
                    label = 1
                    // The result is returned as is, including the suspended marker; a resume with
                    // label 1 returns the resumed value.
                    outcome = PointerGestures.awaitWithPass(pointerScope, pass, this)
                }
                return outcome
            }
        }
    }
}
