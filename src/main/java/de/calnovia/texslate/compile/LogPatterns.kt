package de.calnovia.texslate.compile

import de.calnovia.texslate.ui.isLanguage

/** The patterns TexCompiler reads the engine log and the source with. */
object LogPatterns {
    /** "file:line: message" (file-line-error form); groups: file, line, message. */
    @JvmField val FILE_LINE_ERROR = Regex("""^([^\s:(][^:]*):(\d+):(.*)$""")

    /** A font fontspec or XeTeX could not find; group 1 is its name. */
    @JvmField val MISSING_FONT = Regex("""(?:The font "|Font \S+=")([^"]+)"(?: cannot be found| at \S+ not loadable)""")

    /** A line number inside a message, as in "on input line 12". */
    @JvmField val LINE_IN_MESSAGE = Regex("""\bline (\d+)""")

    /** TeX's "l.12" context line after an error. */
    @JvmField val LINE_MARKER = Regex("""^l\.(\d+)""")

    /** A fontspec font declaration. */
    @JvmField val FONT_DECLARATION = Regex("""\\(?:setmainfont|setsansfont|setmonofont|setmathfont|fontspec|newfontfamily|newfontface)\b""")
}

/** Shows the most frequent TeX error messages in German when the device language is "de". */
object MessageTranslator {
    private val german = linkedMapOf(
        "Undefined control sequence." to "Unbekannter Befehl.",
        "Missing \$ inserted." to "Fehlendes \$ eingefügt.",
        "Missing } inserted." to "Fehlende } eingefügt.",
        "Extra }, or forgotten \$." to "Überzählige } oder vergessenes \$.",
        "Emergency stop." to "Notstopp.",
    )

    @JvmStatic
    fun translate(message: String): String =
        if (isLanguage("de")) german.entries.fold(message) { text, (en, de) -> text.replace(en, de) } else message
}

/** The comment-free part of a source line: everything before the first unescaped '%'. */
object TextUtils {
    @JvmStatic
    fun normalizeLine(line: String): String = Regex("""(?<!\\)%""").find(line)?.let { line.substring(0, it.range.first) } ?: line
}
