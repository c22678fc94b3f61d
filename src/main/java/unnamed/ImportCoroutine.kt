/*
 * Holds two suspend jobs for an editor screen, selected by kind. Kind 0 handles a click on a
 * rendered page: it reuses or starts a background load of sync data from the file in
 * fileNameState, waits for it, finds the source box under the click, and then either shows a
 * message or switches to the editor at that line. Kind 1 imports a picked file: it reads the
 * file's text on a background dispatcher, puts it into the editor, updates several states, closes
 * the drawer and finally shows a message naming the file. Several fields hold different types
 * depending on kind, so each branch casts them back.
 */
package unnamed

import android.content.Context
import android.net.Uri
import java.io.File

class ImportCoroutine : SuspendLambdaBase, Invokable2 {
    @JvmField var label: Int = 0
    @JvmField val kind: Int
    @JvmField val context: Context
    /**
     * In kind 0 this holds the DeferredResult being awaited across the suspension; in kind 1 it
     * holds the PickedFile.
     */
    @JvmField var resultStateRef: Any? = null
    /**
     * In kind 0 this is the value passed to create and is cleared before suspending; in kind 1 it
     * holds the DrawerController to close.
     */
    @JvmField var messenger: Any? = null
    @JvmField val coordinator: CompileState
    /**
     * Kind 0 caches a DeferredResult here, while kind 1 reads an EditorHandle from it.
     */
    @JvmField val resultState: ValueState
    @JvmField val fileNameState: ValueState
    @JvmField val modeState: ValueState
    @JvmField val valueState: ValueState
    /**
     * A ClickQuery for kind 0, and a ValueState that receives a Boolean for kind 1.
     */
    @JvmField val source: Any?
    @JvmField val extra: Any?

    constructor(
        query: ClickQuery,
        context: Context,
        resultState: ValueState,
        scope: TaskScope,
        fileNameState: ValueState,
        coordinator: CompileState,
        modeState: ValueState,
        valueState: ValueState,
        completion: CoroutineContinuation?
    ) : super(2, completion) {
        // Click handling: source keeps the query, and extra keeps the scope used for launching the
        // load and messages.
        kind = 0
        source = query
        this.context = context
        this.resultState = resultState
        extra = scope
        this.fileNameState = fileNameState
        this.coordinator = coordinator
        this.modeState = modeState
        this.valueState = valueState
    }

    constructor(
        context: Context,
        file: PickedFile,
        drawer: DrawerController,
        coordinator: CompileState,
        resultState: ValueState,
        fileNameState: ValueState,
        modeState: ValueState,
        valueState: ValueState,
        sourceState: ValueState,
        extraState: ValueState,
        completion: CoroutineContinuation?
    ) : super(2, completion) {
        // Import: the picked file and the drawer go into the two mutable shared fields, and the
        // two extra states go into source and extra.
        kind = 1
        this.context = context
        resultStateRef = file
        messenger = drawer
        this.coordinator = coordinator
        this.resultState = resultState
        this.fileNameState = fileNameState
        this.modeState = modeState
        this.valueState = valueState
        source = sourceState
        extra = extraState
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        val scope = o as TaskScope
        val completion = o1 as CoroutineContinuation
        return when (kind) {
            0 -> (create(completion, scope) as ImportCoroutine).invokeSuspend(unit)
            else -> (create(completion, scope) as ImportCoroutine).invokeSuspend(unit)
        }
    }

    /**
     * Copies the shared fields into a new instance through the matching constructor; only kind 0
     * keeps value, storing it as the new messenger.
     */
    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val extra = this.extra
        val source = this.source
        when (kind) {
            0 -> {
                val query = source as ClickQuery
                val scope = extra as TaskScope
                val modeState = this.modeState
                val currentValueState = this.valueState
                val continuation = ImportCoroutine(query, context, resultState, scope, fileNameState, coordinator, modeState, currentValueState, completion)
                continuation.messenger = value
                return continuation
            }
            else -> {
                val file = resultStateRef as PickedFile
                val drawer = messenger as DrawerController
                val sourceState = source as ValueState
                val extraState = extra as ValueState
                return ImportCoroutine(context, file, drawer, coordinator, resultState, fileNameState, this.modeState, valueState, sourceState, extraState, completion)
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        val coordinator = this.coordinator
        val extra = this.extra
        val valueState: ReadableState = this.valueState
        val source = this.source
        val modeState = this.modeState
        val fileNameState = this.fileNameState
        val resultState = this.resultState
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        val context = this.context
        when (kind) {
            0 -> {
                val scope = extra as TaskScope
                val receiver = this.messenger as TaskScope?
                val label = this.label
                val pending: DeferredResult
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    pending = this.resultStateRef as DeferredResult
                    ResultUtils.throwOnFailure(result)
                    loaded = result
                } else {
                    ResultUtils.throwOnFailure(result)
                    val uri: Uri = UiUtils.defaultUri
                    // A deferred already in resultState is reused, so repeated clicks share one
                    // load; a new load starts only when the cache is null.
                    var current = resultState.value as DeferredResult?
                    if (current == null) {
                        val file = fileNameState.value as File
                        val dispatcher = Dispatching.defaultDispatcher
                        val background = BackgroundDispatcher.INSTANCE
                        val task = FileTask(file, null, 3)
                        val taskContext = ContextUtils.combine(scope, background)
                        // The load runs in the scope combined with the background dispatcher. It
                        // is stored in resultState before the await, so clicks arriving meanwhile
                        // wait on the same task.
                        val deferred = DeferredTask(taskContext, true)
                        deferred.start(StartMode.DEFAULT, deferred, task)
                        resultState.setValue(deferred)
                        current = deferred
                    }
                    pending = current
                    // messenger is cleared while suspended; the deferred is kept in resultStateRef
                    // so the resumed branch can compare it against the cache.
                    this.messenger = null
                    this.resultStateRef = pending
                    this.label = 1
                    loaded = pending.await(this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val syncData = loaded as SyncData?
                val uri: Uri = UiUtils.defaultUri
                // If resultState now holds a different deferred, or was cleared, this result is
                // stale and the click is dropped without any message.
                if (resultState.value as DeferredResult? === pending) {
                    if (syncData == null) {
                        // A null load is removed from the cache so that a later click starts a
                        // fresh load.
                        resultState.setValue(null)
                    }
                    val location: SourceLocation?
                    if (syncData != null) {
                        val query = source as ClickQuery
                        val boxes = syncData.boxes
                        // Only boxes inside the clicked page's index range are searched; a page
                        // with no range yields no location.
                        val range = syncData.pageRanges.get(query.page) as IndexRange?
                        if (range == null) {
                            location = null
                        } else {
                            var index = range.start
                            val end = range.end
                            var best: Int
                            if (index <= end) {
                                // smallest box on the page that contains the clicked point
                                var smallest = Float.MAX_VALUE
                                best = -1
                                while (true) {
                                    // A box qualifies when it has positive width and height and
                                    // neither distance from the click is positive, meaning the
                                    // point lies inside it. The smallest area wins and ties keep
                                    // the earlier index; for example, areas 12 at index 4 and 6 at
                                    // index 7 give best 7.
                                    if (boxes.widths[index] > 0.0f && boxes.heights[index] > 0.0f
                                        && !(boxes.horizontalDistance(query.x, index) > 0.0f)
                                        && !(boxes.verticalDistance(query.y, index) > 0.0f)
                                    ) {
                                        val area = boxes.widths[index] * boxes.heights[index]
                                        if (area < smallest) {
                                            smallest = area
                                            best = index
                                        }
                                    }
                                    if (index == end) {
                                        break
                                    }
                                    index++
                                }
                            } else {
                                best = -1
                            }
                            // findBox is tried with true, then with false. A non-negative answer
                            // replaces the loop's choice; otherwise best stays as the loop left
                            // it, possibly -1.
                            var found = syncData.findBox(range, query, best, true)
                            if (found < 0) {
                                found = syncData.findBox(range, query, best, false)
                            }
                            if (found >= 0) {
                                best = found
                            }
                            if (best >= 0) {
                                // The box's file id selects a path from fileNames; a missing path
                                // means no location.
                                val path = syncData.fileNames.get(boxes.fileIds[best]) as String?
                                if (path != null) {
                                    location = SourceLocation(path, boxes.lines[best])
                                } else {
                                    location = null
                                }
                            } else {
                                location = null
                            }
                        }
                    } else {
                        location = null
                    }
                    if (location == null) {
                        val message = context.getString(2131362038)
                        UiUtils.launchMessage(coordinator, scope, message)
                    } else {
                        val path = location.path
                        val names = SourceLocation.supportedNames
                        val fileName = StringHelpers.baseName(path)
                        val dot = StringHelpers.lastIndexOf(fileName, '.')
                        // The extension is cut at the last dot of the base name before checking
                        // supportedNames: a base name a.b.c is tested as a.b, and a name without a
                        // dot is tested whole.
                        if (!names.contains(if (dot != -1) fileName.substring(0, dot) else fileName)) {
                            val message = context.getString(2131362037, StringHelpers.baseName(path))
                            UiUtils.launchMessage(coordinator, scope, message)
                        } else {
                            // For a supported file, the screen switches to the editor, and the
                            // cursor jumps to the box's line only if an editor handle is present.
                            modeState.setValue(ScreenMode.Editor)
                            val editor = valueState.value as EditorHandle?
                            if (editor != null) {
                                EditorActions.goToLine(editor, location.line)
                            }
                        }
                    }
                }
                return unit
            }
            else -> {
                // Kind 1 states: 0 is the start, 1 is resumed with the file text, 2 is resumed
                // after the drawer closed, and 3 is resumed after the message.
                val file = resultStateRef as PickedFile
                val label = this.label
                var contentReady = false
                val content: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            if (label == 3) {
                                ResultUtils.throwOnFailure(result)
                                return unit
                            }
                            ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // After the drawer closed the content is not needed; contentReady stays
                        // false so the editor updates are not repeated.
                        ResultUtils.throwOnFailure(result)
                        content = null
                    } else {
                        ResultUtils.throwOnFailure(result)
                        content = result
                        contentReady = true
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val formats = FileFormats.known
                    val fileUri = file.uri
                    this.label = 1
                    val dispatcher = Dispatching.defaultDispatcher
                    // ReadUriLambda runs with the file's uri on the background dispatcher; its
                    // result is later used as the text, a String or null.
                    content = ContextSwitch.runOn(BackgroundDispatcher.INSTANCE, ReadUriLambda(context, fileUri, null, 1), this)
                    if (content === suspended) {
                        return suspended
                    }
                    contentReady = true
                }
                if (contentReady) {
                    val text = content as String?
                    val uri: Uri = UiUtils.defaultUri
                    val editor = resultState.value as EditorHandle?
                    if (editor != null) {
                        // A missing editor handle only skips setting the text; the other states
                        // are still updated.
                        editor.setText(text)
                    }
                    fileNameState.setValue(file.uri)
                    // In this branch, fileNameState receives the file's uri and modeState receives
                    // its name.
                    modeState.setValue(file.name)
                    val sourceState = source as ValueState
                    val enabled = valueState.value as Boolean
                    // The source state copies valueState's current value, which the cast requires
                    // to be a non-null Boolean.
                    sourceState.setValue(enabled)
                    UiUtils.setActive(extra as ValueState, true)
                    val drawer = messenger as DrawerController
                    // Label 2 is set before closing the drawer, so a resume skips straight to the
                    // final message.
                    this.label = 2
                    if (drawer.close(this) === suspended) {
                        return suspended
                    }
                }
                val message = context.getString(2131362032, file.name)
                // Label 3 makes a resume after the message only check the result and then finish.
                this.label = 3
                if (CompileState.showMessage(coordinator, message, this) !== suspended) {
                    return unit
                }
                return suspended
            }
        }
    }
}
