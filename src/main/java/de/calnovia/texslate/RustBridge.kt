package de.calnovia.texslate

/** The native compile engine (XeTeX through Tectonic) in the app's own native library. */
object RustBridge {
    init {
        System.loadLibrary("texslate")
    }

    /**
     * Compiles [tex] in the job directory [dir] with outputs named after [jobName]; [epochSeconds]
     * is the build date (SOURCE_DATE_EPOCH) and [continueOnErrors] keeps a PDF despite TeX errors.
     * Answers JSON {ok, pdfPath, synctexPath, log, error}; an engine crash gives an error starting
     * with "PANIC:".
     */
    external fun tectonicCompileToFile(
        tex: String,
        dir: String,
        epochSeconds: Long,
        jobName: String,
        continueOnErrors: Boolean,
    ): String
}
