package de.calnovia.texslate.synctex

/**
 * A position in the tex source, as used by SyncTeX (file + line).
 */
data class SourceLocation(val file: String, val line: Int) {
    /** The file name without directory. */
    val fileName: String get() = file.substringAfterLast('/')

    /** True when the file name without extension is one of the main input names. */
    val isMainDocument: Boolean get() = fileName.substringBeforeLast('.') in MAIN_INPUT_NAMES

    companion object {
        /**
         * Matched against fileName up to its last dot, so "/tmp/texput.tex" and a bare "document"
         * both count; case-sensitive.
         */
        private val MAIN_INPUT_NAMES = setOf("texput", "document")
    }
}
