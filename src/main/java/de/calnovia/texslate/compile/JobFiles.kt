package de.calnovia.texslate.compile

import android.content.Context
import java.io.File

/** The engine's settings for a job. */
object EngineSettings {
    /** The job name the engine writes its outputs under: every output lookup wants document.*. */
    @JvmStatic
    fun read(context: Context): String = "document"
}

/** The project files staged into the job directory that the document refers to. */
object ExternalResources {
    @JvmStatic
    fun collect(workDir: File, tex: String): List<String> =
        workDir.walkTopDown().filter { it.isFile && !it.name.startsWith("document.") && it.name != ".lastdoc" }
            .map { it.relativeTo(workDir).path }
            .filter { path -> tex.contains(path) || tex.contains(path.substringBeforeLast('.')) }
            .sorted().toList()
}
