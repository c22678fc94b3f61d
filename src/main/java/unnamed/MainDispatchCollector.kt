/*
 * Runs one press gesture inside a pointer await scope. It waits for the first down and consumes
 * it. It then launches a reset block on scope and, unless handler is the no-op one, a press block
 * chained to that job. Then it waits for the pointer to go up: a release is consumed, a final
 * reset block is chained to the same job and the release position goes to flowHolder, while a null
 * up only chains the reset. The fields outerJob, innerJob and flowValue carry locals across
 * suspensions and hold different types depending on label, and create must run first because state
 * 0 reads the AwaitScope from flowValue.
 */
package unnamed

/**
 * Pointer-input block that waits for a press, runs the press handlers through [sink]
 * and passes a pointer position to [flowHolder].
 */
class MainDispatchCollector(
    @JvmField val scope: ScopeHandle,
    @JvmField val handler: Lambda3,
    @JvmField val flowHolder: Lambda1,
    @JvmField val sink: PanelSink,
    completion: ContinuationHandle?
) : RestrictedLambdaBase(completion), Lambda2 {
    /**
     * Saved across suspension: the press job while waiting for up (label 2), or the first down
     * change in states 5 and 6.
     */
    @JvmField
    var outerJob: Any? = null

    /**
     * Saved across suspension: a job in states 3 and 5, or the down change in state 7.
     */
    @JvmField
    var innerJob: Any? = null

    /**
     * Resume point of invokeSuspend: 0 starts, 1 resumes with the first down, 2 with the up
     * change; any value outside 0 to 8 reports an illegal resume.
     */
    @JvmField
    var label = 0

    /**
     * Starts as the AwaitScope set by create; states 0 and 1 write it back before suspending, and
     * states 4, 6 and 8 read a job from it instead.
     */
    @JvmField
    var flowValue: Any? = null

    /**
     * p1 is the await scope and p2 the continuation; a fresh copy is built so each gesture runs
     * with its own label and saved fields.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val awaitScope = p1 as AwaitScope?
        return (create(p2 as ContinuationHandle?, awaitScope) as MainDispatchCollector).invokeSuspend(UnitMarker.INSTANCE)
    }

    override fun create(completion: ContinuationHandle?, value: Any?): ContinuationHandle {
        val lambda = MainDispatchCollector(
            scope,
            handler,
            flowHolder,
            sink,
            completion
        )
        // Stored here so state 0 can read it as the AwaitScope.
        lambda.flowValue = value
        return lambda
    }

    override fun invokeSuspend(result: Any?): Any? {
        val state = label
        var change: PointerChange? = null
        val pass = EventPass.Main
        val scope = this.scope
        val pending = PressResultPending.INSTANCE
        val handler = this.handler
        val flowHolder = this.flowHolder
        val unit = UnitMarker.INSTANCE
        val sink = this.sink
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        val pressJob: JobHandle?
        when (state) {
            0, 1 -> {
                val awaitScope: AwaitScope?
                val down: Any?
                if (state == 0) {
                    ResultUtils.throwOnFailure(result)
                    awaitScope = flowValue as AwaitScope?
                    flowValue = awaitScope
                    label = 1
                    // label is set to 1 before the call so a later resume enters the else branch
                    // with the down change as its result.
                    down = TapHelpers.awaitFirstDown(awaitScope, this, 3)
                    if (down === suspended) {
                        return suspended
                    }
                } else {
                    awaitScope = flowValue as AwaitScope?
                    ResultUtils.throwOnFailure(result)
                    down = result
                }
                val firstDown = down as PointerChange
                // Consumed so the down is marked handled before the blocks run.
                firstDown.consume()
                // The reset block is launched first; the press block, when there is one, is passed
                // this job through launchAfter instead of being launched directly.
                val job = Launcher.launch(scope, null, ResetPressBlock(sink, null, 1), 1)
                if (handler !== TapHelpers.NO_OP_HANDLER) {
                    TapHelpers.launchAfter(scope, job, PressBlock(handler, sink, firstDown, null, 1))
                }
                // Saved before suspending because locals are lost when waitForUp suspends; state 2
                // reads the job back from outerJob.
                flowValue = awaitScope
                outerJob = job
                label = 2
                val up = TapHelpers.waitForUp(awaitScope, pass, this)
                if (up === suspended) {
                    return suspended
                }
                // Falls through to the shared tail below with the job and the up change, the same
                // as a resume in state 2.
                pressJob = job
                change = up as PointerChange?
            }
            2 -> {
                pressJob = outerJob as JobHandle?
                ResultUtils.throwOnFailure(result)
                change = result as PointerChange?
            }
            3 -> {
                pressJob = innerJob as JobHandle?
                ResultUtils.throwOnFailure(result)
                val outcome = result as PressResult?
                if (Equality.areEqual(outcome, pending)) {
                    throw NullPointerException()
                }
                if (!(outcome is PressResultReleased || outcome is PressResultCanceled)) {
                    ErrorHelper.noWhenBranchMatched()
                    return null
                }
            }
            4 -> {
                val job = flowValue as JobHandle?
                ResultUtils.throwOnFailure(result)
                TapHelpers.launchAfter(scope, job, ResetBlock(sink, null, 2))
                return unit
            }
            5, 6, 7 -> {
                val down: PointerChange
                val job: JobHandle?
                var released: PointerChange? = null
                if (state == 5) {
                    val previousJob = innerJob as JobHandle?
                    down = outerJob as PointerChange
                    val awaitScope = flowValue as AwaitScope?
                    ResultUtils.throwOnFailure(result)
                    // A null second down only reports the first down's position, and nothing else
                    // runs.
                    val secondDown = result as PointerChange?
                    if (secondDown == null) {
                        flowHolder.invoke(PackedOffset(down.position))
                        return unit
                    }
                    // A new job is launched with the previous one passed into IndexedBlock, and
                    // the second press block is chained to it like the first.
                    val launched = Launcher.launch(scope, null, IndexedBlock(previousJob, sink, null, 24), 1)
                    if (handler !== TapHelpers.NO_OP_HANDLER) {
                        TapHelpers.launchAfter(scope, launched, PressBlock(handler, sink, secondDown, null, 2))
                    }
                    flowValue = launched
                    outerJob = down
                    innerJob = null
                    label = 6
                    val up = TapHelpers.waitForUp(awaitScope, pass, this)
                    if (up === suspended) {
                        return suspended
                    }
                    job = launched
                    released = up as PointerChange?
                } else if (state == 6) {
                    down = outerJob as PointerChange
                    job = flowValue as JobHandle?
                    ResultUtils.throwOnFailure(result)
                    released = result as PointerChange?
                } else {
                    down = innerJob as PointerChange
                    job = outerJob as JobHandle?
                    ResultUtils.throwOnFailure(result)
                    val outcome = result as PressResult?
                    if (Equality.areEqual(outcome, pending)) {
                        throw NullPointerException()
                    }
                    if (outcome !is PressResultReleased && outcome !is PressResultCanceled) {
                        ErrorHelper.noWhenBranchMatched()
                        return null
                    }
                }
                if (released != null) {
                    released.consume()
                    TapHelpers.launchAfter(scope, job, ResetBlock(sink, null, 5))
                    throw NullPointerException()
                }
                // A null release leads here: a reset block is chained to the job and the first
                // down's position goes to flowHolder.
                TapHelpers.launchAfter(scope, job, ResetBlock(sink, null, 6))
                flowHolder.invoke(PackedOffset(down.position))
                return unit
            }
            8 -> {
                val job = flowValue as JobHandle?
                ResultUtils.throwOnFailure(result)
                TapHelpers.launchAfter(scope, job, ResetBlock(sink, null, 7))
                return unit
            }
            else -> {
                // Any label not handled above means the body was resumed without a valid state.
                ErrorHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // A null change means waitForUp returned no up, so only reset block 3 is chained;
        // otherwise the up is consumed and reset block 4 is chained. Example: an up at position p
        // is consumed and flowHolder receives PackedOffset(p).
        if (change == null) {
            TapHelpers.launchAfter(scope, pressJob, ResetBlock(sink, null, 3))
        } else {
            change.consume()
            TapHelpers.launchAfter(scope, pressJob, ResetBlock(sink, null, 4))
        }
        if (change != null) {
            flowHolder.invoke(PackedOffset(change.position))
        }
        return unit
    }
}
