/*
 * Runs one of four suspend tasks chosen by kind, with first and second holding objects specific to
 * that kind. Kinds 0 and 1 collect flows built from a DragAnchorState into a DragBlock, and kind 1
 * then snaps the state to its nearest anchor. Kind 2 shows a text toolbar from a View, waits until
 * its menu completes and then hides it. Kind 3 publishes a pending request on a host and waits for
 * its completion. Kinds 2 and 3 catch failures from the wait so their cleanup runs before the
 * failure is rethrown.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.View

class ViewActionCoroutine(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    completion: CoroutineContinuation?,
    @JvmField val kind: Int
) : SuspendLambdaBase(1, completion), StateHolder {
    @JvmField var label: Int = 0

    /**
     * Each call starts a new instance with casts matching the kind, so a wrong type in first or
     * second fails here.
     */
    override fun invoke(o: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        val second = this.second
        val first = this.first
        val completion = o as CoroutineContinuation
        return when (kind) {
            0 -> ViewActionCoroutine(first as DragAnchorState, second as DragBlock, completion, 0).invokeSuspend(unit)
            1 -> ViewActionCoroutine(first as DragAnchorState, second as DragBlock, completion, 1).invokeSuspend(unit)
            2 -> ViewActionCoroutine(first as TextToolbarHost, second as ToolbarRequest, completion, 2).invokeSuspend(unit)
            else -> ViewActionCoroutine(first as RequestHost, second as PendingRequest, completion, 3).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        val first = this.first
        val second = this.second
        val unit = UnitValue.INSTANCE
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val anchorState = first as DragAnchorState
                    val provider = AnchorValueProvider(anchorState, 3)
                    val block = AnchorCollectLambda(second as DragBlock, anchorState, null, 1)
                    this.label = 1
                    // Label 1 is set before collectLatestOf so that a resume goes straight to the
                    // return.
                    if (FlowHelpers.collectLatestOf(provider, block, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            1 -> {
                val anchorState = first as DragAnchorState
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultUtils.throwOnFailure(result)
                } else {
                    ResultUtils.throwOnFailure(result)
                    val provider = AnchorFlowProvider(anchorState, 2)
                    val block = AnchorCollectLambda(second as DragBlock, anchorState, null, 2)
                    this.label = 1
                    if (StateHelpers.collectFrom(provider, block, this) === suspended) {
                        return suspended
                    }
                }
                // Runs after collection ends. The offset snaps only when it is within 0.5 of the
                // closest anchor's position and confirmChange accepts that anchor; for example,
                // offset 99.7 against an anchor at 100 differs by 0.3 and settles, while 99.4 does
                // not.
                val anchors = anchorState.anchors()
                val offset = anchorState.offsetState
                val closest = anchors.closestAnchor(offset.readFloat())
                if (closest != null) {
                    val position = anchorState.anchors().positionOf(closest)
                    if (Math.abs(offset.readFloat() - position) < 0.5f && anchorState.confirmChange.invoke(closest) as Boolean) {
                        anchorState.currentValue.setValue(closest)
                        anchorState.updateSettledValue(closest)
                    }
                }
                return unit
            }
            2 -> {
                val host = first as TextToolbarHost
                val session = host.session
                val view: View = host.view
                val label = this.label
                var failure: Throwable? = null
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultUtils.throwOnFailure(result)
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    val completion = MenuCompletion()
                    val request = second as ToolbarRequest
                    var callback = ToolbarCallback(completion, ToolbarAction(host, request, 0), ToolbarAction(host, request, 1), view)
                    val decorator = host.callbackDecorator
                    // A decorator may replace the callback; a null return keeps the original.
                    if (decorator != null) {
                        val decorated = decorator.invoke(callback) as ToolbarCallback?
                        if (decorated != null) {
                            callback = decorated
                        }
                    }
                    val handler: Handler? = view.handler
                    // Off the view's handler thread, the show is posted instead of run. Each call
                    // posts its own runnable, kept on the host so the cleanup can drop it.
                    if (Looper.myLooper() !== handler?.looper) {
                        val show = ShowToolbarRunnable(host, callback, completion, 0)
                        host.showRunnable = show
                        view.post(show)
                    } else {
                        // On the handler thread the action mode starts directly; if
                        // startActionMode returns null, the coroutine returns unit at once without
                        // waiting.
                        val mode: ActionMode = view.startActionMode(ActionModeCallback(callback), 1) ?: return unit
                        host.actionMode = mode
                    }
                    try {
                        this.label = 1
                        val deferred = completion.deferred
                        // The wait ends when the menu completion's deferred completes; label 1
                        // sends a resume to the cleanup below.
                        if (AwaitableJob.await(deferred, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Cleanup for both success and failure: the session is reset, then the toolbar is
                // hidden either by posting or directly, depending on the calling thread.
                session.reset()
                val handler: Handler? = view.handler
                if (Looper.myLooper() !== handler?.looper) {
                    // The hide runnable is created once and kept on the host, so later calls post
                    // the same object.
                    var hide: Runnable? = host.hideRunnable
                    if (hide == null) {
                        hide = ToolbarTask(2, host)
                        host.hideRunnable = hide
                    }
                    view.post(hide)
                } else {
                    val mode: ActionMode? = host.actionMode
                    if (mode != null) {
                        mode.finish()
                    }
                }
                val show = host.showRunnable
                // A show runnable that has not run yet is removed, so the toolbar does not appear
                // after cleanup.
                if (show != null) {
                    view.removeCallbacks(show)
                }
                host.actionMode = null
                if (failure != null) {
                    throw failure
                }
                return unit
            }
            else -> {
                val request = second as PendingRequest
                val active = (first as RequestHost).activeRequest
                val label = this.label
                var failure: Throwable? = null
                if (label != 0) {
                    if (label != 1) {
                        ErrorUtils.fail("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultUtils.throwOnFailure(result)
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    ResultUtils.throwOnFailure(result)
                    try {
                        // The request stays the host's active request until its completion
                        // finishes or fails.
                        active.setValue(request)
                        this.label = 1
                        val completion = request.completion
                        if (AwaitableJob.await(completion, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Cleared after the wait succeeds or fails, before any failure is rethrown.
                active.setValue(null)
                if (failure != null) {
                    throw failure
                }
                return unit
            }
        }
    }
}
