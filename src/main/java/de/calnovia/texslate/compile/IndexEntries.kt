package de.calnovia.texslate.compile

import unnamed.IndexGenerator

/**
 * One \indexentry of a .idx file: the sort [keys] and shown [args] per level, the page [text], the
 * page [command] (`|textbf`) and whether it opens (`|(`) or closes (`|)`) a page range.
 */
class IndexEntry(
    @JvmField val keys: List<String>,
    @JvmField val args: List<String>,
    @JvmField val text: String,
    @JvmField val command: String?,
    @JvmField val isRangeStart: Boolean,
    @JvmField val isRangeEnd: Boolean,
) {
    companion object {
        /** The entries of a .idx text in file order; "!" splits levels, "@" key and text, '"' quotes. */
        @JvmStatic
        fun parse(idx: String): List<IndexEntry> = IndexGenerator.indexEntryPattern.findAll(idx).map { m ->
            val raw = m.groupValues[1]
            val bar = IndexGenerator.indexOfTopLevel(raw, '|')
            val encap = if (bar < 0) "" else raw.substring(bar + 1)
            val levels = mutableListOf<String>()
            var rest = if (bar < 0) raw else raw.substring(0, bar)
            while (true) {
                val bang = IndexGenerator.indexOfTopLevel(rest, '!')
                if (bang < 0) break
                levels += rest.substring(0, bang)
                rest = rest.substring(bang + 1)
            }
            levels += rest
            val split = levels.map { level ->
                val at = IndexGenerator.indexOfTopLevel(level, '@')
                val key = unquote(if (at < 0) level else level.substring(0, at)).trim()
                key to if (at < 0) key else unquote(level.substring(at + 1)).trim()
            }
            val range = encap.take(1)
            val command = (if (range == "(" || range == ")") encap.drop(1) else encap).ifEmpty { null }
            IndexEntry(split.map { it.first }, split.map { it.second }, m.groupValues[2].trim(), command, range == "(", range == ")")
        }.toList()

        private fun unquote(text: String) = text.replace(Regex("\"([!@|\"])"), "$1")
    }
}

/** The orders of the index: entries by their keys level by level, pages by their number. */
object SortUtils {
    private val words: Comparator<String> = String.CASE_INSENSITIVE_ORDER.thenComparing(naturalOrder())

    @JvmField
    val KEY_ORDER: Comparator<Map.Entry<List<String>, *>> = Comparator { a, b ->
        a.key.zip(b.key).map { (x, y) -> words.compare(x, y) }.firstOrNull { it != 0 } ?: a.key.size.compareTo(b.key.size)
    }

    @JvmField
    val ENTRY_TEXT_ORDER: Comparator<String> = compareBy<String> { Regex("\\d+").find(it)?.value?.toIntOrNull() ?: Int.MAX_VALUE }.thenBy { it }
}
