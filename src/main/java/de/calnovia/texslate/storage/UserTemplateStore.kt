package de.calnovia.texslate.storage

import android.content.Context
import java.io.File

/** The user's own templates: one .tex file each in filesDir/templates. */
object UserTemplateStore {
    private fun folder(context: Context) = File(context.filesDir, "templates")

    /** The stored templates, sorted by name. */
    fun list(context: Context): List<UserTemplate> =
        folder(context).listFiles { file -> file.extension == "tex" }.orEmpty()
            .sortedBy { it.name }
            .map { UserTemplate(it.nameWithoutExtension, it) }

    /** The template's text, or null when it can't be read. */
    fun read(template: UserTemplate): String? = runCatching { template.file.readText() }.getOrNull()

    /** Stores [content] under [name]; the saved name, or null for a blank name or a failed write. */
    fun save(context: Context, name: String, content: String): String? {
        val clean = name.trim()
        if (clean.isEmpty()) return null
        return runCatching {
            folder(context).mkdirs()
            File(folder(context), "$clean.tex").writeText(content)
            clean
        }.getOrNull()
    }

    /** Removes the template's file; false when it could not be removed. */
    fun delete(template: UserTemplate): Boolean = template.file.delete()
}
