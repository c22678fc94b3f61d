package de.calnovia.texslate.compile

/** What TexCompiler changed in the driver options of a document (one warning each). */
enum class DriverChange {
    /** A driver option written with capitals was lowercased. */
    KLEINGESCHRIEBEN,

    /** A driver option for another engine was switched to xetex. */
    TREIBER_UMGESTELLT,
}

/** Driver options of \documentclass / \usepackage that the XeTeX engine can't use. */
object DriverFixes {
    /** A class or package command with its option list. */
    @JvmField val DRIVER_PATTERN = Regex("""\\(?:documentclass|usepackage|RequirePackage)\s*\[[^\]]*\]""")

    /** The same commands; group 1 is the option list. */
    @JvmField val OPTION_LIST_PATTERN = Regex("""\\(?:documentclass|usepackage|RequirePackage)\s*\[([^\]]*)\]""")

    /** Driver options in any case. */
    @JvmField val DRIVER_OPTION = Regex("""(?i)(?<=[\[,])\s*(xetex|pdftex|dvips|dvipdfmx|dvipdfm|luatex|dvisvgm)\s*(?=[,\]])""")

    private val otherDrivers = setOf("pdftex", "dvips", "dvipdfmx", "dvipdfm", "luatex", "dvisvgm")

    /** One option of a list: a driver for another engine becomes xetex, anything else stays. */
    @JvmStatic
    fun switchDriver(option: String): CharSequence =
        if (option.trim() in otherDrivers) option.replace(option.trim(), "xetex") else option
}

/** Lowercases the driver options of one matched command and notes the change. */
class DriverReplacer(private val changes: MutableList<DriverChange>) : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence =
        DriverFixes.DRIVER_OPTION.replace(match.value) { option ->
            if (option.value != option.value.lowercase()) changes += DriverChange.KLEINGESCHRIEBEN
            option.value.lowercase()
        }
}
