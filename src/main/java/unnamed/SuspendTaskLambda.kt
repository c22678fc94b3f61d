/*
 * Runs a captured SuspendTask once as a coroutine body and passes its suspension through to the
 * caller. invoke makes a fresh copy through create and runs invokeSuspend on it with the unit
 * marker. Both kinds run the same code. invokeSuspend calls execute at label 0 and checks for
 * failure at label 1, then returns unit.
 */
package unnamed

// Merged suspend lambda: every kind runs the captured task once.
class SuspendTaskLambda(task: SuspendTask, completion: CoroutineContinuation?, kind: Int) :
    CoroutineLambda(2, completion), TwoArgFunction {
    /**
     * 0 before execute is called and 1 afterwards. Other values take the illegal-state path.
     */
    var label: Int = 0
    val kind: Int = kind
    val task: SuspendTask = task

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = this.kind
        val unit = UnitMarker.INSTANCE
        val scope = p1 as CoroutineScopeHandle
        val continuation = p2 as CoroutineContinuation
        when (kind) {
            0 -> return (create(continuation, scope) as SuspendTaskLambda).invokeSuspend(unit)
            else -> return (create(continuation, scope) as SuspendTaskLambda).invokeSuspend(unit)
        }
    }

    override fun create(completion: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val task = this.task
        when (kind) {
            // Each run gets its own instance and label. Any kind other than 0 becomes 1.
            0 -> return SuspendTaskLambda(task, completion, 0)
            else -> return SuspendTaskLambda(task, completion, 1)
        }
    }

    override fun invokeSuspend(o: Any?): Any? {
        val kind = this.kind
        var result: Any? = UnitMarker.INSTANCE
        val task = this.task
        val suspended = SuspendState.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        ResultSupport.throwOnFailure(o)
                    } else {
                        // On this path, the method goes on to return null instead of unit.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        result = null
                    }
                } else {
                    ResultSupport.throwOnFailure(o)
                    // The label is set before execute so that, if it suspends, the resume goes to
                    // the label 1 branch.
                    this.label = 1
                    // If execute finishes without suspending, its result is dropped and unit is
                    // returned.
                    if (task.execute(this) === suspended) {
                        result = suspended
                    }
                }
                return result
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        ResultSupport.throwOnFailure(o)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        result = null
                    }
                } else {
                    ResultSupport.throwOnFailure(o)
                    this.label = 1
                    // Same steps as kind 0. Only the suspended marker from execute is passed up,
                    // and any other result gives unit.
                    if (task.execute(this) === suspended) {
                        result = suspended
                    }
                }
                return result
            }
        }
    }
}
