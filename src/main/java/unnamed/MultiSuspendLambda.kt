/*
 * Packs many separate two-argument suspend blocks into one class, and the integer kind fixed at
 * construction picks which one runs. invoke builds a fresh instance through create and starts it
 * at once with invokeSuspend(Unit). create copies the captured arguments, or for some kinds takes
 * the invoke receiver as firstArg. invokeSuspend is a hand-written state machine for each kind:
 * label 0 marks a fresh start, and before each suspending call label is set to the step the next
 * resume must continue from. Some kinds also overwrite firstArg so a job or scope survives the
 * suspension. A body returns COROUTINE_SUSPENDED when a callee suspends and Unit or a value when
 * it finishes, and it reports an unexpected label through Failures.illegalState.
 */
package unnamed

import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.textclassifier.TextClassifier
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Two-argument suspend lambda whose body is selected by [kind]; [label] holds the resume point.
 */
@Suppress("UNCHECKED_CAST")
class MultiSuspendLambda : BaseSuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine. It is 0 before the first run and afterwards the number
     * assigned just before the latest suspending call, and invokeSuspend branches on it to pick
     * the step to continue from.
     */
    @JvmField
    var label: Int = 0

    /**
     * Selects the body used by invoke, create and invokeSuspend. Values 0 to 27 have their own
     * branch, and any other value falls to the last branch, which create rebuilds as kind 28.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable because kinds 4, 5, 16 and 17 overwrite it with the producer, scope or launched job,
     * so the value is read back on resume. For kinds 4, 5, 16, 17, 20 and 26, create fills it from
     * the invoke receiver.
     */
    @JvmField
    var firstArg: Any? = null

    /**
     * Captured argument fixed for the life of the instance; each kind casts it to the type its
     * body needs, such as a listener, callback, host or target view.
     */
    @JvmField
    val secondArg: Any?

    constructor(secondArg: Any?, completion: Continuation<*>?, kind: Int) : super(2, completion) {
        // Receiver-less form used by create for the kinds whose first argument arrives later;
        // firstArg stays null until create assigns the invoke receiver to it.
        this.kind = kind
        this.secondArg = secondArg
    }

    /**
     * Full form used by create for kinds that carry both captured values over from the instance
     * being copied.
     */
    constructor(firstArg: Any?, secondArg: Any?, completion: Continuation<*>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Creates a new instance on every call, so each invocation starts at label 0 with its own
     * state, then runs it at once; p2 is the caller's continuation and p1 the receiver. Kinds 4,
     * 11, 15 and every kind outside 0..27 discard the body's result and report
     * COROUTINE_SUSPENDED, while the rest pass on whatever invokeSuspend returned.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // Kind 4 treats the receiver as a ChannelProducer, which create stores as firstArg of
            // the new instance.
            4 -> {
                val receiver = p1 as ChannelProducer?
                (create(p2 as Continuation<*>?, receiver) as MultiSuspendLambda).invokeSuspend(Unit)
                // Reported even when the new instance returned without suspending.
                return COROUTINE_SUSPENDED
            }
            // For kinds 11 and 15, create copies this.firstArg and ignores the receiver, so the
            // cast here only constrains the receiver's type.
            11, 15 -> {
                val receiver = p1 as TaskScope?
                (create(p2 as Continuation<*>?, receiver) as MultiSuspendLambda).invokeSuspend(Unit)
                return COROUTINE_SUSPENDED
            }
            // Kind 26 passes the receiver through uncast; create stores it as the value that the
            // body later emits.
            26 -> return (create(p2 as Continuation<*>?, p1) as MultiSuspendLambda).invokeSuspend(Unit)
            in 0..27 -> {
                // Remaining kinds in 0..27. The receiver is cast to TaskScope even for kinds whose
                // create branch ignores it, and the body's result is returned unchanged.
                val receiver = p1 as TaskScope?
                return (create(p2 as Continuation<*>?, receiver) as MultiSuspendLambda).invokeSuspend(Unit)
            }
            else -> {
                // Kinds above 27 or below 0 take this path, matching the last branches of create
                // and invokeSuspend.
                val receiver = p1 as TaskScope?
                (create(p2 as Continuation<*>?, receiver) as MultiSuspendLambda).invokeSuspend(Unit)
                return COROUTINE_SUSPENDED
            }
        }
    }

    /**
     * Builds the running copy. Most kinds copy this.firstArg and secondArg, cast to their expected
     * types, and ignore value. Kinds 4, 5, 16, 17, 20 and 26 use the three-argument constructor
     * and set firstArg to value. A kind outside 0..27 is rebuilt as 28, so a second create keeps
     * the same branch.
     */
    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        val secondArg = this.secondArg
        return when (kind) {
            // Kinds 0 and 1 both emit an interaction into a source; only the cast type of the
            // interaction differs.
            0 -> MultiSuspendLambda(this.firstArg as InteractionSource?, secondArg as StartInteraction?, completion, 0)
            1 -> MultiSuspendLambda(this.firstArg as InteractionSource?, secondArg as StopInteraction?, completion, 1)
            2 -> MultiSuspendLambda(this.firstArg as ScrollableNode?, secondArg as ScrollRequest?, completion, 2)
            3 -> MultiSuspendLambda(this.firstArg as FlowOwner?, secondArg as ValueConsumer?, completion, 3)
            4 -> {
                // value is the invoke receiver. It is assigned after construction because this
                // constructor takes no firstArg.
                val lambda = MultiSuspendLambda(secondArg as ObserverHost?, completion, 4)
                lambda.firstArg = value
                lambda
            }
            5 -> {
                val lambda = MultiSuspendLambda(secondArg as AnchoredPopupView?, completion, 5)
                lambda.firstArg = value
                lambda
            }
            6 -> MultiSuspendLambda(this.firstArg as BusyState?, secondArg as InputLock?, completion, 6)
            7 -> MultiSuspendLambda(this.firstArg as ChangeFlow?, secondArg as ChangeListener?, completion, 7)
            8 -> MultiSuspendLambda(this.firstArg as ItemFlow?, secondArg as ItemCollector?, completion, 8)
            9 -> MultiSuspendLambda(this.firstArg as DismissState?, secondArg as Runnable?, completion, 9)
            10 -> MultiSuspendLambda(this.firstArg as PointerScope?, secondArg as GestureCallbacks?, completion, 10)
            11 -> MultiSuspendLambda(this.firstArg as TaskHandle?, secondArg as BlinkState?, completion, 11)
            // The kind 12 body runs this block under the drag state's mutex.
            12 -> MultiSuspendLambda(this.firstArg as DragState?, secondArg as MergedSuspendLambda?, completion, 12)
            13 -> MultiSuspendLambda(this.firstArg as TransformState?, secondArg as TransformAction?, completion, 13)
            14 -> MultiSuspendLambda(this.firstArg as InteractionSource?, secondArg as ItemListener?, completion, 14)
            15 -> MultiSuspendLambda(this.firstArg as SharedSource?, secondArg as SourceCollector?, completion, 15)
            16 -> {
                val lambda = MultiSuspendLambda(secondArg as EventAwaiter?, completion, 16)
                lambda.firstArg = value
                lambda
            }
            17 -> {
                val lambda = MultiSuspendLambda(secondArg as FlingTracker?, completion, 17)
                lambda.firstArg = value
                lambda
            }
            // Kinds 18 and 19 carry an arbitrary two-argument block, which the body calls with the
            // controller or the classifier.
            18 -> MultiSuspendLambda(this.firstArg as ScrollController?, secondArg as Function2<Any?, Any?, Any?>?, completion, 18)
            19 -> MultiSuspendLambda(this.firstArg as TextClassifier?, secondArg as Function2<Any?, Any?, Any?>?, completion, 19)
            20 -> {
                val lambda = MultiSuspendLambda(secondArg as SelectionHost?, completion, 20)
                lambda.firstArg = value
                lambda
            }
            21 -> MultiSuspendLambda(this.firstArg as ScrollRequest?, secondArg as ScrollHost?, completion, 21)
            22 -> MultiSuspendLambda(this.firstArg as TimedMessage?, secondArg as AccessibilityHelper?, completion, 22)
            23 -> MultiSuspendLambda(this.firstArg as AnimatedHolder?, secondArg as MotionSpec?, completion, 23)
            24 -> MultiSuspendLambda(this.firstArg as TaskHandle?, secondArg as PendingAction?, completion, 24)
            25 -> MultiSuspendLambda(this.firstArg as StatusBar?, secondArg as CompileResult?, completion, 25)
            26 -> {
                val lambda = MultiSuspendLambda(secondArg as ValueCollector?, completion, 26)
                lambda.firstArg = value
                lambda
            }
            27 -> MultiSuspendLambda(this.firstArg as ViewBoundRunner?, secondArg as View?, completion, 27)
            else -> MultiSuspendLambda(this.firstArg as StateStream?, secondArg as StreamListener?, completion, 28)
        }
    }

    /**
     * Dispatches on kind, then on label. A body runs from label 0 on the first call and from the
     * stored label when resumed, with result holding the value or failure that the suspended
     * callee produced.
     */
    override fun invokeSuspend(result: Any?): Any? {
        // Marker compared by identity after each suspending call. Seeing it means the callee
        // suspended, and this method must return it unchanged so the continuation is resumed
        // later.
        val state = COROUTINE_SUSPENDED
        when (kind) {
            // Kind 0 emits the start interaction once; label 1 is its only resume point.
            0 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        // On resume the emit has already run, so only the delivered result is
                        // checked before returning Unit.
                        ResultUtils.throwOnFailure(result)
                    } else {
                        // Any label other than 0 or 1 is reported, and null is returned if the
                        // call comes back.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val source = firstArg as InteractionSource
                    val interaction = secondArg as StartInteraction?
                    label = 1
                    // label is set to 1 before emit, so a resume after suspension skips the emit
                    // instead of sending the interaction twice.
                    if (source.emit(interaction, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 1 works like kind 0 but emits the stop interaction.
            1 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val source = firstArg as InteractionSource
                    val interaction = secondArg as StopInteraction?
                    label = 1
                    if (source.emit(interaction, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 2 turns a scroll request into a signed amount along the node's axis and scrolls
            // the node by it.
            2 -> {
                val node = firstArg as ScrollableNode?
                var outcome: Any? = Unit
                if (label != 0) {
                    // Labels 1 and 2 are both accepted on resume, although this body only ever
                    // sets label 1.
                    if (label != 1 && label != 2) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    } else {
                        ResultUtils.throwOnFailure(result)
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val offset = (secondArg as ScrollRequest).offset
                    // A reversed node scales the offset by -1.0f, so the scroll runs the opposite
                    // way.
                    val scaled: Long = if (node!!.isReversed()) {
                        OffsetMath.scale(-1.0f, offset)
                    } else {
                        OffsetMath.scale(1.0f, offset)
                    }
                    // Only one component is used, Y for a vertical node and X otherwise, so the
                    // other component of the request is dropped.
                    val amount = if (node.orientation == ScrollAxis.Vertical) OffsetMath.getY(scaled) else OffsetMath.getX(scaled)
                    label = 1
                    // Static helper that takes the node; its suspension is passed up through
                    // outcome.
                    if (ScrollableNode.scrollBy(node, amount, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 3 waits for one frame, then collects the owner's current flow into the
            // consumer. Label 1 follows the frame wait and label 2 the collection.
            3 -> {
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        } else {
                            ResultUtils.throwOnFailure(result)
                            // A resume at label 2, after collection, goes through
                            // Failures.nothingValue and returns null.
                            Failures.nothingValue()
                        }
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // The frame callback wraps a FrameAction; this body only waits for the frame
                    // to be delivered.
                    val frameAction = FrameAction(3)
                    label = 1
                    if (CoroutineHelpers.frameClock(context).awaitFrame(FrameCallbackAdapter(1, frameAction), this) === state) {
                        return state
                    }
                }
                // Read after the frame wait, so the flow current at that frame is used; with no
                // flow the body ends with Unit and nothing is collected.
                val flow = (firstArg as FlowOwner).currentFlow() ?: return Unit
                val collector = ForwardingCollector(0, secondArg as ValueConsumer?)
                label = 2
                // The return value of collect is not checked; this path always reports suspension.
                SharedValueFlow.collect(flow as SharedValueFlow, collector, this)
                return state
            }
            // Kind 4 starts the observer's tracker and suspends on a cancellable waiter, whose
            // cancellation runs a handler built from the producer and the host.
            4 -> {
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    firstArg as ChannelProducer?
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val producer = firstArg as ChannelProducer?
                    val host = secondArg as ObserverHost
                    // Written back before suspending so the producer stays held on this instance
                    // across the suspension.
                    firstArg = producer
                    label = 1
                    // The waiter wraps the intercepted continuation, and initCancellability is
                    // called on it before the cancellation handler is registered.
                    val waiter = CancellableWaiter(1, CoroutineHelpers.intercepted(this))
                    waiter.initCancellability()
                    val observer = host.observer
                    val tracker = observer.tracker
                    // The tracker is started and its handle published in observer.currentHandle
                    // before suspending, so both are in place while the waiter is pending.
                    tracker.start()
                    val handle = ObserverHandle(observer, tracker)
                    observer.currentHandle.set(handle)
                    waiter.invokeOnCancellation(CancelHandler(producer, 3, host))
                    // If getResult does not suspend, control reaches Failures.nothingValue and the
                    // body returns null.
                    if (waiter.getResult() === state) {
                        return state
                    }
                }
                Failures.nothingValue()
                return null
            }
            // Kind 5 runs once per frame while the scope is active and moves the popup whenever
            // its anchor view changed position on screen.
            5 -> {
                val scope: TaskScope
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the scope comes back from firstArg, where it was stored before
                    // suspending.
                    scope = firstArg as TaskScope
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    scope = firstArg as TaskScope
                    // An inactive scope ends the body with Unit before any frame is awaited.
                    if (!Scopes.isActive(scope)) {
                        return Unit
                    }
                    val tick = FrameTick.INSTANCE
                    // Stored before suspending so the resumed call reads the same scope.
                    firstArg = scope
                    label = 1
                    // A FRAME_POLICY element in the context is rejected through
                    // Failures.unsupportedContext, and the body returns null instead of waiting
                    // for a frame.
                    if (context.get(ContextKeys.FRAME_POLICY) != null) {
                        Failures.unsupportedContext()
                        return null
                    }
                    if (CoroutineHelpers.frameClock(context).awaitFrame(tick, this) === state) {
                        return state
                    }
                }
                // Re-position the popup whenever its anchor moved on screen, once per frame.
                do {
                    val popup = secondArg as AnchoredPopupView
                    // locationBuffer keeps the anchor position from the previous check, and
                    // getLocationOnScreen overwrites it in place, so the saved pair is compared
                    // with the new one. For example, a stored (100, 40) followed by a new (100,
                    // 52) triggers updatePosition.
                    val location = popup.locationBuffer
                    // A detached popup skips the check and leaves the buffer untouched for that
                    // frame.
                    if (popup.isAttachedToWindow) {
                        val oldX = location[0]
                        val oldY = location[1]
                        popup.anchorView.getLocationOnScreen(location)
                        if (oldX != location[0] || oldY != location[1]) {
                            popup.updatePosition()
                        }
                    }
                    // The scope is checked after each frame's work, so a cancelled scope ends the
                    // loop with Unit at the next frame.
                    if (!Scopes.isActive(scope)) {
                        return Unit
                    }
                    val tick = FrameTick.INSTANCE
                    firstArg = scope
                    label = 1
                    if (context.get(ContextKeys.FRAME_POLICY) != null) {
                        Failures.unsupportedContext()
                        return null
                    }
                } while (CoroutineHelpers.frameClock(context).awaitFrame(tick, this) !== state)
                // Reached only when awaitFrame suspended; the resume enters at label 1 and runs
                // the loop body again.
                return state
            }
            // Kind 6 holds the input lock with PreventUserInput priority while the state is busy,
            // and releases the lock once it is held and the state is no longer busy.
            6 -> {
                val busyState = firstArg as BusyState
                val lock = secondArg as InputLock
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // A state that is not busy skips the acquire and goes straight to the release
                    // check.
                    if (busyState.isBusy()) {
                        label = 1
                        // Label 1 resumes at the release check, so the acquire is not retried.
                        if (lock.acquire(InputPriority.PreventUserInput, this) === state) {
                            return state
                        }
                    }
                }
                // Both checks matter: the lock may not be held if the acquire was skipped, and a
                // state that is still busy keeps its lock.
                if (lock.isHeld() && !busyState.isBusy()) {
                    lock.release()
                }
                return Unit
            }
            // Kind 7 collects the change flow, wrapping the listener in a ListenerCollector.
            7 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val flow = firstArg as ChangeFlow?
                    val collector = ListenerCollector(3, secondArg as ChangeListener?)
                    label = 1
                    if (Flows.collect(flow, collector, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 8 collects the item flow directly into the captured collector.
            8 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val flow = firstArg as ItemFlow?
                    val collector = secondArg as ItemCollector?
                    label = 1
                    if (Flows.collect(flow, collector, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 9 animates the dismiss offset back to zero, then hides the content and runs the
            // callback.
            9 -> {
                val dismissState = firstArg as DismissState
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val animator = dismissState.offsetAnimator
                    label = 1
                    // The delta is minus the current value, so the animator ends at 0. For
                    // example, a current value of 120f animates by -120f.
                    val animated = animator.animateBy(0.0f - animator.current, this)
                    // A return that is not the marker counts as Unit; only the marker leads to
                    // suspension.
                    if ((if (animated !== state) Unit else animated) === state) {
                        return state
                    }
                }
                (dismissState.visibility.shown as MutableValue).setValue(false)
                (secondArg as Runnable).run()
                // Visibility is set to false and the Runnable runs only after the animation
                // completes, on both the direct path and the resumed path.
                return Unit
            }
            // Kind 10 detects gestures in the pointer scope, using a handler built from the
            // callbacks.
            10 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val pointerScope = firstArg as PointerScope?
                    val callbacks = secondArg as GestureCallbacks?
                    val handler = GestureHandler(callbacks, 1)
                    label = 1
                    if (Gestures.detect(pointerScope, handler, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 11 cancels and joins any previous blink job, then shows the cursor and, while
            // blinking, alternates alpha between 1 and 0 with delay(500). Label 1 follows the
            // join, label 2 is parked in awaitCancellation, label 3 follows a delay after alpha 1,
            // and label 4 follows a delay after alpha 0.
            11 -> {
                val blink = secondArg as BlinkState
                // Captured once so the try block can tell which step it is resuming from even
                // after label is reassigned.
                val entry = label
                when (entry) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        // Without a previous job the body goes straight on to showing the cursor.
                        val previous = firstArg as TaskHandle?
                        if (previous != null) {
                            label = 1
                            previous.cancel(null)
                            // Label 1 is set before the join, so a resume continues past the
                            // cancel and join instead of repeating them.
                            val joined = previous.join(this)
                            if ((if (joined === state) joined else Unit) === state) {
                                return state
                            }
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    // Resume labels 2 to 4 are handled inside the try, so the catch can reset
                    // alpha on failure.
                    2, 3, 4 -> {
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                try {
                    // A resume at label 2, after awaitCancellation, checks the result and then
                    // throws UnreachableException.
                    if (entry == 2) {
                        ResultUtils.throwOnFailure(result)
                        throw UnreachableException()
                    }
                    // A resume at label 3 goes straight into the loop, which hides the cursor.
                    if (entry == 3) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        // A resume at label 4 sets alpha back to 1 and skips the blinking check,
                        // continuing the cycle with another delay.
                        if (entry == 4) {
                            ResultUtils.throwOnFailure(result)
                        }
                        blink.alpha.set(1.0f)
                        // When not blinking, the cursor stays at alpha 1 and the body waits for
                        // cancellation; only the catch changes alpha after that.
                        if (entry != 4 && !blink.blinking) {
                            label = 2
                            Delays.awaitCancellation(this)
                            return state
                        }
                        label = 3
                        // Label 3 is set before this delay, so the resume continues into the loop
                        // that hides the cursor.
                        if (Delays.delay(500L, this) === state) {
                            return state
                        }
                    }
                    // Toggle between hidden and shown every 500 ms until cancelled.
                    do {
                        // Timeline when blinking from the start: alpha 1, delay(500) at label 3,
                        // alpha 0, delay(500) at label 4, alpha 1, delay(500) at label 3, and so
                        // on.
                        blink.alpha.set(0.0f)
                        label = 4
                        if (Delays.delay(500L, this) === state) {
                            return state
                        }
                        blink.alpha.set(1.0f)
                        label = 3
                    } while (Delays.delay(500L, this) !== state)
                    return state
                } catch (e: Throwable) {
                    // Any throwable raised here, including a failure delivered through result,
                    // hides the cursor before it propagates.
                    blink.alpha.set(0.0f)
                    throw e
                }
            }
            // Kind 12 runs the captured block under the drag state's mutex with UserInput
            // priority, inside a fresh coroutineScope.
            12 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val dragState = firstArg as DragState
                    val mutex = dragState.mutex
                    val dragScope = dragState.dragScope
                    val block = secondArg as MergedSuspendLambda?
                    label = 1
                    if (Scopes.coroutineScope(MutateBlock(InputPriority.UserInput, mutex, block, dragScope, null), this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 13 works like kind 12, but the transform action is first wrapped in a kind 11
            // MergedSuspendLambda bound to the state.
            13 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val transformState = firstArg as TransformState
                    val mutex = transformState.mutex
                    val transformScope = transformState.transformScope
                    // The wrapper takes the transform state and the action, so the block runs
                    // against that state under its mutex.
                    val block = MergedSuspendLambda(transformState, secondArg as TransformAction?, null, 11)
                    label = 1
                    if (Scopes.coroutineScope(MutateBlock(InputPriority.UserInput, mutex, block, transformScope, null), this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 14 collects the source's events into a ListCollector that owns a new empty list
            // and forwards to the item listener.
            14 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    // A new list on each start, so entries are never shared between invocations.
                    val list = ArrayList<Any?>()
                    val flow = (firstArg as InteractionSource).events
                    val collector = ListCollector(list, 2, secondArg as ItemListener?)
                    label = 1
                    // The return value of collect is not checked; this path always reports
                    // suspension.
                    SharedValueFlow.collect(flow, collector, this)
                    outcome = state
                }
                return outcome
            }
            // Kind 15 collects the shared source into the captured collector. Its start path
            // always reports suspension, and a resume at label 1 goes through
            // Failures.nothingValue and returns null.
            15 -> {
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    } else {
                        ResultUtils.throwOnFailure(result)
                        Failures.nothingValue()
                    }
                    return null
                }
                ResultUtils.throwOnFailure(result)
                val source = firstArg as SharedSource?
                val collector = secondArg as SourceCollector?
                label = 1
                Sources.collectInto(source, collector, this)
                return state
            }
            // Kind 16 launches a helper job, waits for the next event, and cancels the job on
            // every exit, whether an event arrived or a throwable was raised.
            16 -> {
                val job: TaskHandle
                var received: Any? = null
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    job = firstArg as TaskHandle
                    try {
                        ResultUtils.throwOnFailure(result)
                        received = result
                    } catch (e: Throwable) {
                        job.cancel(null)
                        throw e
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    // The job is launched in the receiver scope before the wait begins.
                    job = Launchers.launch(firstArg as TaskScope?, null, LaunchedBlock(2, null), 3)
                    try {
                        val awaiter = secondArg as EventAwaiter
                        // The job replaces the scope in firstArg, so the resume branch can read it
                        // back and cancel it.
                        firstArg = job
                        label = 1
                        received = awaiter.awaitNext(this)
                        if (received === state) {
                            return state
                        }
                    } catch (e: Throwable) {
                        job.cancel(null)
                        throw e
                    }
                }
                // The cast is inside a try, so a failed cast also cancels the job.
                val event = try {
                    received as InputEvent?
                } catch (e: Throwable) {
                    job.cancel(null)
                    throw e
                }
                // On success the job is cancelled before the event is handed back.
                job.cancel(null)
                return event
            }
            // Kind 17 receives events from the tracker's channel and passes each one to
            // FlingTracker.handleEvent while the scope is active. Label 1 waits on receive and
            // label 2 on handleEvent. activeGesture is cleared both when the scope becomes
            // inactive and on any throwable.
            17 -> {
                val tracker = secondArg as FlingTracker
                val entry = label
                if (entry == 0) {
                    ResultUtils.throwOnFailure(result)
                } else if (entry != 1 && entry != 2) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                val scope = firstArg as TaskScope
                try {
                    var next: Any?
                    if (entry == 1) {
                        // At a label 1 resume, the delivered result is the received event.
                        ResultUtils.throwOnFailure(result)
                        next = result
                    } else {
                        if (entry == 2) {
                            ResultUtils.throwOnFailure(result)
                        }
                        // Entry 0 and entry 2 both go through this activity check and then the
                        // next receive.
                        if (!ContextUtils.isActive(scope.context())) {
                            tracker.activeGesture = null
                            return Unit
                        }
                        val events = tracker.events as EventChannel
                        firstArg = scope
                        label = 1
                        next = EventChannel.receive(events, this)
                        if (next === state) {
                            return state
                        }
                    }
                    // Handle every received event while the scope stays active.
                    while (true) {
                        // The threshold and step are recomputed for each event by converting 6.0f
                        // and 1.0f through the density's toPx, so they follow the current density.
                        val event = next as InputEvent?
                        val thresholdPx = (tracker.density as PixelDensity).toPx(6.0f)
                        val stepPx = (tracker.density as PixelDensity).toPx(1.0f)
                        val controller = tracker.scrollController as ScrollController?
                        firstArg = scope
                        // Label 2 marks the handleEvent resume, which re-enters at the activity
                        // check instead of handling the same event again.
                        label = 2
                        if (FlingTracker.handleEvent(tracker, controller, event, thresholdPx, stepPx, this) === state) {
                            return state
                        }
                        if (!ContextUtils.isActive(scope.context())) {
                            tracker.activeGesture = null
                            return Unit
                        }
                        val events = tracker.events as EventChannel
                        firstArg = scope
                        label = 1
                        next = EventChannel.receive(events, this)
                        if (next === state) {
                            return state
                        }
                    }
                } catch (e: Throwable) {
                    // Clearing activeGesture on failure matches the exits for an inactive scope.
                    tracker.activeGesture = null
                    throw e
                }
            }
            // Kind 18 scrolls the controller with UserInput priority, running the captured block
            // as the scroll body.
            18 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val controller = firstArg as ScrollController
                    val block = secondArg as Function2<Any?, Any?, Any?>?
                    label = 1
                    if (controller.scroll(InputPriority.UserInput, block, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 19 calls the block with the classifier and returns the block's result. With no
            // classifier it returns null without calling the block, and on a resume at label 1 the
            // delivered result becomes the return value.
            19 -> {
                var outcome: Any? = null
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                        outcome = result
                    } else {
                        // Any other label leaves outcome at null after the report.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val classifier = firstArg as TextClassifier?
                    if (classifier != null) {
                        val block = secondArg as Function2<Any?, Any?, Any?>
                        label = 1
                        outcome = block.invoke(classifier, this)
                    }
                }
                return outcome
            }
            // Kind 20 collects the selection host's source events into a ListCollector built from
            // the host and the receiver scope. The return value of collect is not checked, so this
            // path always reports suspension.
            20 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = firstArg as TaskScope?
                    val host = secondArg as SelectionHost
                    val flow = host.source.events
                    val collector = ListCollector(host, 3, scope)
                    label = 1
                    SharedValueFlow.collect(flow, collector, this)
                    outcome = state
                }
                return outcome
            }
            // Kind 21 scrolls by the request's offset through the host's controller, negating the
            // offset when reverse is set.
            21 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val request = firstArg as ScrollRequest
                    val sign = if (!request.reverse) 1.0f else -1.0f
                    val controller = (secondArg as ScrollHost).scrollController
                    val delta = OffsetMath.scale(sign, request.offset)
                    label = 1
                    if (controller.scrollBy(delta, false, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 22 waits for the message's duration, adjusted by accessibility settings where
            // available, then dismisses the message.
            22 -> {
                val message = firstArg as TimedMessage?
                if (label == 0) {
                    ResultUtils.throwOnFailure(result)
                    // A null message ends the body at once with Unit, with no delay.
                    if (message == null) {
                        return Unit
                    }
                    val duration = message.data.duration
                    val helper = secondArg as AccessibilityHelper?
                    var timeout = Long.MAX_VALUE
                    // Base durations by ordinal: 0 gives 4000, 1 gives 10000, and 2 gives
                    // Long.MAX_VALUE. Any other ordinal goes through Failures.noWhenBranch and the
                    // body returns null.
                    val base: Long = when (duration.ordinal) {
                        0 -> 4000L
                        1 -> 10000L
                        2 -> Long.MAX_VALUE
                        else -> {
                            Failures.noWhenBranch()
                            return null
                        }
                    }
                    if (helper != null) {
                        val manager: AccessibilityManager = (helper as AndroidAccessibilityHelper).manager
                        // The recommended timeout is requested only on SDK 29 or later and only
                        // when the base fits in an Int. For example, ordinal 0 with a helper on
                        // SDK 29 passes 4000 and uses the returned value, while Long.MAX_VALUE
                        // fails the size check and is used as is.
                        if (base < 2147483647L && Build.VERSION.SDK_INT >= 29) {
                            val recommended = Api29Impl.getRecommendedTimeoutMillis(manager, base.toInt(), 3)
                            // A recommended value of Int.MAX_VALUE leaves timeout at its initial
                            // Long.MAX_VALUE instead of using that Int value.
                            if (recommended != Int.MAX_VALUE) {
                                timeout = recommended.toLong()
                            }
                        } else {
                            timeout = base
                        }
                    } else {
                        // Without a helper the base duration is used directly.
                        timeout = base
                    }
                    label = 1
                    if (Delays.delay(timeout, this) === state) {
                        return state
                    }
                } else {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                }
                // Reached after the delay on either path. message is non-null here because the
                // null case returned before label 1 was ever set.
                message!!.dismiss()
                return Unit
            }
            // Kind 23 animates the holder's float animatable to 0 with the captured spec.
            23 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val animatable = (firstArg as AnimatedHolder).animatable as FloatAnimatable?
                    val target = 0.0f
                    val spec = secondArg as MotionSpec?
                    label = 1
                    if (FloatAnimatable.animateTo(animatable, target, spec, null, this, 12) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 24 waits for the job to finish, then runs the pending action. Label 1 follows
            // the join and label 2 follows the action.
            24 -> {
                if (label != 0) {
                    if (label != 1) {
                        if (label == 2) {
                            ResultUtils.throwOnFailure(result)
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val job = firstArg as TaskHandle
                    label = 1
                    // Label 1 is set before the join, so the resume goes on to the pending action
                    // without joining again.
                    if (job.join(this) === state) {
                        return state
                    }
                }
                val pending = secondArg as PendingAction
                label = 2
                // An action that finishes returns Unit here; one that suspends returns the marker,
                // and its resume at label 2 returns Unit.
                if (pending.run(this) !== state) {
                    return Unit
                }
                return state
            }
            // Kind 25 builds a status text from a compile result and shows it on the status bar,
            // in German when Texts.isLanguage("de") holds.
            25 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val statusBar = firstArg as StatusBar?
                    val compile = secondArg as CompileResult
                    val output = compile.output
                    val diagnostics: List<*> = compile.diagnostics
                    val german = Texts.isLanguage("de")
                    val success = compile.success
                    val text: String
                    // There are four outcomes. Success with no diagnostics gives the plain
                    // check-mark text, and success with diagnostics adds their count, e.g.
                    // Texts.concat of "Compiled ✓ (", 2 and " warning/note)". Failure with
                    // diagnostics shows the first diagnostic's message after the error prefix.
                    // Failure with no diagnostics shows the first line of output, or the fixed
                    // failure text when the output is empty.
                    if (success && diagnostics.isEmpty()) {
                        text = if (german) "Kompiliert \u2713" else "Compiled \u2713"
                    } else if (success) {
                        text = if (german) {
                            Texts.concat("Kompiliert \u2713 (mit ", diagnostics.size, " Warnung/Hinweis)")
                        } else {
                            Texts.concat("Compiled \u2713 (", diagnostics.size, " warning/note)")
                        }
                    } else {
                        val empty = diagnostics.isEmpty()
                        val errorPrefix = "Error: "
                        if (!empty) {
                            text = (if (german) "Fehler: " else errorPrefix) + (CollectionUtils.first(diagnostics) as Diagnostic).message
                        } else if (output.length > 0) {
                            val prefix = if (german) "Fehler: " else errorPrefix
                            val lines = LineIterator(output)
                            // If the iterator yields no line, the prefix is shown alone.
                            val firstLine = (if (lines.hasNext()) lines.next() else null) as String?
                            text = prefix + (firstLine ?: "")
                        } else {
                            text = if (german) "Compile fehlgeschlagen" else "Compile failed"
                        }
                    }
                    label = 1
                    // statusBar may be null and is passed to the static showMessage as is.
                    if (StatusBar.showMessage(statusBar, text, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 26 emits the stored value, which create took from the invoke receiver, into the
            // collector.
            26 -> {
                var outcome: Any? = Unit
                if (label != 0) {
                    if (label == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val value = firstArg
                    val collector = secondArg as ValueCollector
                    label = 1
                    if (collector.emit(value, this) === state) {
                        outcome = state
                    }
                }
                return outcome
            }
            // Kind 27 runs a view block in the runner's context, then clears the view's tag if
            // this runner still owns it, on both normal and failed completion.
            27 -> {
                val runner = firstArg as ViewBoundRunner
                val view = secondArg as View
                val entry = label
                if (entry == 0) {
                    ResultUtils.throwOnFailure(result)
                } else if (entry != 1) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                try {
                    if (entry == 0) {
                        label = 1
                        // A return that is not the marker counts as Unit.
                        val finished = ContextUtils.withContext(runner.runContext, ViewBlock(2, null, 0), this)
                        if ((if (finished !== state) Unit else finished) === state) {
                            return state
                        }
                    } else {
                        ResultUtils.throwOnFailure(result)
                    }
                } catch (e: Throwable) {
                    // The owner check leaves the tag in place when another runner owns the view.
                    if (ViewTags.ownerOf(view) === runner) {
                        view.setTag(2131099690, null)
                    }
                    throw e
                }
                if (ViewTags.ownerOf(view) === runner) {
                    view.setTag(2131099690, null)
                }
                return Unit
            }
            else -> {
                // Kinds outside 0..27 collect the state stream through a ForwardingCollector; if
                // the collection returns, the body goes through Failures.nothingValue and returns
                // null.
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val stream: Stream = firstArg as StateStream
                    val collector = ForwardingCollector(1, secondArg as StreamListener?)
                    label = 1
                    if (stream.collect(collector, this) === state) {
                        return state
                    }
                }
                Failures.nothingValue()
                return null
            }
        }
    }
}
