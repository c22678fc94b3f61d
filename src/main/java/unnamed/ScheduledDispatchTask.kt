/*
 * Puts an ActionBlock built from source and kind onto runner.queue through ActionQueue.enqueue,
 * and on first entry always reports itself as suspended. The task finishes with Unit only when it
 * is resumed at label 1. The three branches differ only in the number given to ActionBlock: 0, 1,
 * or 2 for any kind above 1. invoke builds a fresh copy through create and starts it.
 */
package unnamed

class ScheduledDispatchTask(
    @JvmField val runner: ActionRunner,
    @JvmField val source: ActionGroup,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int
) : IndexedContinuation(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        val source = this.source
        val runner = this.runner
        var outcome: Any? = null
        val done = Unit
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                if (label != 0) {
                    if (label == 1) {
                        Results.throwOnFailure(result)
                        // The resumed value is not passed on; once throwOnFailure has run on it,
                        // the task completes with Unit.
                        outcome = done
                    } else {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    Results.throwOnFailure(result)
                    val queue = runner.queue
                    val block = ActionBlock(source, 0)
                    // label is set before enqueueing, so that a resume from the queued work lands
                    // in the label 1 branch and does not enqueue a second block.
                    label = 1
                    // The return value of enqueue is ignored. This branch returns suspended even
                    // if the block has already run, so the task finishes only when this
                    // continuation is resumed.
                    ActionQueue.enqueue(queue, block, this)
                    outcome = suspended
                }
                return outcome
            }
            1 -> {
                if (label != 0) {
                    if (label == 1) {
                        Results.throwOnFailure(result)
                        outcome = done
                    } else {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    Results.throwOnFailure(result)
                    val queue = runner.queue
                    val block = ActionBlock(source, 1)
                    label = 1
                    ActionQueue.enqueue(queue, block, this)
                    outcome = suspended
                }
                return outcome
            }
            else -> {
                if (label != 0) {
                    if (label == 1) {
                        Results.throwOnFailure(result)
                        outcome = done
                    } else {
                        Errors.fail("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    Results.throwOnFailure(result)
                    val queue = runner.queue
                    val block = ActionBlock(source, 2)
                    label = 1
                    ActionQueue.enqueue(queue, block, this)
                    outcome = suspended
                }
                return outcome
            }
        }
    }

    /**
     * k is unused. Each copy keeps runner and source, starts at label 0, and maps any kind above 1
     * to 2.
     */
    override fun create(c: Continuation<Any?>, k: Any?): Continuation<Any?> {
        return when (kind) {
            0 -> ScheduledDispatchTask(runner, source, c, 0)
            1 -> ScheduledDispatchTask(runner, source, c, 1)
            else -> ScheduledDispatchTask(runner, source, c, 2)
        }
    }

    override fun invoke(z: Any?, k: Any?): Any? {
        val done = Unit
        // z must be a CoroutineScope. It is only cast and handed to create, which ignores it.
        val scope = z as CoroutineScope
        val c = k as Continuation<Any?>
        return when (kind) {
            0 -> (create(c, scope) as ScheduledDispatchTask).invokeSuspend(done)
            1 -> (create(c, scope) as ScheduledDispatchTask).invokeSuspend(done)
            else -> (create(c, scope) as ScheduledDispatchTask).invokeSuspend(done)
        }
    }
}
