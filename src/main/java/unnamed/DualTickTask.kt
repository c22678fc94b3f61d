/*
 * Wraps one suspending call on host.controller as a two-state continuation. Kind 0 awaits
 * controller.primary.run and any other kind awaits controller.secondary.execute. invoke builds a
 * fresh copy through create and starts it with invokeSuspend. label records whether the call has
 * already been issued, so a resume continues after the call instead of repeating it.
 */
package unnamed

class DualTickTask(@JvmField val host: TickHost, completion: Continuation<Any?>?, @JvmField val kind: Int) :
    IndexedContinuation(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        val host = this.host
        var outcome: Any? = null
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val done = Unit
        when (kind) {
            0 -> {
                if (label != 0) {
                    if (label != 1) {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val controller = host.controller
                    // label is set before the call, so that if the call suspends, the resume
                    // re-enters at label 1 instead of issuing the call a second time.
                    label = 1
                    val ticked = controller.primary.run(this)
                    // This evaluates to suspended only when ticked is suspended. Any other value
                    // returned by run is dropped, and the task finishes with Unit.
                    if ((if (ticked !== suspended) done else ticked) === suspended) {
                        return suspended
                    }
                }
                outcome = done
                return outcome
            }
            else -> {
                if (label != 0) {
                    if (label != 1) {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val controller = host.controller
                    label = 1
                    val ticked = controller.secondary.execute(this)
                    if ((if (ticked !== suspended) done else ticked) === suspended) {
                        return suspended
                    }
                }
                outcome = done
                return outcome
            }
        }
    }

    /**
     * k is ignored. The copy shares host and kind with this instance but starts at label 0, with c
     * as its completion.
     */
    override fun create(c: Continuation<Any?>, k: Any?): Continuation<Any?> {
        return when (kind) {
            0 -> DualTickTask(host, c, 0)
            else -> DualTickTask(host, c, 1)
        }
    }

    override fun invoke(z: Any?, k: Any?): Any? {
        val done = Unit
        // The cast only checks that z is a CoroutineScope. The scope is handed to create, which
        // does not use it.
        val scope = z as CoroutineScope
        val c = k as Continuation<Any?>
        return when (kind) {
            0 -> (create(c, scope) as DualTickTask).invokeSuspend(done)
            else -> (create(c, scope) as DualTickTask).invokeSuspend(done)
        }
    }
}
