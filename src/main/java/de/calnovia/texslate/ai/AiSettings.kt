package de.calnovia.texslate.ai

import android.content.Context
import android.content.SharedPreferences

/** The AI providers the assistant can call; [id] is the stored value. */
enum class Provider(@JvmField val id: String) { Anthropic("anthropic"), Gemini("gemini"), OpenAI("openai") }

/** The assistant's settings in the "ai" preferences; model, base URL and API key per provider. */
class AiSettings(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("ai", Context.MODE_PRIVATE)

    val enabled: Boolean get() = prefs.getBoolean("enabled", false)
    val provider: Provider get() = Provider.entries.firstOrNull { it.id == prefs.getString("provider", null) } ?: Provider.Anthropic
    val workspaceId: String get() = prefs.getString("anthropic_workspace_id", null) ?: ""

    fun model(provider: Provider): String = prefs.getString("model_" + provider.id, null) ?: ""
    fun baseUrl(provider: Provider): String = prefs.getString("base_url_" + provider.id, null) ?: ""
    fun apiKey(provider: Provider): String = prefs.getString("api_key_" + provider.id, null) ?: ""

    fun setModel(provider: Provider, model: String) = prefs.edit().putString("model_" + provider.id, model).apply()
    fun setBaseUrl(provider: Provider, baseUrl: String) = prefs.edit().putString("base_url_" + provider.id, baseUrl).apply()
    fun setApiKey(provider: Provider, apiKey: String) = prefs.edit().putString("api_key_" + provider.id, apiKey).apply()
}
