package de.calnovia.texslate.ai

import org.json.JSONArray

/** One turn of a conversation: [role] is "user" or "assistant". */
class ChatMessage(@JvmField val role: String, @JvmField val content: String)

/** What a chat call gives back: the answer text or an error text to show. */
sealed class ChatResult

class ChatSuccess(@JvmField val text: String) : ChatResult()

class ChatError(@JvmField val message: String) : ChatResult()

/** A provider's reply: the HTTP status and the body text. */
class HttpResponse(@JvmField var code: Int = 0, @JvmField var body: String? = null)

/** Maps an index of [array] to the "text" of the object there (content blocks, parts). */
class JsonArrayTextMapper(private val array: JSONArray) : (Int) -> CharSequence {
    override fun invoke(index: Int): CharSequence = array.getJSONObject(index).optString("text")
}
