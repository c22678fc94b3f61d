/*
 * Hosts ten suspend bodies in one class: caseIndex 0 to 8, with 9 for the else branch, picks what
 * invoke, create and invokeSuspend do. A constructor stores captured values in arg0, arg1 and the
 * two mutable slots. invoke calls create to get a fresh instance and starts it; create copies the
 * captures and, for cases 0, 3, 5, 7 and 8, puts the invocation argument into firstArg.
 * invokeSuspend switches on caseIndex, then on label for the resume point. Cases 5, 6 and 7 reuse
 * the mutable slots to save locals across suspensions.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer

/**
 * Suspend lambda shared by several call sites; [caseIndex] selects the body and
 * [label] holds the resume state of that body.
 */
class SuspendStateLambda : SuspendLambdaBase, Lambda2 {
    /**
     * Resume point inside the selected body: 0 is a first run, and each body reports an illegal
     * resume for values it does not handle.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction; create passes the same index to the copy for 0 to 8, and 9 for any
     * other.
     */
    @JvmField
    val caseIndex: Int

    /**
     * Captured value in most cases (the callback Lambda1 in case 8); cases 5 and 6 overwrite it as
     * a save slot.
     */
    @JvmField
    var secondArg: Any? = null

    /**
     * Holds the invocation argument set by create in cases 0, 3, 5, 7 and 8, or the first capture
     * in cases 1, 2, 4 and 9; cases 5, 6 and 7 overwrite it to save locals across suspensions.
     */
    @JvmField
    var firstArg: Any? = null

    /**
     * Captured values, fixed at construction and read by create to build each copy.
     */
    @JvmField
    val arg0: Any?

    @JvmField
    val arg1: Any?

    constructor(arg0: Any?, arg1: Any?, completion: ContinuationHandle?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.arg0 = arg0
        this.arg1 = arg1
    }

    /**
     * Three-capture form: the leading value goes into secondArg, leaving firstArg empty for the
     * invocation argument that create fills in.
     */
    constructor(firstArg: Any?, arg0: Any?, arg1: Any?, completion: ContinuationHandle?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.secondArg = firstArg
        this.arg0 = arg0
        this.arg1 = arg1
    }

    /**
     * Four-capture form used by cases 1, 2, 4 and 9: the values fill firstArg, secondArg, arg0 and
     * arg1 in that order.
     */
    constructor(firstArg: Any?, arg0: Any?, arg1: Any?, arg2: Any?, completion: ContinuationHandle?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.firstArg = firstArg
        this.secondArg = arg0
        this.arg0 = arg1
        this.arg1 = arg2
    }

    /**
     * Case 8 form: the InputScope goes to arg0, the Lambda3 to arg1 and the Lambda1 to secondArg,
     * so firstArg is left for the scope that create stores.
     */
    constructor(firstArg: InputScope?, arg0: Lambda3?, arg1: Lambda1?, completion: ContinuationHandle?) : super(2, completion) {
        caseIndex = 8
        this.arg0 = firstArg
        this.arg1 = arg0
        secondArg = arg1
    }

    /**
     * p1 is the argument and p2 the continuation, and each call runs on a fresh instance from
     * create. Cases 0 and 5 return the suspended marker whatever the body returned, while the
     * others pass the body's result through.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        val unit = UnitMarker.INSTANCE
        when (caseIndex) {
            0 -> {
                val holder = p1 as ProgressHolder?
                (create(p2 as ContinuationHandle?, holder) as SuspendStateLambda).invokeSuspend(unit)
                return suspended
            }
            3 -> {
                val command = p1 as ShareCommand?
                return (create(p2 as ContinuationHandle?, command) as SuspendStateLambda).invokeSuspend(unit)
            }
            5 -> {
                val scope = p1 as ScopeHandle?
                (create(p2 as ContinuationHandle?, scope) as SuspendStateLambda).invokeSuspend(unit)
                return suspended
            }
            else -> {
                val scope = p1 as ScopeHandle?
                return (create(p2 as ContinuationHandle?, scope) as SuspendStateLambda).invokeSuspend(unit)
            }
        }
    }

    /**
     * Copies the captures into a new instance with the given completion, keeping each value in the
     * slot the body reads. Example: case 3 with a ShareCommand value gives a copy whose secondArg
     * is the source ValueFlow, arg0 the SharedValueFlow, arg1 the Float and firstArg the command.
     */
    override fun create(completion: ContinuationHandle?, value: Any?): ContinuationHandle {
        val arg1 = this.arg1
        val arg0 = this.arg0
        when (caseIndex) {
            0 -> {
                val lambda = SuspendStateLambda(secondArg as Lambda1?, arg0 as ItemState?, arg1 as ItemLayout?, completion, 0)
                lambda.firstArg = value
                return lambda
            }
            1 -> return SuspendStateLambda(
                firstArg,
                secondArg as AnimatedValue?,
                arg0 as MutableValueState?,
                arg1 as MutableValueState?,
                completion,
                1
            )
            2 -> return SuspendStateLambda(
                firstArg as ScrollCaptureHandler?,
                secondArg as ScrollCaptureSession?,
                arg0 as Rect?,
                arg1 as Consumer<*>?,
                completion,
                2
            )
            3 -> {
                val lambda = SuspendStateLambda(secondArg as ValueFlow?, arg0 as SharedValueFlow?, arg1 as Float?, completion, 3)
                lambda.firstArg = value
                return lambda
            }
            4 -> return SuspendStateLambda(
                firstArg as StartPolicy?,
                secondArg as ValueFlow?,
                arg0 as SharedValueFlow?,
                arg1 as Float?,
                completion,
                4
            )
            5 -> {
                val lambda = SuspendStateLambda(arg0 as MutableValueState?, arg1 as FrameState?, completion, 5)
                lambda.firstArg = value
                return lambda
            }
            // Case 6 takes no invocation value; firstArg and secondArg start null and later save
            // the lock and holder.
            6 -> return SuspendStateLambda(arg0 as ClassifierHolder?, arg1 as Lambda2?, completion, 6)
            7 -> {
                val lambda = SuspendStateLambda(secondArg as Lambda1?, arg0 as AtomicReference<*>?, arg1 as Lambda2?, completion, 7)
                lambda.firstArg = value
                return lambda
            }
            8 -> {
                val lambda = SuspendStateLambda(arg0 as InputScope?, arg1 as Lambda3?, secondArg as Lambda1?, completion)
                lambda.firstArg = value
                return lambda
            }
            else -> return SuspendStateLambda(
                firstArg as Context?,
                secondArg as File?,
                arg0 as Uri?,
                arg1 as MessageHost?,
                completion,
                9
            )
        }
    }

    /**
     * Switches on caseIndex, then on label; each handled resume state rethrows a failed result
     * through throwOnFailure before using it.
     */
    override fun invokeSuspend(result: Any?): Any? {
        var unit: Any? = UnitMarker.INSTANCE
        val arg1 = this.arg1
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        val arg0 = this.arg0
        when (caseIndex) {
            // Case 0 runs a ProgressBlock built from the holder, callback, item and layout through
            // Scopes.runScoped; label is set to 1 first so a resume lands in the failure check.
            0 -> {
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val holder = firstArg as ProgressHolder?
                    val callback = secondArg as Lambda1?
                    val item = arg0 as ItemState?
                    val layout = arg1 as ItemLayout?
                    val block = ProgressBlock(holder, callback, item, layout, null)
                    label = 1
                    if (Scopes.runScoped(block, this) === suspended) {
                        return suspended
                    }
                }
                ErrorHelper.nothingReturned()
                return null
            }
            1 -> {
                val animated = secondArg as AnimatedValue
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    // Returns at once when firstArg already equals the target state, so neither
                    // the animation nor the callback runs.
                    if (Equality.areEqual(firstArg, animated.targetValueState.getValue())) {
                        return unit
                    }
                    // Animates toward firstArg using the value read from arg0's state; label 1
                    // marks the resume after the animation.
                    val target = (arg0 as MutableValueState).getValue() as TargetValue?
                    label = 1
                    if (AnimatedValue.animateToDefault(animated, firstArg, target, null, this, 12) === suspended) {
                        return suspended
                    }
                }
                // The callback is read from arg1's state only after the animation, so the one
                // current at that moment gets the animated value; a null callback is skipped.
                val callback = (arg1 as MutableValueState).getValue() as Lambda1?
                callback?.invoke(animated.currentValue())
                return unit
            }
            2 -> {
                val state = label
                val captured: Any?
                if (state != 0) {
                    if (state != 1) {
                        ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                    captured = result
                } else {
                    ResultUtils.throwOnFailure(result)
                    val handler = firstArg as ScrollCaptureHandler?
                    val session = secondArg as ScrollCaptureSession?
                    val rect = arg0 as Rect
                    // Copies the Rect edges into an IntRectValue before the capture call; for
                    // example, Rect(0, 0, 100, 50) becomes IntRectValue(0, 0, 100, 50).
                    val bounds = IntRectValue(rect.left, rect.top, rect.right, rect.bottom)
                    label = 1
                    captured = ScrollCaptureHandler.captureImage(handler, session, bounds, this)
                    if (captured === suspended) {
                        return suspended
                    }
                }
                // The captured bounds, whether from the first run or a resume, are converted back
                // to an Android Rect and handed to the consumer in arg1.
                val bounds = captured as IntRectValue?
                (arg1 as Consumer<Any?>).accept(ResultUtils.toAndroidRect(bounds))
                return unit
            }
            3 -> {
                val flow = arg0 as SharedValueFlow
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                        return unit
                    }
                    ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                } else {
                    ResultUtils.throwOnFailure(result)
                    // Case 3 acts on the command's ordinal: 0 collects the source into the shared
                    // flow, 1 does nothing, 2 resets the flow state to the Float in arg1, and any
                    // other ordinal reaches noWhenBranchMatched.
                    val ordinal = (firstArg as ShareCommand).ordinal
                    if (ordinal == 0) {
                        val source = secondArg as ValueFlow
                        label = 1
                        // On suspension the marker is returned; a resume at label 1 then just
                        // returns unit.
                        if (source.collect(flow, this) === suspended) {
                            unit = suspended
                        }
                        return unit
                    }
                    if (ordinal == 1) {
                        return unit
                    }
                    if (ordinal == 2) {
                        // Symbols.NULL as the initial value throws; any other value is written
                        // through updateState.
                        val initial: Any? = arg1 as Float?
                        if (initial === Symbols.NULL) {
                            throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                        }
                        flow.updateState(null, initial)
                        return unit
                    }
                    ErrorHelper.noWhenBranchMatched()
                }
                return null
            }
            // Case 4 labels: 1 resumes after an eager collect, 2 after the lazy wait, 3 after the
            // collect that follows it, and 4 after collectLatest.
            4 -> {
                val source = secondArg as ValueFlow
                val flow = arg0 as SharedValueFlow
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                        return unit
                    }
                    if (state != 2) {
                        if (state != 3 && state != 4) {
                            ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultUtils.throwOnFailure(result)
                        return unit
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val policy = firstArg as StartPolicy?
                    if (policy === StartPolicies.EAGER) {
                        label = 1
                        if (source.collect(flow, this) === suspended) {
                            return suspended
                        }
                        return unit
                    }
                    // Any policy other than EAGER and LAZY builds a command flow from the policy
                    // and the subscription count, with repeats dropped. Each command then goes to
                    // a case-3 instance, which collects, ignores or resets the flow by the
                    // command's ordinal.
                    if (policy !== StartPolicies.LAZY) {
                        val count = flow.subscriptionCount()
                        val commands = StartCommandBlock(policy, null)
                        val buffered = BufferedBlockFlow(commands, count, EmptyContext.INSTANCE, -2, OverflowMode.SUSPEND)
                        val filter = CommandLambda(2, null, 1)
                        val distinct = FlowUtils.distinct(FlowUtils.distinct(FlowOperator(buffered, 10, filter)))
                        // Its invoke makes a fresh copy for each command and stores the command in
                        // firstArg, so this instance needs no completion.
                        val collector = SuspendStateLambda(source, flow, arg1 as Float?, null, 3)
                        label = 4
                        if (FlowUtils.collectLatest(distinct, collector, this) === suspended) {
                            return suspended
                        }
                        return unit
                    }
                    // Lazy start: wait for the first subscriber before collecting.
                    val count = flow.subscriptionCount()
                    val predicate = CountPredicate(2, null)
                    label = 2
                    if (FlowUtils.firstMatching(count, predicate, this) === suspended) {
                        return suspended
                    }
                }
                // Reached both when the lazy wait finishes without suspending and on a resume at
                // label 2.
                label = 3
                if (source.collect(flow, this) !== suspended) {
                    return unit
                }
                unit = suspended
                return unit
            }
            // Case 5 is a frame loop: scale starts at 1.0 and each pass runs a FrameBlock in the
            // frame clock of the current context. When scale reads 0 after a frame, it waits for
            // the first observed change matching FrameCondition before the next frame. The loop
            // leaves only through the break on a context holding RESTRICTED_KEY.
            5 -> {
                val state = label
                val scale: FloatBox
                val scope: ScopeHandle?
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        scale = secondArg as FloatBox
                        scope = firstArg as ScopeHandle?
                        ResultUtils.throwOnFailure(result)
                    } else {
                        scale = secondArg as FloatBox
                        scope = firstArg as ScopeHandle?
                        ResultUtils.throwOnFailure(result)
                        // A resume after a frame repeats the loop's zero check before re-entering
                        // the loop.
                        if (scale.value == 0.0f) {
                            val changes = SnapshotUtils.observe(ScopeLambda(8, scope))
                            val condition = FrameCondition(2, null)
                            firstArg = scope
                            secondArg = scale
                            label = 2
                            if (FlowUtils.firstMatching(changes, condition, this) === suspended) {
                                return suspended
                            }
                        }
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    scope = firstArg as ScopeHandle?
                    scale = FloatBox()
                    scale.value = 1.0f
                }
                while (true) {
                    val frame = FrameBlock(arg0 as MutableValueState?, arg1 as FrameState?, scale, scope, 2)
                    // scope and scale are saved before every suspension so the resume branches can
                    // restore them.
                    firstArg = scope
                    secondArg = scale
                    label = 1
                    // Checked on each pass before a frame is requested; a context carrying this
                    // key ends the loop through invalidContext.
                    if (currentContext().get(ContextKeys.RESTRICTED_KEY) != null) {
                        ErrorHelper.invalidContext()
                        break
                    }
                    if (FrameClocks.clockOf(currentContext()).withFrame(frame, this) === suspended) {
                        return suspended
                    }
                    if (scale.value == 0.0f) {
                        val changes = SnapshotUtils.observe(ScopeLambda(8, scope))
                        val condition = FrameCondition(2, null)
                        firstArg = scope
                        secondArg = scale
                        label = 2
                        if (FlowUtils.firstMatching(changes, condition, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return null
            }
            // Case 6 takes holder.mutex and reuses holder.classifier unless it is null or
            // destroyed; otherwise it loads one under a time limit of 300. It then releases the
            // lock and runs IndexedBlock with the classifier and arg1 under a limit of 200,
            // returning that block's outcome.
            6 -> {
                val state = label
                val lock: MutexLock
                var classifier: TextClassifier?
                if (state == 2) {
                    lock = firstArg as MutexLock
                    try {
                        ResultUtils.throwOnFailure(result)
                        classifier = result as TextClassifier?
                    } catch (e: Throwable) {
                        // A failure while the lock is held releases it before rethrowing, here and
                        // in the catch below.
                        lock.release(null)
                        throw e
                    }
                } else {
                    val holder: ClassifierHolder
                    if (state != 0) {
                        if (state != 1) {
                            if (state == 3) {
                                ResultUtils.throwOnFailure(result)
                                return result
                            }
                            ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        holder = secondArg as ClassifierHolder
                        lock = firstArg as MutexLock
                        ResultUtils.throwOnFailure(result)
                    } else {
                        ResultUtils.throwOnFailure(result)
                        holder = arg0 as ClassifierHolder
                        lock = holder.mutex
                        // Lock and holder are saved because the resume at label 1 has no locals.
                        firstArg = lock
                        secondArg = holder
                        label = 1
                        if (lock.acquire(this) === suspended) {
                            return suspended
                        }
                    }
                    try {
                        classifier = holder.classifier
                        if (classifier == null || classifier.isDestroyed) {
                            val loader = ClassifierFactoryBlock(holder, null, 1)
                            firstArg = lock
                            // The holder leaves the slot once loading starts; only the lock is
                            // needed after label 2.
                            secondArg = null
                            label = 2
                            val loaded = Timeouts.withTimeout(300L, loader, this)
                            if (loaded === suspended) {
                                return suspended
                            }
                            classifier = loaded as TextClassifier?
                        }
                    } catch (e: Throwable) {
                        lock.release(null)
                        throw e
                    }
                }
                // Released before the second timed block, so that block runs without the lock.
                lock.release(null)
                val block = IndexedBlock(classifier, arg1 as Lambda2?, null, 19)
                // Slots are cleared so a resume at label 3 holds no references; that state returns
                // the block's result as is.
                firstArg = null
                secondArg = null
                label = 3
                val outcome = Timeouts.withTimeout(200L, block, this)
                if (outcome !== suspended) {
                    return outcome
                }
                return suspended
            }
            // Case 7 keeps the newest JobWithValue in the AtomicReference. A new run makes a child
            // job of the scope's context, computes a value with the Lambda1 and swaps its entry
            // in. It then cancels and joins the previous entry's job, passes the value to the arg1
            // block and returns its output.
            7 -> {
                val reference = arg0 as AtomicReference<Any?>
                val state = label
                val current: JobWithValue
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            current = firstArg as JobWithValue
                            val output: Any?
                            try {
                                ResultUtils.throwOnFailure(result)
                                output = result
                            } catch (e: Throwable) {
                                // Retries the compareAndSet while the slot still holds this entry;
                                // it stops once the slot is cleared or holds another entry, which
                                // is left in place.
                                while (!reference.compareAndSet(current, null) && reference.get() === current) {
                                }
                                throw e
                            }
                            while (!reference.compareAndSet(current, null) && reference.get() === current) {
                            }
                            return output
                        }
                        ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    current = firstArg as JobWithValue
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = firstArg as ScopeHandle
                    val job = FlowUtils.childJob(scope.scopeContext())
                    val produced = (secondArg as Lambda1).invoke(scope)
                    current = JobWithValue(job, produced)
                    val previous = reference.getAndSet(current) as JobWithValue?
                    if (previous != null) {
                        val previousJob = previous.job
                        // Saved before cancel and join so a resume at label 1 can find its entry.
                        firstArg = current
                        label = 1
                        previousJob.cancel(null)
                        val joined = previousJob.join(this)
                        // Only the suspended marker matters here; any other join result goes on to
                        // the block.
                        if ((if (joined === suspended) joined else unit) === suspended) {
                            return suspended
                        }
                    }
                }
                val output: Any?
                try {
                    val block = arg1 as Lambda2
                    val input = current.value
                    // Saved so a resume at label 2 clears the right entry, on success or failure.
                    firstArg = current
                    label = 2
                    output = block.invoke(input, this)
                    if (output === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    while (!reference.compareAndSet(current, null) && reference.get() === current) {
                    }
                    throw e
                }
                // Clear the slot only if no newer entry replaced this one.
                while (!reference.compareAndSet(current, null) && reference.get() === current) {
                }
                return output
            }
            // Case 8 builds a PanelSink over the InputScope and a MainDispatchCollector from the
            // scope in firstArg, the handler and the callback. It runs the collector through
            // PointerInput.awaitScope and returns unit unless that call suspends.
            8 -> {
                val inputScope = arg0 as InputScope?
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        ResultUtils.throwOnFailure(result)
                    } else {
                        ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        // An unknown label returns null after reporting the illegal resume.
                        unit = null
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val scope = firstArg as ScopeHandle
                    val sink = PanelSink(inputScope)
                    val handler = arg1 as Lambda3
                    val callback = secondArg as Lambda1
                    val collector = MainDispatchCollector(scope, handler, callback, sink, null)
                    label = 1
                    if (PointerInput.awaitScope(inputScope, collector, this) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            else -> {
                // The else body copies the Uri into the target File with CopyUriBlock on the
                // background dispatcher. It then shows a message built from a string resource and
                // the Uri's display name; label 1 resumes after the copy and label 2 after the
                // message.
                val uri = arg0 as Uri
                val context = firstArg as Context
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            ResultUtils.throwOnFailure(result)
                            return unit
                        }
                        ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val target = secondArg as File?
                    label = 1
                    if (Launcher.withContext(CoroutineDispatchers.BACKGROUND, CopyUriBlock(context, uri, target, null, 0), this) === suspended) {
                        return suspended
                    }
                }
                val host = arg1 as MessageHost?
                val name = FileNames.displayName(context, uri)
                // Falls back to "PDF" when no display name is found.
                val message = context.getString(2131362034, name ?: "PDF")
                label = 2
                if (MessageHost.show(host, message, this) !== suspended) {
                    return unit
                }
                unit = suspended
                return unit
            }
        }
    }
}
