/*
 * Runs every stored handler in index order through runHandler, giving each one a lambda that
 * returns the same collector.
 */
package unnamed

class HandlerListRunner {
    val handlers = ObjectVector(arrayOfNulls<HandlerNode>(16))

    suspend fun invokeAll(collector: ResultCollector) {
        val content = handlers.content
        val size = handlers.size
        for (i in 0 until size) {
            val handler = content[i] as HandlerNode
            runHandler(handler) { collector }
        }
    }
}
