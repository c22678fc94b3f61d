/*
 * Hosts five separate suspend bodies behind one two-argument lambda type, with caseIndex fixed by
 * the constructor that was used. Case 0 dispatches channel events, 1 runs a block under a mutation
 * lock, 2 loads text into an editor, 3 saves a document and reports the outcome, and any other
 * value runs a recomposition loop with lifecycle cleanup. Each constructor packs its arguments
 * into the shared untyped fields, and create reads them back with matching casts, so a field's
 * meaning depends on caseIndex. invoke always builds a fresh instance through create and then
 * calls invokeSuspend, where label records the resume point of the chosen body.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.view.View
import java.util.concurrent.CancellationException

/**
 * Corrutina con varios cuerpos; [caseIndex] elige cuál se ejecuta.
 */
class UiActionCoroutine : ContinuationImpl, Lambda2 {
    /**
     * Resume point of the active body. Cases 1 and 3 use values up to 2, and the others use up to
     * 1.
     */
    var label = 0
    val caseIndex: Int
    /**
     * stored, input, target and extra serve both as constructor slots and as scratch space saved
     * across suspensions, so their runtime types change during a run. For example, case 0
     * overwrites stored with the channel iterator.
     */
    var stored: Any? = null
    var input: Any? = null
    var target: Any? = null
    var extra: Any? = null
    /**
     * primary and secondary are set only in the constructors and never reassigned afterwards.
     */
    val primary: Any?
    val secondary: Any?

    constructor(lock: MutationLock?, block: Lambda1?, completion: Continuation?) : super(2, completion) {
        // Case 1 keeps only the lock and the block here; create later puts the CoroutineScope into
        // extra, where the body reads its Job.
        caseIndex = 1
        primary = lock
        secondary = block
    }

    constructor(
        holder: ObjectRef?, runner: RecomposeRunner?, owner: LifecycleHost?,
        observer: LifecycleCallback?, view: View?, completion: Continuation?
    ) : super(2, completion) {
        // Case 4 receives its CoroutineScope in input through create.
        caseIndex = 4
        stored = holder
        target = runner
        extra = owner
        primary = observer
        secondary = view
    }

    constructor(
        context: Context?, source: TextSource?, editorState: MutableState?, firstCleared: MutableState?,
        secondCleared: MutableState?, flagState: MutableState?, completion: Continuation?
    ) : super(2, completion) {
        // Case 2 ignores the create argument, so every input it needs is fixed here.
        caseIndex = 2
        stored = context
        input = source
        primary = editorState
        secondary = firstCleared
        target = secondCleared
        extra = flagState
    }

    constructor(
        channel: EventChannel?, handler: ActionHandler?, firstState: MutableState?,
        secondState: MutableState?, completion: Continuation?
    ) : super(2, completion) {
        // Case 0 also gets its CoroutineScope in input through create.
        caseIndex = 0
        target = channel
        extra = handler
        primary = firstState
        secondary = secondState
    }

    constructor(
        context: Context?, uri: Uri?, content: String?, host: MessageHost?,
        uriState: MutableState?, nameState: MutableState?, completion: Continuation?
    ) : super(2, completion) {
        // Like case 2, case 3 ignores the create argument and uses only these constructor values.
        caseIndex = 3
        stored = context
        input = uri
        target = content
        extra = host
        primary = uriState
        secondary = nameState
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val caseIndex = this.caseIndex
        val unit = UnitValue.INSTANCE
        val scope = p1 as CoroutineScope?
        val completion = p2 as Continuation
        // Every branch does the same thing: build a fresh instance with create and run it from
        // label 0 with a unit result.
        return when (caseIndex) {
            0 -> (create(completion, scope) as UiActionCoroutine).invokeSuspend(unit)
            1 -> (create(completion, scope) as UiActionCoroutine).invokeSuspend(unit)
            2 -> (create(completion, scope) as UiActionCoroutine).invokeSuspend(unit)
            3 -> (create(completion, scope) as UiActionCoroutine).invokeSuspend(unit)
            else -> (create(completion, scope) as UiActionCoroutine).invokeSuspend(unit)
        }
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        val caseIndex = this.caseIndex
        val secondary = this.secondary
        val primary = this.primary
        // Each branch calls the constructor for its caseIndex with the fields cast back to their
        // original types. Cases 0, 1 and 4 also store value, the scope, in the slot their body
        // reads it from.
        when (caseIndex) {
            0 -> {
                val coroutine = UiActionCoroutine(
                    target as EventChannel?, extra as ActionHandler?,
                    primary as MutableState?, secondary as MutableState?, completion
                )
                coroutine.input = value
                return coroutine
            }
            1 -> {
                val coroutine = UiActionCoroutine(primary as MutationLock?, secondary as Lambda1?, completion)
                coroutine.extra = value
                return coroutine
            }
            2 -> return UiActionCoroutine(
                stored as Context?, input as TextSource?, primary as MutableState?,
                secondary as MutableState?, target as MutableState?, extra as MutableState?, completion
            )
            3 -> return UiActionCoroutine(
                stored as Context?, input as Uri?, target as String?, extra as MessageHost?,
                primary as MutableState?, secondary as MutableState?, completion
            )
            else -> {
                val coroutine = UiActionCoroutine(
                    stored as ObjectRef?, target as RecomposeRunner?, extra as LifecycleHost?,
                    primary as LifecycleCallback?, secondary as View?, completion
                )
                coroutine.input = value
                return coroutine
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val caseIndex = this.caseIndex
        val unit = UnitValue.INSTANCE
        val secondary = this.secondary
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val primary = this.primary
        when (caseIndex) {
            // Case 0 consumes events until hasNext returns false, launching a
            // HandleActionCoroutine for each event without waiting for it.
            0 -> {
                val channel = target as EventChannel
                val label = this.label
                val iterator: EventIterator
                val scope: CoroutineScope
                var hasNext: Any?
                if (label != 0) {
                    if (label != 1) {
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // After resuming, the iterator and scope come from the fields saved before
                    // hasNext suspended, and result holds hasNext's answer.
                    iterator = stored as EventIterator
                    scope = input as CoroutineScope
                    Results.throwOnFailure(result)
                    hasNext = result
                } else {
                    Results.throwOnFailure(result)
                    scope = input as CoroutineScope
                    iterator = channel.iterator()
                    // input and stored are written before every hasNext call, because that call
                    // may suspend and the locals of this frame would be lost.
                    input = scope
                    stored = iterator
                    this.label = 1
                    hasNext = iterator.hasNext(this)
                    if (hasNext === suspended) {
                        return suspended
                    }
                }
                do {
                    if (!(hasNext as Boolean)) {
                        return unit
                    }
                    val next = iterator.next()
                    var latest = channel.tryReceive()
                    // A FailedResult from tryReceive counts as no value. For example, if the
                    // channel holds A then B, next is A and tryReceive gives B, so B is handled
                    // and A is dropped.
                    if (latest is FailedResult) {
                        latest = null
                    }
                    // Se usa el valor más reciente del canal si lo hay.
                    val item = latest ?: next
                    val handler = extra as ActionHandler
                    val firstState = primary as MutableState
                    val secondState = secondary as MutableState
                    // The handler runs in its own coroutine launched in scope, so the loop moves
                    // on to the next hasNext without waiting for it to finish.
                    CoroutineBuilders.launch(scope, null, HandleActionCoroutine(item, handler, firstState, secondState, null, 1), 3)
                    input = scope
                    stored = iterator
                    this.label = 1
                    hasNext = iterator.hasNext(this)
                } while (hasNext !== suspended)
                return suspended
            }
            // Case 1 registers a MutationEntry for the caller's Job in lock.current and cancels
            // any entry it replaced. It then runs block while holding lock.mutex, and finally
            // clears its own entry and unlocks.
            1 -> {
                var lock = primary as MutationLock
                val label = this.label
                val mutex: SuspendMutex
                val entry: MutationEntry
                var blockResult: Any? = null
                var failure: Throwable? = null
                // label 2 means block suspended and has now resumed. Its value or thrown failure
                // is captured so the shared cleanup below runs in both cases.
                if (label == 2) {
                    lock = input as MutationLock
                    mutex = stored as SuspendMutex
                    entry = extra as MutationEntry
                    try {
                        Results.throwOnFailure(result)
                        blockResult = result
                    } catch (t: Throwable) {
                        failure = t
                    }
                } else {
                    val block: Lambda1
                    if (label == 0) {
                        Results.throwOnFailure(result)
                        val job = (extra as CoroutineScope).coroutineContext.get(ContextKeys.JOB)
                        entry = MutationEntry(job as Job)
                        val current = lock.current
                        // Se registra la nueva mutación y se cancela la anterior.
                        acquire@ while (true) {
                            val previous = current.get() as MutationEntry?
                            if (previous != null) {
                                val priority = MutatePriority.Default
                                if (priority.compareTo(priority) < 0) {
                                    throw CancellationException("Current mutation had a higher priority")
                                }
                            }
                            do {
                                // The new entry is installed only if the slot still holds
                                // previous. On success, the displaced entry's job is cancelled. If
                                // the slot changed meanwhile, the outer loop reads it again.
                                if (current.compareAndSet(previous, entry)) {
                                    if (previous != null) {
                                        previous.job.cancel(InterruptionException("Mutation interrupted", 1))
                                    }
                                    break@acquire
                                }
                            } while (current.get() === previous)
                        }
                        // The fields are saved and label is set to 1 before mutex.lock, which may
                        // suspend; the label 1 branch restores them from the same fields.
                        mutex = lock.mutex
                        block = secondary as Lambda1
                        extra = entry
                        stored = mutex
                        input = block
                        target = lock
                        this.label = 1
                        if (mutex.lock(this) === suspended) {
                            return suspended
                        }
                    } else {
                        if (label != 1) {
                            Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        lock = target as MutationLock
                        block = input as Lambda1
                        mutex = stored as SuspendMutex
                        entry = extra as MutationEntry
                        Results.throwOnFailure(result)
                    }
                    // Before block runs, lock moves to input and target is cleared, which is what
                    // the label 2 branch reads back.
                    try {
                        extra = entry
                        stored = mutex
                        input = lock
                        target = null
                        this.label = 2
                        blockResult = block.invoke(this)
                    } catch (t: Throwable) {
                        failure = t
                    }
                    // Returning here leaves the mutex held; it is released once block resumes this
                    // continuation at label 2.
                    if (failure == null && blockResult === suspended) {
                        return suspended
                    }
                }
                if (failure != null) {
                    try {
                        val current = lock.current
                        // Clears current only while it still holds this entry. The loop stops once
                        // compareAndSet succeeds or another mutation has replaced the entry, so a
                        // newer mutation is left in place.
                        while (!current.compareAndSet(entry, null) && current.get() === entry) {}
                        throw failure
                    } catch (t: Throwable) {
                        // The mutex is unlocked before the failure propagates, so an error in
                        // block or in the clearing loop does not leave it held.
                        mutex.unlock(null)
                        throw t
                    }
                }
                try {
                    val current = lock.current
                    while (!current.compareAndSet(entry, null) && current.get() === entry) {}
                } catch (t: Throwable) {
                    mutex.unlock(null)
                    throw t
                }
                // On success, the block's result becomes the result of this body.
                mutex.unlock(null)
                return blockResult
            }
            // Case 2 runs ReadTextCoroutine on IoDispatcher through withContext and uses its
            // result as a String. It then puts that text into the editor held by editorState,
            // moves the selection to the start, focuses the editor and resets three states.
            2 -> {
                val editorState = primary as MutableState
                val label = this.label
                val text: Any?
                if (label != 0) {
                    if (label != 1) {
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    Results.throwOnFailure(result)
                    text = result
                } else {
                    Results.throwOnFailure(result)
                    val defaultDispatcher = Dispatchers.DEFAULT
                    val io = IoDispatcher.INSTANCE
                    val context = stored as Context
                    val source = input as TextSource
                    val reader = ReadTextCoroutine(context, source, null, 2)
                    // label is set before withContext, so a suspended read resumes at label 1 with
                    // the text in result.
                    this.label = 1
                    text = CoroutineBuilders.withContext(io, reader, this)
                    if (text === suspended) {
                        return suspended
                    }
                }
                val content = text as String
                val baseUri = EditorScreen.uri
                // editorState is read again before each call, and each step is skipped when it
                // holds null.
                val editor = editorState.value as CodeEditor?
                if (editor != null) {
                    editor.setText(content)
                }
                val editor1 = editorState.value as CodeEditor?
                if (editor1 != null) {
                    editor1.selectRange(0, 0)
                }
                val editor2: View? = editorState.value as CodeEditor?
                if (editor2 != null) {
                    editor2.requestFocus()
                }
                (secondary as MutableState).value = null
                (target as MutableState).value = null
                // The state resets run even when editorState holds no editor, so the states are
                // reset whether or not the text was shown.
                EditorScreen.setFlag(extra as MutableState, false)
                return unit
            }
            // Case 3 saves content to uri with SaveDocumentCoroutine on IoDispatcher, records uri
            // and its display name in the states, then shows a message through host. It has two
            // suspension points, labels 1 and 2.
            3 -> {
                val nameState = secondary as MutableState
                val uri = input as Uri
                val context = stored as Context
                val label = this.label
                val saved: Any?
                if (label != 0) {
                    if (label != 1) {
                        // label 2 is the resume after MessageHost.show; nothing follows it, so
                        // only a failure is rethrown.
                        if (label == 2) {
                            Results.throwOnFailure(result)
                            return unit
                        }
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    Results.throwOnFailure(result)
                    saved = result
                } else {
                    Results.throwOnFailure(result)
                    val items = DocumentFiles.items
                    val content = target as String?
                    this.label = 1
                    val defaultDispatcher = Dispatchers.DEFAULT
                    // The Boolean returned by the save decides which message is shown below.
                    saved = CoroutineBuilders.withContext(IoDispatcher.INSTANCE, SaveDocumentCoroutine(content, context, uri, null), this)
                    if (saved === suspended) {
                        return suspended
                    }
                }
                val success = saved as Boolean
                val uriState = primary as MutableState
                val baseUri = EditorScreen.uri
                // uriState and nameState are updated whether or not the save succeeded.
                uriState.value = uri
                val name = DocumentFiles.displayName(context, uri)
                // Falls back to the fixed name when displayName returns null.
                nameState.value = name ?: "dokument.tex"
                val host = extra as MessageHost
                // getString uses the first resource id when the save succeeded and the second
                // otherwise, formatted with the current name. For example, a failed save of
                // notes.tex uses the second id with notes.tex.
                val message = context.getString(if (success) 2131362036 else 2131362035, nameState.value as String?)
                this.label = 2
                if (MessageHost.show(host, message, this) !== suspended) {
                    return unit
                }
                return suspended
            }
            else -> {
                // The last case optionally keeps a DurationScale's factor updated from
                // AnimationScales.scaleState while a RecomposeLoopCoroutine runs on
                // runner.effectContext. After the loop completes or fails, it cancels that job and
                // removes observer from owner's lifecycle.
                val observer = primary as LifecycleCallback
                val owner = extra as LifecycleHost
                val label = this.label
                var scaleJob: Job?
                var failure: Throwable? = null
                if (label == 0) {
                    Results.throwOnFailure(result)
                    val scope = input as CoroutineScope
                    scaleJob = null
                    var outcome: Any? = null
                    try {
                        // holder's element may be null, in which case no scale job is launched and
                        // scaleJob stays null.
                        val scale = (stored as ObjectRef).element as DurationScale?
                        if (scale != null) {
                            val scaleState = AnimationScales.scaleState((secondary as View).context.applicationContext)
                            val factor = (scaleState.value as Number).toFloat()
                            // The factor is set once synchronously, so it is already current
                            // before the launched job starts.
                            scale.factor.setFloat(factor)
                            scaleJob = CoroutineBuilders.launch(scope, null, SharedLambdaCoroutine(scaleState, scale, null, 28), 3)
                        } else {
                            scaleJob = null
                        }
                        val runner = target as RecomposeRunner
                        // The scale job is saved in input before withContext, so the label 1
                        // branch can cancel it after resuming.
                        input = scaleJob
                        this.label = 1
                        val runBlock = RunRecomposeCoroutine(runner, null)
                        val callerContext = _context!!
                        // The frame clock comes from this coroutine's own context and is passed
                        // into the loop.
                        val clock = FrameClocks.from(callerContext)
                        outcome = CoroutineBuilders.withContext(runner.effectContext, RecomposeLoopCoroutine(runner, runBlock, clock, null), this)
                    } catch (t: Throwable) {
                        failure = t
                    }
                    if (failure == null) {
                        // A non-suspended result is replaced by unit and execution falls through
                        // to cleanup. Only COROUTINE_SUSPENDED returns early, which leaves cleanup
                        // to the label 1 resume.
                        if (outcome !== suspended) {
                            outcome = unit
                        }
                        if ((if (outcome !== suspended) unit else outcome) === suspended) {
                            return suspended
                        }
                    }
                } else {
                    if (label != 1) {
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A failure delivered on resume is kept in failure, so cleanup runs before it
                    // is rethrown.
                    scaleJob = input as Job?
                    try {
                        Results.throwOnFailure(result)
                    } catch (t: Throwable) {
                        failure = t
                    }
                }
                // Siempre se cancela el trabajo de escala y se quita el observador.
                if (scaleJob != null) {
                    scaleJob.cancel(null)
                }
                owner.lifecycle.removeObserver(observer)
                if (failure != null) {
                    throw failure
                }
                return unit
            }
        }
    }
}
