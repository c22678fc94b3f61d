package de.calnovia.texslate

// Stand-in for the app's native compile engine (RustBridge's native library, which can't be had
// here): a Robolectric shadow of RustBridge.tectonicCompileToFile that hands on to Debian's XeTeX.
// It writes the source into the job directory, runs `xelatex -interaction=nonstopmode -synctex=1`
// with SOURCE_DATE_EPOCH from the argument until the .aux settles (as the engine reruns), names
// the outputs after the job and answers the engine's JSON {ok, pdfPath, synctexPath, log, error}.

import java.io.File
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(RustBridge::class)
class ShadowRustBridge {
    @Implementation
    fun tectonicCompileToFile(tex: String, dir: String, epochSeconds: Long, jobName: String, continueOnErrors: Boolean): String =
        try {
            compile(tex, dir, epochSeconds, jobName, continueOnErrors)
        } catch (e: java.io.IOException) {
            // What the engine answers when it can't start the job: no log, the error.
            JSONObject().put("ok", false).put("pdfPath", "").put("synctexPath", "").put("log", "").put("error", e.toString()).toString()
        }

    private fun compile(tex: String, dir: String, epochSeconds: Long, jobName: String, continueOnErrors: Boolean): String {
        val workDir = File(dir).apply { mkdirs() }
        File(workDir, "$jobName.tex").writeText(tex)
        val pdf = File(workDir, "$jobName.pdf").apply { delete() }
        val aux = File(workDir, "$jobName.aux")
        var exit = 0
        for (pass in 1..4) {
            val auxBefore = if (aux.exists()) aux.readText() else null
            val process = ProcessBuilder("xelatex", "-interaction=nonstopmode", "-synctex=1", "-jobname=$jobName", "$jobName.tex")
                .directory(workDir).redirectErrorStream(true)
                .apply { environment()["SOURCE_DATE_EPOCH"] = epochSeconds.toString(); environment()["FORCE_SOURCE_DATE"] = "1"
                    // One log line per message, unwrapped, as the engine writes it.
                    environment()["max_print_line"] = "10000" }
                .start()
            process.inputStream.readBytes()
            exit = process.waitFor()
            if (exit != 0 || !aux.exists() || aux.readText() == auxBefore) break
        }
        val log = File(workDir, "$jobName.log").let { if (it.exists()) it.readText() else "" }
        val ok = pdf.exists() && (exit == 0 || continueOnErrors)
        val synctex = File(workDir, "$jobName.synctex.gz")
        return JSONObject()
            .put("ok", ok)
            .put("pdfPath", if (ok) pdf.absolutePath else "")
            .put("synctexPath", if (ok && synctex.exists()) synctex.absolutePath else "")
            .put("log", log)
            .put("error", if (ok) "" else "xelatex stopped with errors (exit code $exit)")
            .toString()
    }
}
