package de.calnovia.texslate

// Stand-in for the app's native compile engine (RustBridge's native library, which can't be had
// here): a Robolectric shadow of RustBridge.tectonicCompileToFile that hands on to Debian's XeTeX.
// It writes the source into the job directory, runs `xelatex -interaction=nonstopmode -synctex=1`
// with SOURCE_DATE_EPOCH from the argument until the .aux settles (as the engine reruns), running
// biber between the passes when the app set up its biber launcher (on the PATH it added), names
// the outputs after the job and answers the engine's JSON {ok, pdfPath, synctexPath, log, error};
// a killed xelatex or no xelatex on the app's PATH (no TeX bundle) is a "PANIC:" as in the engine.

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
        } catch (e: NoSuchFileException) {
            // Without its TeX files (its bundle) the engine can't work: it panics, as offline.
            answer("", "PANIC: TeX bundle not available: ${e.message}")
        } catch (e: java.io.IOException) {
            // What the engine answers when it can't start the job: no log, the error.
            answer("", e.toString())
        }

    private fun answer(log: String, error: String) =
        JSONObject().put("ok", false).put("pdfPath", "").put("synctexPath", "").put("log", log).put("error", error).toString()

    private fun compile(tex: String, dir: String, epochSeconds: Long, jobName: String, continueOnErrors: Boolean): String {
        val workDir = File(dir).apply { mkdirs() }
        File(workDir, "$jobName.tex").writeText(tex)
        val pdf = File(workDir, "$jobName.pdf").apply { delete() }
        val aux = File(workDir, "$jobName.aux")
        // The engine runs biber between its passes when the app put its biber launcher on the PATH;
        // the JVM's own PATH entries don't count, as on a device only the app's runtime has a biber.
        val jvmPath = System.getenv("PATH").orEmpty().split(':')
        val biber = Os.getenv("PATH")?.split(':')?.filter { it !in jvmPath }?.map { File(it, "biber") }
            ?.firstOrNull { it.canExecute() }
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
        // A killed engine process is an engine crash.
        if (exit > 128) return answer(log, "PANIC: engine killed by signal ${exit - 128}")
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
        // The program is looked up on the app's PATH, as the engine finds its tools.
        val program = (if ('/' in command[0]) listOf(File(command[0])) else Os.getenv("PATH").orEmpty().split(':').map { File(it, command[0]) })
            .firstOrNull { it.canExecute() }
            ?: throw NoSuchFileException(File(command[0]), null, "not on the PATH")
        val builder = ProcessBuilder(listOf(program.path) + command.drop(1)).directory(dir).redirectErrorStream(true)
        for (name in listOf("PATH", "BIBER_PERL", "BIBER_SCRIPT", "PERL5LIB", "LD_LIBRARY_PATH")) {
            Os.getenv(name)?.let { builder.environment()[name] = it }
        }
        env(builder.environment())
        val process = builder.start()
        process.inputStream.readBytes()
        return process.waitFor()
    }
}
