/*
 * Holds the captured values of one of two suspend bodies in untyped fields. Each constructor sets
 * sharesScope and fills the fields, and invoke casts them back to the types that constructor
 * stored. The first body prepares the session's current value and hands an EventHandler and an
 * IndexedCallback to session.process. The second body resolves a packed range for the text on the
 * resolver's work context and maps both ends through the translator. It writes the result to the
 * receiver only while the receiver still shows the same text and translator.
 */
package unnamed

import kotlinx.coroutines.withContext

// Two coroutine bodies share this class; sharesScope selects the second one.
class DeferredCollector {
    private val state: Any?
    private val flowStep: Any?
    private val flowRunner: Any?
    private val caughtFlowValue: Any?
    private val timeProvider: Any?
    private val sharesScope: Boolean
    private val timeout: Long

    /**
     * Leaves state null; only the second body reads it.
     */
    constructor(
        present: InteractionState,
        inputNode: InputNode,
        autocompleteController: AutocompleteController,
        timeoutMillis: Long,
        mainActivityViewModel: MainActivityViewModel
    ) {
        sharesScope = false
        state = null
        flowStep = present
        flowRunner = inputNode
        caughtFlowValue = autocompleteController
        timeout = timeoutMillis
        timeProvider = mainActivityViewModel
    }

    constructor(
        resolver: BackgroundResolver,
        scope: String,
        timeoutMillis: Long,
        range: OffsetUtils,
        result: CallbackReceiver,
        view: OffsetTranslator
    ) {
        sharesScope = true
        state = resolver
        flowStep = scope
        timeout = timeoutMillis
        flowRunner = range
        caughtFlowValue = result
        timeProvider = view
    }

    suspend fun invoke(scope: Any?) {
        if (!sharesScope) {
            val controller = caughtFlowValue as AutocompleteController
            val inputNode = flowRunner as InputNode
            val session = flowStep as InteractionState
            // The session's current value is set before process runs, so the handler and callback
            // see the prepared state.
            session.current = InputNode.prepare(inputNode, controller, timeout)
            // The scope passed to invoke must be an EventScope here, or the cast throws.
            val handler = EventHandler(inputNode, session, timeProvider as MainActivityViewModel, scope as EventScope)
            val callback = IndexedCallback(inputNode, session, controller, 3)
            session.process(handler, callback)
        } else {
            val data = timeProvider as OffsetTranslator
            val text = flowStep as String
            val result = caughtFlowValue as CallbackReceiver
            val resolver = state as BackgroundResolver
            // The timeout value is tested as a packed range here. Empty text or a collapsed range
            // skips resolution and leaves resolved null.
            val resolved = (if (text.length != 0 && !OffsetUtils.isCollapsed(timeout)) {
                val info = AnimationResult(timeout, null, resolver, text)
                withContext(resolver.workContext) { ContextCall(resolver, info, 6).invoke(this) }
            } else {
                null
            }) as OffsetUtils?
            if (resolved != null) {
                // The value packs two offsets. For example, (5 shl 32) or 9 yields map(5) for the
                // high end and map(9) for the low end.
                val r = resolved.value
                // Map both packed ends (high and low 32 bits) through the translator.
                val s = OffsetMapping.pack(data.map((r shr 32).toInt()), data.map((r and 0xffffffffL).toInt()))
                // The write is skipped when the mapped range equals the stored one. It is also
                // skipped when the receiver's text or translator changed while resolving, so stale
                // results are dropped.
                if (!OffsetUtils.equalsTo(s, flowRunner as OffsetUtils) &&
                    result.snapshot().value.text == text &&
                    data === result.translator
                ) {
                    result.target.set(CallbackReceiver.withRange(result.snapshot().value, s))
                    result.lastRange = OffsetUtils(s)
                }
            }
        }
    }
}
