/*
 * Holds four suspending bodies in one continuation class, selected by kind. Kind 0 repeats a
 * pointer block while a coroutine context stays active. Kind 1 reports press and release of one
 * pointer to a PressListener. Kind 2 forwards every value polled from a ValueSource to a
 * ValueCollector. Kind 3 runs drag detection and then sends GestureEvent.END. invoke casts its
 * receiver, makes a fresh instance through create and starts it with Unit. Across suspensions,
 * label marks the resume point, and state and target carry the values each body needs after
 * resuming.
 */
package unnamed

import java.util.concurrent.CancellationException

class FlowCollectorTask : ContinuationBase, Function2<Any?, Any?, Any?> {
    /**
     * This is the resume point within the selected body, and 0 means the body has not started yet.
     * A label beyond the body's last one reaches Errors.fail and returns null.
     */
    @JvmField
    var label: Int = 0

    /**
     * This slot is saved across suspensions. For kinds 0, 1 and 3 it holds the PointerScope, and
     * for kind 2 it holds the value that was just emitted.
     */
    @JvmField
    var state: Any? = null

    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val kind: Int

    /**
     * This holds the CoroutineContext for kind 0, the DragNode for kind 3 and the ValueCollector
     * for kind 2, which create places here. Kind 1 uses it to save the first-down PointerChange
     * while it waits for events.
     */
    @JvmField
    var target: Any? = null

    /**
     * For kind 0 this is the Function2 block to repeat. For kind 1 it is the PressListener and for
     * kind 2 the ValueSource. For kind 3 it is the CoroutineScope whose activity decides whether a
     * cancellation is rethrown.
     */
    @JvmField
    val body: Any?

    constructor(body: Any?, completion: Continuation<Any?>?, kind: Int) : super(completion) {
        this.kind = kind
        this.body = body
    }

    /**
     * Kinds 0 and 3 use this constructor, because they need a target in addition to body.
     */
    constructor(target: Any?, body: Any?, completion: Continuation<Any?>?, kind: Int) : super(completion) {
        this.kind = kind
        this.target = target
        this.body = body
    }

    /**
     * Kind 2 takes a ValueCollector receiver, and every other kind takes a PointerScope. A
     * receiver of the wrong type fails the cast with ClassCastException.
     */
    override fun invoke(z: Any?, k: Any?): Any? {
        val done = Unit
        return when (kind) {
            0 -> {
                val scope = z as PointerScope
                (create(k as Continuation<Any?>, scope) as FlowCollectorTask).invokeSuspend(done)
            }
            1 -> {
                val scope = z as PointerScope
                (create(k as Continuation<Any?>, scope) as FlowCollectorTask).invokeSuspend(done)
            }
            2 -> {
                val collector = z as ValueCollector
                (create(k as Continuation<Any?>, collector) as FlowCollectorTask).invokeSuspend(done)
            }
            else -> {
                val scope = z as PointerScope
                (create(k as Continuation<Any?>, scope) as FlowCollectorTask).invokeSuspend(done)
            }
        }
    }

    /**
     * Builds the runnable copy for this kind, keeping this instance's body and, for kinds 0 and 3,
     * its target. The receiver k goes into state, or into target for kind 2, which is where
     * invokeSuspend reads it on first entry.
     */
    override fun create(c: Continuation<Any?>, k: Any?): Continuation<Any?> {
        val body = this.body
        return when (kind) {
            0 -> {
                val th1 = FlowCollectorTask(target as CoroutineContext, body as Function2<Any?, Any?, Any?>, c, 0)
                th1.state = k
                th1
            }
            1 -> {
                val th1 = FlowCollectorTask(body as PressListener, c, 1)
                th1.state = k
                th1
            }
            2 -> {
                val th1 = FlowCollectorTask(body as ValueSource, c, 2)
                th1.target = k
                th1
            }
            else -> {
                val th1 = FlowCollectorTask(target as DragNode, body as CoroutineScope, c, 3)
                th1.state = k
                th1
            }
        }
    }

    /**
     * Runs the body selected by kind, picking up at the current label. Each body returns suspended
     * while it waits and Unit when it finishes.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val body = this.body
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // Runs the gesture block repeatedly while the context is active,
                // waiting for all pointers to be released between runs.
                val context = target as CoroutineContext
                val pass = PointerEventPass.Final
                lateinit var scope: PointerScope
                lateinit var current: PointerScope
                lateinit var error: CancellationException
                // step drives the loop below. Step 0 runs the block, step 1 waits for all pointers
                // up after a normal run, step 2 handles a CancellationException, and step 3
                // restarts with the same scope.
                var step = 0
                // Each label maps a resume back to a step. Label 1 resumes after the block, label
                // 2 after the wait that follows a normal run, and label 3 after the wait that
                // follows a cancellation.
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        current = state as PointerScope
                        step = 0
                    }
                    1 -> {
                        scope = state as PointerScope
                        // A CancellationException delivered with the block's result is caught
                        // here, so the loop below can decide whether to continue.
                        try {
                            Results.throwOnFailure(result)
                            step = 1
                        } catch (e: CancellationException) {
                            error = e
                            step = 2
                        }
                    }
                    2 -> {
                        scope = state as PointerScope
                        try {
                            Results.throwOnFailure(result)
                            step = 3
                        } catch (e: CancellationException) {
                            error = e
                            step = 2
                        }
                    }
                    3 -> {
                        scope = state as PointerScope
                        Results.throwOnFailure(result)
                        step = 3
                    }
                    else -> {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                while (true) {
                    when (step) {
                        0 -> {
                            // The loop ends with Unit as soon as the context is no longer active,
                            // before the block is run again.
                            if (!ContextChecks.isActive(context)) {
                                return Unit
                            }
                            var outcome: Any? = null
                            try {
                                val block = body as Function2<Any?, Any?, Any?>
                                // state and label are set before the call, so a suspended block
                                // resumes at label 1 with its scope restored.
                                state = current
                                label = 1
                                outcome = block.invoke(current, this)
                            } catch (e: CancellationException) {
                                scope = current
                                error = e
                                step = 2
                                continue
                            }
                            if (outcome === suspended) {
                                return suspended
                            }
                            scope = current
                            step = 1
                        }
                        1 -> {
                            try {
                                state = scope
                                label = 2
                                if (PointerGestures.awaitAllPointersUp(scope, pass, this) === suspended) {
                                    return suspended
                                }
                                step = 3
                            } catch (e: CancellationException) {
                                error = e
                                step = 2
                            }
                        }
                        2 -> {
                            // A cancellation ends the loop only when the context itself is
                            // inactive. For example, if the block was cancelled but the context is
                            // still active, the loop waits at label 3 for all pointers up and then
                            // reruns the block.
                            if (!ContextChecks.isActive(context)) {
                                throw error
                            }
                            state = scope
                            label = 3
                            if (PointerGestures.awaitAllPointersUp(scope, pass, this) === suspended) {
                                return suspended
                            }
                            step = 3
                        }
                        else -> {
                            // The next iteration runs the block on the same scope.
                            current = scope
                            step = 0
                        }
                    }
                }
            }
            1 -> {
                // Reports a press on the first down and a release once that pointer is no longer pressed.
                val listener = body as PressListener
                var value = result
                val down: PointerChange
                val scope: PointerScope
                var waiting: Boolean
                // Label 2 means the task was resumed with the next pointer event while the press
                // was held. The saved down change and scope are restored, and that event is
                // checked straight away.
                if (label == 2) {
                    down = target as PointerChange
                    scope = state as PointerScope
                    Results.throwOnFailure(value)
                    waiting = true
                } else {
                    if (label == 0) {
                        Results.throwOnFailure(value)
                        scope = state as PointerScope
                        state = scope
                        label = 1
                        value = PointerAwaits.awaitFirstDown(scope, this, 2)
                        if (value === suspended) {
                            return suspended
                        }
                    } else if (label == 1) {
                        scope = state as PointerScope
                        Results.throwOnFailure(value)
                    } else {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    down = value as PointerChange
                    val uptime = down.uptimeMillis
                    // onPress fires once, right after the first down arrives and before any later
                    // event is examined.
                    listener.onPress()
                    waiting = false
                }
                while (true) {
                    if (waiting) {
                        val changes = (value as PointerEvent).changes
                        val size = changes.size
                        var stillPressed = false
                        // Scans the event's changes for one that has the first down's id and is
                        // still pressed. For example, if the event holds only that pointer with
                        // pressed false, stillPressed stays false and the release is reported.
                        for (index in 0 until size) {
                            val change = changes[index] as PointerChange
                            if (Equality.areEqual(change.id, down.id) && change.pressed) {
                                stillPressed = true
                                break
                            }
                        }
                        // onRelease fires once and ends the task. A pointer that is missing from
                        // the event also counts as released.
                        if (!stillPressed) {
                            listener.onRelease()
                            return Unit
                        }
                    }
                    // scope and down are saved before the await, so a suspended await resumes at
                    // label 2 with both of them.
                    state = scope
                    target = down
                    label = 2
                    value = scope.awaitEvent(PointerEventPass.Main, this)
                    if (value === suspended) {
                        return suspended
                    }
                    waiting = true
                }
            }
            2 -> {
                // Emits every value polled from the source until it yields null.
                var last: Any? = null
                val collector: ValueCollector
                // afterEmit is true after a resume at label 1 or after the source returned null.
                // In that case last decides whether to stop or to poll again.
                var afterEmit: Boolean
                if (label != 0) {
                    if (label != 1) {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume, last holds the value just emitted, which is never null, so the
                    // loop goes on to poll again.
                    last = state
                    collector = target as ValueCollector
                    Results.throwOnFailure(result)
                    afterEmit = true
                } else {
                    Results.throwOnFailure(result)
                    collector = target as ValueCollector
                    afterEmit = false
                }
                var outcome: Any? = Unit
                while (true) {
                    if (afterEmit) {
                        // A null last marks the end of the source, and the loop then exits with
                        // outcome Unit.
                        if (last == null) {
                            break
                        }
                        afterEmit = false
                    } else {
                        val next = (body as ValueSource).poll()
                        if (next != null) {
                            target = collector
                            state = next
                            label = 1
                            // A suspended emit resumes this continuation at label 1 for the next
                            // poll; an emit that completes at once polls again right away.
                            if (collector.emit(next, this) === suspended) {
                                outcome = suspended
                                // Breaking here returns suspended, and the emit later resumes this
                                // continuation at label 1.
                                break
                            }
                            continue
                        }
                        // A null poll ends the stream: on the next pass last is null, and the loop
                        // breaks.
                        last = null
                        afterEmit = true
                    }
                }
                return outcome
            }
            else -> {
                // Runs drag detection and always signals the end of the gesture afterwards.
                val node = target as DragNode
                val channel = node.channel
                val end = GestureEvent.END
                // While the scope in body is still active, a CancellationException from detection
                // is swallowed, so END is sent and Unit is returned. If that scope is inactive, or
                // any other Throwable escapes, END is sent first and the exception is then
                // rethrown.
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        val scope = state as PointerScope
                        try {
                            val config = node.config
                            // label 1 is set before detection, so a suspended detect resumes in
                            // the branch below, which applies the same exception handling to its
                            // result.
                            label = 1
                            if (DragDetection.detect(scope, channel, config, this) === suspended) {
                                return suspended
                            }
                        } catch (e: CancellationException) {
                            try {
                                if (!ScopeChecks.isActive(body as CoroutineScope)) {
                                    throw e
                                }
                            } catch (t: Throwable) {
                                channel.trySend(end)
                                throw t
                            }
                        } catch (t: Throwable) {
                            channel.trySend(end)
                            throw t
                        }
                    }
                    1 -> {
                        try {
                            Results.throwOnFailure(result)
                        } catch (e: CancellationException) {
                            try {
                                if (!ScopeChecks.isActive(body as CoroutineScope)) {
                                    throw e
                                }
                            } catch (t: Throwable) {
                                channel.trySend(end)
                                throw t
                            }
                        } catch (t: Throwable) {
                            channel.trySend(end)
                            throw t
                        }
                    }
                    else -> {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // This point is reached after detection completes normally, or after a
                // cancellation was swallowed while the scope was still active.
                channel.trySend(end)
                return Unit
            }
        }
    }
}
