package de.calnovia.texslate.compile

import de.calnovia.texslate.ui.isLanguage

/** One message of a compile: the 1-based source [line] and the [file] when the log names them. */
data class Diagnostic(@JvmField val line: Int?, @JvmField val message: String, @JvmField val file: String?)

/**
 * What a compile gives: success, the PDF and SyncTeX paths (empty when none), the engine log, the
 * engine's error text, the diagnostics and the notes (warnings) for the user.
 */
data class CompileResult(
    @JvmField val ok: Boolean,
    @JvmField val pdfPath: String,
    @JvmField val synctexPath: String,
    @JvmField val log: String,
    @JvmField val error: String,
    @JvmField val diagnostics: List<Diagnostic>,
    @JvmField val warnings: List<String>,
) {
    /**
     * "Compiled ✓", with the number of diagnostics when there are any; on failure the first
     * diagnostic, else the first log line, else a generic text. German when the language is "de".
     */
    fun summary(): String {
        val german = isLanguage("de")
        return if (ok && diagnostics.isEmpty()) {
            if (german) "Kompiliert \u2713" else "Compiled \u2713"
        } else if (ok) {
            if (german) "Kompiliert \u2713 (mit ${diagnostics.size} Warnung/Hinweis)"
            else "Compiled \u2713 (${diagnostics.size} warning/note)"
        } else {
            val prefix = if (german) "Fehler: " else "Error: "
            if (diagnostics.isNotEmpty()) prefix + diagnostics.first().message
            else if (log.isNotEmpty()) prefix + log.lineSequence().first()
            else if (german) "Compile fehlgeschlagen" else "Compile failed"
        }
    }

    companion object {
        /**
         * [copy] for Java callers: [log], [diagnostics] and [warnings] replace the result's own
         * only where their bit (8, 32, 64) in [defaults] is clear.
         */
        @JvmStatic
        fun copy(result: CompileResult, log: String?, diagnostics: List<Diagnostic>?, warnings: List<String>?, defaults: Int) =
            result.copy(
                log = if (defaults and 8 == 0) log!! else result.log,
                diagnostics = if (defaults and 32 == 0) diagnostics!! else result.diagnostics,
                warnings = if (defaults and 64 == 0) warnings!! else result.warnings,
            )
    }
}

/** A compile that threw: its message as the error and the only diagnostic. */
object CompileFailures {
    @JvmStatic
    fun of(e: Throwable): CompileResult {
        val message = e.message ?: e.toString()
        return CompileResult(false, "", "", "", message, listOf(Diagnostic(null, message, null)), emptyList())
    }
}
