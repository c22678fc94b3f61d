/*
 * Shows one message through MessageHost.show, packaged as a restartable two-argument suspend
 * lambda. invoke casts its arguments, asks create for a fresh copy carrying the same host, message
 * and caseIndex, and runs invokeSuspend on that copy with a unit result. invokeSuspend uses label
 * as its resume point, and both caseIndex values run identical steps.
 */
package unnamed

/**
 * Corrutina que muestra [message] en [host]; [caseIndex] distingue sus dos usos.
 */
class SaveFileCoroutine(
    val host: MessageHost?,
    val message: String?,
    completion: Continuation?,
    val caseIndex: Int
) : ContinuationImpl(2, completion), Lambda2 {
    /**
     * Resume point: 0 before show is called and 1 once show has started; any other value reaches
     * the illegal-state branch.
     */
    var label = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val caseIndex = this.caseIndex
        val unit = UnitValue.INSTANCE
        val scope = p1 as CoroutineScope?
        val completion = p2 as Continuation
        return when (caseIndex) {
            // A new instance is built on every call, so label starts at 0 and this instance's
            // label is not reused across invocations.
            0 -> (create(completion, scope) as SaveFileCoroutine).invokeSuspend(unit)
            else -> (create(completion, scope) as SaveFileCoroutine).invokeSuspend(unit)
        }
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        val caseIndex = this.caseIndex
        val message = this.message
        val host = this.host
        return when (caseIndex) {
            0 -> SaveFileCoroutine(host, message, completion, 0)
            else -> SaveFileCoroutine(host, message, completion, 1)
        }
    }

    /**
     * The first run (label 0) rethrows any failure passed in and then calls show; the resumed run
     * (label 1) only rethrows a failure and returns unit.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val caseIndex = this.caseIndex
        var outcome: Any? = UnitValue.INSTANCE
        val message = this.message
        val host = this.host
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (caseIndex) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        Results.throwOnFailure(result)
                    } else {
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        // If Checks.illegalState returns instead of throwing, null is handed back
                        // as the result.
                        outcome = null
                    }
                } else {
                    Results.throwOnFailure(result)
                    // label is set to 1 before show is called, so a suspended show that later
                    // resumes this continuation lands in the label 1 branch instead of showing the
                    // message again.
                    this.label = 1
                    if (MessageHost.show(host, message, this) === suspended) {
                        // Only a suspended show changes the result; otherwise unit is returned
                        // straight away.
                        outcome = suspended
                    }
                }
                return outcome
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        Results.throwOnFailure(result)
                    } else {
                        Checks.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Results.throwOnFailure(result)
                    this.label = 1
                    if (MessageHost.show(host, message, this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
        }
    }
}
