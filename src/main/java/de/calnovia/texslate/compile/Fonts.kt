package de.calnovia.texslate.compile

import android.content.Context
import android.os.Environment
import java.io.File

/** One font replaced by another; shown as "from → to". */
data class FontSwap(@JvmField val from: String, @JvmField val to: String) {
    override fun toString() = "$from \u2192 $to"
}

/** Replaces fonts in fontspec declarations that the engine can't find by free lookalikes. */
object FontFixer {
    /** Fonts documents often ask for that the device doesn't have, and their TeX Gyre twins. */
    private val twins = mapOf(
        "Times New Roman" to "TeX Gyre Termes",
        "Times" to "TeX Gyre Termes",
        "Arial" to "TeX Gyre Heros",
        "Helvetica" to "TeX Gyre Heros",
        "Calibri" to "TeX Gyre Heros",
        "Courier New" to "TeX Gyre Cursor",
        "Palatino Linotype" to "TeX Gyre Pagella",
        "Book Antiqua" to "TeX Gyre Pagella",
        "Century Schoolbook" to "TeX Gyre Schola",
        "Century Gothic" to "TeX Gyre Adventor",
    )

    /** The engine's own font, found on every device. */
    private const val FALLBACK = "Latin Modern Roman"

    /** A declaration's font argument: `\setmainfont[..]{Name}`; group 2 is the name. */
    private val declaration = Regex("""(\\(?:setmainfont|setsansfont|setmonofont|fontspec|newfontfamily\s*\\\w+|newfontface\s*\\\w+)\s*(?:\[[^\]]*\])?\s*\{)([^{}]+)\}""")

    /** Swaps every declared font that has a twin; gives the text and the swaps made. */
    @JvmStatic
    fun replaceUnavailableFonts(tex: String): Pair<String, List<FontSwap>> {
        val swaps = mutableListOf<FontSwap>()
        val fixed = declaration.replace(tex) { m ->
            val name = m.groupValues[2].trim()
            val twin = twins[name] ?: return@replace m.value
            if (FontSwap(name, twin) !in swaps) swaps += FontSwap(name, twin)
            m.groupValues[1] + twin + "}"
        }
        return fixed to swaps
    }

    /** Replaces [font] in the declarations of [tex]; null when none declares it. */
    @JvmStatic
    fun replaceFont(tex: String, font: String): Pair<String, String>? {
        val replacement = twins[font] ?: FALLBACK
        var found = false
        val fixed = declaration.replace(tex) { m ->
            if (m.groupValues[2].trim() != font) return@replace m.value
            found = true
            m.groupValues[1] + replacement + "}"
        }
        return if (found) fixed to replacement else null
    }

    /** The files of the job directory that may declare fonts; not the job's own source. */
    @JvmStatic
    fun isBuildSource(file: File): Boolean =
        file.isFile && file.extension in setOf("tex", "sty", "cls") && file.name != "document.tex"
}

/** Where the engine's font packages and the user's fonts are. */
object FontLocator {
    /** File name prefixes of the installable font packages and the names shown for them. */
    @JvmField
    val FONT_PACKAGES = listOf(
        "texgyre" to "TeX Gyre",
        "lmroman" to "Latin Modern",
        "dejavu" to "DejaVu",
        "noto" to "Noto",
        "libertinus" to "Libertinus",
    )

    /** The folder the engine's font packages are installed into. */
    @JvmStatic
    fun getFontsDir(context: Context) = File(context.filesDir, "fonts")

    /** The fonts folder shared by apps on the device. */
    @JvmStatic
    fun hasSharedFonts(context: Context): Boolean =
        File(Environment.getExternalStorageDirectory(), "Fonts").list()?.isNotEmpty() == true

    /** The user's font files per fonts folder as the engine read them at its first compile. */
    private val seen = mutableMapOf<String, Set<String>>()

    /**
     * True when the user's fonts folder changed since the engine first read it in this process;
     * the engine only sees the change after a restart.
     */
    @JvmStatic
    fun fontsChanged(context: Context): Boolean {
        val dir = context.getExternalFilesDir("fonts") ?: return false
        val now = dir.list()?.toSet() ?: emptySet()
        return now != seen.getOrPut(dir.path) { now }
    }
}
