/*
 * Runs one of seven coroutine bodies chosen by kind, reading the captured slots first to fifth,
 * whose meaning differs per kind. invoke asks create for a fresh instance and runs invokeSuspend
 * on it with the unit marker. For kinds 0, 3 and 4, create stores the scope passed to invoke in
 * first. Each body is a label state machine: label 0 sets up and makes the suspending call, label
 * 1 (and label 2 in the last kind) resumes, and some bodies run cleanup after the suspending call
 * whether it succeeded or failed. Kind 3 also changes shared state: the driver's runnerJob, the
 * snapshot apply observers and the set of running driver infos.
 */
package unnamed

import android.content.Context
import android.view.View

// Merged suspend lambda; the kind selects which body runs and what the captured values mean.
class MultiTaskLambda : CoroutineLambda, TwoArgFunction {
    /**
     * Resumption point of the running body. 0 means the body has not started.
     */
    var label: Int = 0
    val kind: Int
    val third: Any?
    val fourth: Any?
    val fifth: Any?
    var first: Any? = null
    var second: Any? = null

    /**
     * Kind 4. The slot order differs from the parameter order: startHandler goes to third and
     * gestureHandler to fourth. first stays null until create fills it with the scope.
     */
    constructor(
        pointerScope: PointerScope,
        gestureHandler: ThreeArgFunction,
        startHandler: OneArgFunction,
        task: SuspendTask,
        completion: CoroutineContinuation?,
    ) : super(2, completion) {
        kind = 4
        second = pointerScope
        fourth = gestureHandler
        third = startHandler
        fifth = task
    }

    /**
     * Kind 3. first is filled by create and second stays null until the body stores the dispose
     * handle there.
     */
    constructor(driver: RecomposeDriver, loopState: FrameLoopState, frameSource: FrameSource, completion: CoroutineContinuation?) :
        super(2, completion) {
        kind = 3
        third = driver
        fourth = loopState
        fifth = frameSource
    }

    /**
     * Kind 0. onSession may be null. first is filled by create.
     */
    constructor(
        owner: ViewSessionOwner,
        onSession: OneArgFunction?,
        slot: SessionSlot,
        callback: SessionCallback,
        completion: CoroutineContinuation?,
    ) : super(2, completion) {
        kind = 0
        second = owner
        third = onSession
        fourth = slot
        fifth = callback
    }

    /**
     * Generic form used by create for kinds 1, 2, 5 and any kind above 5. It copies all five slots
     * as they are.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        completion: CoroutineContinuation?,
        kind: Int,
    ) : super(2, completion) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = this.kind
        val unit = UnitMarker.INSTANCE
        val scope = p1 as CoroutineScopeHandle
        val continuation = p2 as CoroutineContinuation
        when (kind) {
            // Kind 0 discards the body's result and always reports COROUTINE_SUSPENDED. Its body
            // either suspends or throws, and it never yields a value.
            0 -> {
                (create(continuation, scope) as MultiTaskLambda).invokeSuspend(unit)
                return SuspendState.COROUTINE_SUSPENDED
            }
            // For the other kinds, the body's own result (the unit marker or the suspended marker)
            // goes straight back to the caller.
            1 -> return (create(continuation, scope) as MultiTaskLambda).invokeSuspend(unit)
            2 -> return (create(continuation, scope) as MultiTaskLambda).invokeSuspend(unit)
            3 -> return (create(continuation, scope) as MultiTaskLambda).invokeSuspend(unit)
            4 -> return (create(continuation, scope) as MultiTaskLambda).invokeSuspend(unit)
            5 -> return (create(continuation, scope) as MultiTaskLambda).invokeSuspend(unit)
            else -> return (create(continuation, scope) as MultiTaskLambda).invokeSuspend(unit)
        }
    }

    /**
     * For kinds 0, 3 and 4, the typed constructors rebuild the slots and value becomes first. For
     * the other kinds, first is copied and value is ignored. Any kind above 5 is recreated as kind
     * 6.
     */
    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val fifth = this.fifth
        val fourth = this.fourth
        val third = this.third
        when (kind) {
            0 -> {
                val lambda = MultiTaskLambda(
                    second as ViewSessionOwner,
                    third as OneArgFunction?,
                    fourth as SessionSlot,
                    fifth as SessionCallback,
                    completion,
                )
                lambda.first = value
                return lambda
            }
            1 -> return MultiTaskLambda(first, second, third, fourth, fifth, completion, 1)
            2 -> return MultiTaskLambda(first, second, third, fourth, fifth, completion, 2)
            3 -> {
                val lambda = MultiTaskLambda(third as RecomposeDriver, fourth as FrameLoopState, fifth as FrameSource, completion)
                lambda.first = value
                return lambda
            }
            4 -> {
                val lambda = MultiTaskLambda(
                    second as PointerScope,
                    fourth as ThreeArgFunction,
                    third as OneArgFunction,
                    fifth as SuspendTask,
                    completion,
                )
                lambda.first = value
                return lambda
            }
            5 -> return MultiTaskLambda(first, second, third, fourth, fifth, completion, 5)
            else -> return MultiTaskLambda(first, second, third, fourth, fifth, completion, 6)
        }
    }

    override fun invokeSuspend(o: Any?): Any? {
        val kind = this.kind
        when (kind) {
            0 -> {
                val slot = this.fourth as SessionSlot
                val owner = this.second as ViewSessionOwner
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                // On resumption, a failure in o is rethrown and caught. A success makes
                // UnreachableResumeException, which is caught the same way. Either way, control
                // reaches the cleanup that clears the slot and rethrows.
                val error: Throwable = if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultSupport.throwOnFailure(o)
                        throw UnreachableResumeException()
                    } catch (e: Throwable) {
                        e
                    }
                } else {
                    ResultSupport.throwOnFailure(o)
                    val scope = this.first as CoroutineScopeHandle
                    val view: View = owner.view
                    val tracker = ViewBoundsTracker(view)
                    // The session wraps the owner's view, the callback adapter and the bounds
                    // tracker. The same tracker is handed to the tracking coroutine below.
                    val session = ViewSession(owner.view, SessionCallbackAdapter(this.fifth as SessionCallback), tracker)
                    // The tracking coroutine is launched only while trackBounds is set. It runs as
                    // a child of the invoke scope held in first.
                    if (SessionFlags.trackBounds) {
                        CoroutineBuilders.launch(scope, null, TrackerLambda(slot, tracker, null, 3), 3)
                    }
                    // The optional onSession hook sees the session before it is published in
                    // slot.active.
                    val onSession = this.third as OneArgFunction?
                    onSession?.invoke(session)
                    slot.active = session
                    try {
                        // The label is set before runSession so that a resume goes to the label 1
                        // branch. Whether runSession suspends or returns, this body reports
                        // suspended.
                        this.label = 1
                        // Never returns normally; the session ends by cancellation.
                        owner.runSession(session, this)
                        return suspended
                    } catch (e: Throwable) {
                        e
                    }
                }
                // Reached only with a throwable, from runSession or from the resume. The slot is
                // cleared first, so it never keeps an ended session, and then the error
                // propagates.
                slot.active = null
                throw error
            }
            1 -> {
                val controller = this.first as TextFieldController
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                // error is null when the collection ended normally. Either way, the controller is
                // released below before anything is rethrown.
                val error: Throwable? = if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Resumption after collect suspended: a stored failure becomes error, and a
                    // success leaves it null.
                    try {
                        ResultSupport.throwOnFailure(o)
                        null
                    } catch (e: Throwable) {
                        e
                    }
                } else {
                    ResultSupport.throwOnFailure(o)
                    try {
                        val state = this.second as MutableStateHolder
                        // The stream emits values read from the state holder in second, and
                        // SessionCollector handles each one with the controller and the text
                        // session slots.
                        val stream = Flows.observeState(StateReadLambda(state, 8))
                        val collector = SessionCollector(
                            controller,
                            this.third as TextSessionSource,
                            this.fourth as TextSessionConfig,
                            this.fifth as TextSessionListener,
                            1,
                        )
                        this.label = 1
                        // collect returns only when the stream completes. If it suspends, the
                        // release below waits for the resume.
                        if (stream.collect(collector, this) === suspended) {
                            return suspended
                        }
                        null
                    } catch (e: Throwable) {
                        e
                    }
                }
                TextSessions.release(controller)
                if (error != null) {
                    throw error
                }
                return UnitMarker.INSTANCE
            }
            2 -> {
                val unit = UnitMarker.INSTANCE
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultSupport.throwOnFailure(o)
                } else {
                    ResultSupport.throwOnFailure(o)
                    val requester = this.first as BringIntoViewHandle
                    val value = this.second as TextValue
                    // The layout input is read only for the empty text case, which needs the
                    // style, density and font resolver.
                    val layoutInput = (this.third as TextFieldController).layoutInput
                    val layout = (this.fourth as LayoutResultHolder).value
                    val mapper = this.fifth as OffsetMapper
                    this.label = 1
                    // The selection end is mapped into transformed text offsets because the layout
                    // describes the transformed text.
                    val offset = mapper.originalToTransformed(TextRanges.end(value.selection))
                    // Example with text of length 5: offset 2 uses cursorRect(2), offset 5 is past
                    // the end and uses cursorRect(4), and offset 0 in empty text falls to the
                    // default box.
                    val rect: BoxRect = if (offset < layout.input.annotatedText.text.length) {
                        layout.cursorRect(offset)
                    } else if (offset != 0) {
                        layout.cursorRect(offset - 1)
                    } else {
                        // Empty text: a one pixel wide box as tall as a default line.
                        val size = LineMetrics.defaultSize(layoutInput.style, layoutInput.density, layoutInput.fontResolver)
                        // The height comes from the low 32 bits of the packed size, read as an
                        // integer and then converted to float.
                        BoxRect(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
                    }
                    // Asks the requester to scroll the rect into view. When that suspends, the
                    // resume returns unit from the label 1 branch.
                    if (requester.bringIntoView(rect, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            3 -> {
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                val job: JobHandle
                val handle: DisposeHandle
                val error: Throwable?
                if (label == 0) {
                    ResultSupport.throwOnFailure(o)
                    // The job of the invoke scope is what marks this run as the driver's runner.
                    job = CommonUtils.jobOf((this.first as CoroutineScopeHandle).context())
                    val driver = this.third as RecomposeDriver
                    // Under stateLock, the checks run in order: a stored close cause is rethrown,
                    // a state at or below ShuttingDown is rejected, and an existing runner is
                    // rejected. Only then is the job claimed. A throw from these checks leaves the
                    // driver unchanged.
                    synchronized(driver.stateLock) {
                        val cause = driver.closeCause
                        if (cause != null) {
                            throw cause
                        }
                        if ((driver.stateFlow.getValue() as DriverState).compareTo(DriverState.ShuttingDown) <= 0) {
                            throw IllegalStateException("Recomposer shut down")
                        }
                        if (driver.runnerJob != null) {
                            throw IllegalStateException("Recomposer already running")
                        }
                        driver.runnerJob = job
                        driver.deriveStateLocked()
                    }
                    val observer = DriverLambda(13, this.third as RecomposeDriver)
                    // The root snapshot is advanced before the driver's observer is added to the
                    // apply observers under the registry lock.
                    SnapshotRegistry.advance(SnapshotRegistry.root)
                    synchronized(SnapshotRegistry.lock) {
                        SnapshotRegistry.applyObservers = ListUtils.plus(observer, SnapshotRegistry.applyObservers)
                    }
                    // The handle wraps the observer and is disposed in the cleanup below, which
                    // runs after both normal and failed ends.
                    handle = DisposeHandle(10, observer)
                    val info = (this.third as RecomposeDriver).info
                    var current: LinkedInfoSet
                    var updated: LinkedInfoSet
                    // Append this driver's info to the shared linked set of running drivers.
                    do {
                        val running = RecomposeDriver.runningInfos
                        current = running.getValue() as LinkedInfoSet
                        val none = EndMarker.NONE
                        val links = current.links
                        if (links.containsKey(info)) {
                            updated = current
                        } else if (current.isEmpty()) {
                            val map = links.put(info, LinkEntry(none, none))
                            updated = LinkedInfoSet(info, info, map)
                        } else {
                            val last = current.lastKey
                            val entry = links.get(last)!! as LinkEntry
                            val map = links.put(last, LinkEntry(entry.previous, info)).put(info, LinkEntry(last, none))
                            updated = LinkedInfoSet(current.firstKey, info, map)
                        }
                    } while (current !== updated && !running.compareAndSet(current, updated))
                    error = try {
                        val owner = this.third as RecomposeDriver
                        val compositions = synchronized(owner.stateLock) {
                            owner.knownCompositionsLocked()
                        }
                        val size = compositions.size
                        var index = 0
                        // Every composition known to the driver is invalidated, so the loop
                        // starting next recomposes all of them.
                        while (index < size) {
                            (compositions.get(index) as CompositionHandle).invalidateAll()
                            index++
                        }
                        val loop = RecomposeLoopLambda(this.fourth as FrameLoopState, this.fifth as FrameSource, null, 16)
                        // job and handle are saved into first and second before suspending,
                        // because the resume branch has no other way to reach them for cleanup.
                        this.first = job
                        this.second = handle
                        this.label = 1
                        // Runs the recompose loop in a child scope. It returns when the loop ends,
                        // and a failure inside it is caught into error.
                        if (ScopeBuilders.coroutineScope(loop, this) === suspended) {
                            return suspended
                        }
                        null
                    } catch (e: Throwable) {
                        e
                    }
                } else {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    handle = this.second as DisposeHandle
                    job = this.first as JobHandle
                    error = try {
                        ResultSupport.throwOnFailure(o)
                        null
                    } catch (e: Throwable) {
                        e
                    }
                }
                // Cleanup runs after both success and failure: dispose the observer handle,
                // release the runner claim, re-derive the state and unregister the info, then
                // rethrow any error.
                handle.dispose()
                val driver = this.third as RecomposeDriver
                synchronized(driver.stateLock) {
                    // runnerJob is cleared only when it is still this run's job, so a claim made
                    // by another run is not dropped.
                    if (driver.runnerJob === job) {
                        driver.runnerJob = null
                    }
                    driver.deriveStateLocked()
                }
                DriverInfo.unregister((this.third as RecomposeDriver).info)
                if (error != null) {
                    throw error
                }
                return UnitMarker.INSTANCE
            }
            4 -> {
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultSupport.throwOnFailure(o)
                } else {
                    ResultSupport.throwOnFailure(o)
                    // The invoke scope from first is passed to the gesture lambda together with
                    // both handlers and the task.
                    val scope = this.first as CoroutineScopeHandle
                    val pointerScope = this.second as PointerScope
                    val gesture = GestureLambda(
                        scope,
                        this.fourth as ThreeArgFunction,
                        this.third as OneArgFunction,
                        this.fifth as SuspendTask,
                        null,
                    )
                    this.label = 1
                    // Gesture detection runs in the pointer scope. Its suspension is passed up,
                    // and the resume returns unit.
                    if (GestureDetection.run(pointerScope, gesture, this) === suspended) {
                        return suspended
                    }
                }
                return UnitMarker.INSTANCE
            }
            5 -> {
                val editor: StateHolder = this.second as MutableStateHolder
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                var result = o
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultSupport.throwOnFailure(result)
                } else {
                    ResultSupport.throwOnFailure(result)
                    // The text provider in first is read on the worker dispatcher. The code after
                    // withContext runs back in this coroutine's context.
                    val loader = TextLoadLambda(this.first as TextProvider, null, 2)
                    this.label = 1
                    result = CoroutineBuilders.withContext(WorkerDispatcher.instance, loader, this)
                    if (result === suspended) {
                        return suspended
                    }
                }
                // The loaded text may be null. Each editor read may also be null, in which case
                // that step is skipped.
                val text = result as String?
                val view = editor.getValue() as EditorView?
                view?.setText(text)
                val view1 = editor.getValue() as EditorView?
                view1?.selectRange(0, 0)
                val view2: View? = editor.getValue() as EditorView?
                view2?.requestFocus()
                (this.third as MutableStateHolder).setValue(null)
                (this.fourth as MutableStateHolder).setValue(null)
                ScreenState.setVisible(this.fifth as MutableStateHolder, false)
                return UnitMarker.INSTANCE
            }
            else -> {
                val context = this.first as Context
                val suspended = SuspendState.COROUTINE_SUSPENDED
                val label = this.label
                var result = o
                if (label != 0) {
                    if (label != 1) {
                        // Label 2 is the resume after showMessage suspended. Nothing is left to do
                        // but check for failure and return unit.
                        if (label == 2) {
                            ResultSupport.throwOnFailure(result)
                            return UnitMarker.INSTANCE
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultSupport.throwOnFailure(result)
                } else {
                    ResultSupport.throwOnFailure(result)
                    val export = ExportLambda(context, this.third as String?, this.fourth as String?, null, 2)
                    this.label = 1
                    // The export runs on the worker dispatcher with the context and the two
                    // optional strings from third and fourth. Its result is a name or null.
                    result = CoroutineBuilders.withContext(WorkerDispatcher.instance, export, this)
                    if (result === suspended) {
                        return suspended
                    }
                }
                val name = result as String?
                val entries = this.fifth as MutableStateHolder
                // The entries are reloaded from the context and stored in fifth after the export,
                // so the list includes its result.
                val list = CommonUtils.loadEntries(context)
                entries.setValue(list)
                val host = this.second as MessageHost
                // A non-null name is used as the format argument of the first string resource. A
                // null name selects the other resource.
                val message: String = if (name != null) {
                    context.getString(2131362076, name)
                } else {
                    context.getString(2131362075)
                }
                // The label is set to 2 before showing the message, so a resume skips the export
                // and the reload.
                this.label = 2
                if (MessageHost.showMessage(host, message, this) === suspended) {
                    return suspended
                }
                return UnitMarker.INSTANCE
            }
        }
    }
}
