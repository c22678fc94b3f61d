// Stand-in for the AI providers, which can't be reached here: a small HTTP server on 127.0.0.1 that
// speaks the request and reply shapes of Anthropic's messages, Gemini's generateContent and OpenAI's
// chat completions endpoints and answers from what it received. The app is pointed at it through the
// AI settings' base URL. Port: -Dai.port (default: a free one); the one API key it accepts: -Dai.key.
package de.calnovia.texslate

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

object AiStandInServer {
    val key: String = System.getProperty("ai.key", "stand-in-key")

    /** The body of the last request, as received. */
    @Volatile var lastRequest: JSONObject? = null

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", System.getProperty("ai.port", "0").toInt()), 0).apply {
        createContext("/") { handle(it) }
        start()
    }
    val baseUrl = "http://127.0.0.1:" + server.address.port

    private fun handle(exchange: HttpExchange) {
        val request = JSONObject(exchange.requestBody.readBytes().decodeToString())
        lastRequest = request
        val path = exchange.requestURI.path
        val headers = exchange.requestHeaders
        val (givenKey, reply) = when {
            path == "/v1/messages" -> headers.getFirst("x-api-key") to anthropic(request)
            path.startsWith("/v1beta/models/") && path.endsWith(":generateContent") ->
                headers.getFirst("x-goog-api-key") to gemini(request, path.removePrefix("/v1beta/models/").removeSuffix(":generateContent"))
            path == "/v1/chat/completions" -> headers.getFirst("Authorization")?.removePrefix("Bearer ") to openAi(request)
            else -> return reply(exchange, 404, error("Unknown endpoint $path"))
        }
        if (givenKey != key) reply(exchange, 401, error("invalid api key")) else reply(exchange, 200, reply)
    }

    /** The answer: which turn it is, the model, whether a system text came, and the last user text. */
    private fun answer(model: String, hasSystem: Boolean, userTexts: List<String>) =
        "Answer ${userTexts.size} from $model" + (if (hasSystem) " (with system text)" else "") + " to: " + userTexts.last()

    private fun anthropic(request: JSONObject): JSONObject {
        val messages = request.getJSONArray("messages").objects()
        val text = answer(request.getString("model"), request.has("system"),
            messages.filter { it.getString("role") == "user" }.map { it.getString("content") })
        return JSONObject().put("type", "message").put("role", "assistant").put("model", request.getString("model"))
            .put("content", JSONArray().put(JSONObject().put("type", "text").put("text", text)))
    }

    private fun gemini(request: JSONObject, model: String): JSONObject {
        val contents = request.getJSONArray("contents").objects()
        val text = answer(model, request.has("systemInstruction"),
            contents.filter { it.getString("role") == "user" }.map { it.getJSONArray("parts").getJSONObject(0).getString("text") })
        return JSONObject().put("candidates", JSONArray().put(JSONObject()
            .put("content", JSONObject().put("role", "model").put("parts", JSONArray().put(JSONObject().put("text", text))))))
    }

    private fun openAi(request: JSONObject): JSONObject {
        val messages = request.getJSONArray("messages").objects()
        val text = answer(request.getString("model"), messages.any { it.getString("role") == "system" },
            messages.filter { it.getString("role") == "user" }.map { it.getString("content") })
        return JSONObject().put("object", "chat.completion").put("model", request.getString("model"))
            .put("choices", JSONArray().put(JSONObject().put("index", 0).put("message", JSONObject().put("role", "assistant").put("content", text))))
    }

    private fun error(message: String) = JSONObject().put("error", JSONObject().put("message", message))

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun reply(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("content-type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
