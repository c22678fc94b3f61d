/*
 * Two small coroutine bodies share this class and are chosen by variant. Variant 1 collects the
 * flow's upstream through a LatestCollector built from a new ValueHolder, the coroutine scope held
 * in value, the flow and the downstream collector. Variant 0 calls the flow's transform with the
 * collector and its stored value. Both set label to 1 before the call that may suspend, and a
 * resume with label 1 only checks the result and returns Unit.
 */
package unnamed

class ForwardingInvokeCoroutine : SuspendBlock, BinaryFunction {
    /**
     * 0 means the call has not been made yet, 1 means it is pending; other values are rejected.
     */
    @JvmField var label = 0
    // 0 forwards to the flow's transform, 1 collects the upstream flow
    @JvmField val variant: Int
    @JvmField val flow: LatestTransformingFlow
    @JvmField val collector: ValueCollector
    /**
     * For variant 0 this is the item passed to transform; for variant 1, create sets it to the
     * coroutine scope.
     */
    @JvmField var value: Any? = null

    constructor(flow: LatestTransformingFlow, collector: ValueCollector, completion: Continuation) : super(2, completion) {
        // Built without a value, so this constructor always yields the upstream-collecting
        // variant.
        variant = 1
        this.flow = flow
        this.collector = collector
    }

    constructor(flow: LatestTransformingFlow, collector: ValueCollector, value: Any?, completion: Continuation) : super(2, completion) {
        variant = 0
        this.flow = flow
        this.collector = collector
        this.value = value
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        val coroutineScope = scope as CoroutineScope
        // The scope is handed to create, which is how variant 1 receives the scope it later casts
        // from value.
        return (create(completion as Continuation, coroutineScope) as ForwardingInvokeCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        return when (variant) {
            // Variant 0 keeps its own stored value and ignores create's argument; variant 1 stores
            // that argument as value.
            0 -> ForwardingInvokeCoroutine(flow, collector, this.value, completion)
            else -> {
                val coroutine = ForwardingInvokeCoroutine(flow, collector, completion)
                coroutine.value = value
                coroutine
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        // outcome starts as Unit, so when the inner call does not suspend, Unit is returned rather
        // than the call's result.
        var outcome: Any? = UnitValue.INSTANCE
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        // Any label other than 0 or 1 means the coroutine was resumed without
                        // being started.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val transform = flow.transform
                    val current = value
                    label = 1
                    if (transform.invoke(collector, current, this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            else -> {
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val scope = value as CoroutineScope
                    // Each run creates its own ValueHolder, not shared with other runs of this
                    // coroutine.
                    val holder = ValueHolder()
                    val source = flow
                    val upstream = source.upstream
                    val latestCollector = LatestCollector(holder, scope, source, collector, 0)
                    label = 1
                    if (upstream.collect(latestCollector, this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
        }
    }
}
