package de.calnovia.texslate

// Stand-in for the app's native compile engine (RustBridge's native library, which can't be had
// here): a Robolectric shadow of RustBridge.tectonicCompileToFile that hands on to Debian's XeTeX.
// It writes the source into the job directory, runs `xelatex -interaction=nonstopmode -synctex=1`
// with SOURCE_DATE_EPOCH from the argument until the .aux settles (as the engine reruns), running
// biber between the passes when the app set up its biber launcher (on the PATH), names
// the outputs after the job and answers the engine's JSON {ok, pdfPath, synctexPath, log, error}.

import android.system.Os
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
        // The engine runs biber between its passes when the biber launcher is on the PATH.
        val biber = Os.getenv("PATH")?.split(':')?.map { File(it, "biber") }?.firstOrNull { it.canExecute() }
        var biberRan = false
        var exit = 0
        for (pass in 1..5) {
            val auxBefore = if (aux.exists()) aux.readText() else null
            exit = run(workDir, listOf("xelatex", "-interaction=nonstopmode", "-synctex=1", "-jobname=$jobName", "$jobName.tex")) {
                it["SOURCE_DATE_EPOCH"] = epochSeconds.toString()
                it["FORCE_SOURCE_DATE"] = "1"
                // One log line per message, unwrapped, as the engine writes it.
                it["max_print_line"] = "10000"
            }
            if (exit != 0 && !continueOnErrors) break
            if (biber != null && !biberRan && File(workDir, "$jobName.bcf").exists()) {
                biberRan = true
                run(workDir, listOf(biber.path, jobName))
                continue
            }
            if (!aux.exists() || aux.readText() == auxBefore) break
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

    /** Runs [command] in [dir] with the process environment the app set (Os.setenv); gives its exit code. */
    private fun run(dir: File, command: List<String>, env: (MutableMap<String, String>) -> Unit = {}): Int {
        val builder = ProcessBuilder(command).directory(dir).redirectErrorStream(true)
        for (name in listOf("PATH", "BIBER_PERL", "BIBER_SCRIPT", "PERL5LIB", "LD_LIBRARY_PATH")) {
            Os.getenv(name)?.let { builder.environment()[name] = it }
        }
        env(builder.environment())
        val process = builder.start()
        process.inputStream.readBytes()
        return process.waitFor()
    }
}
