package de.calnovia.texslate

// Stand-in for the process calls of android.system.Os that Robolectric leaves empty and the biber
// setup needs: the environment (getenv/setenv, starting from the JVM's) and symbolic links
// (readlink/symlink) on the real file system.

import android.system.Os
import java.nio.file.Files
import java.nio.file.Paths
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Os::class)
class ShadowSystemOs {
    companion object {
        private val environment = HashMap(System.getenv())

        @JvmStatic @Implementation
        fun getenv(name: String): String? = synchronized(environment) { environment[name] }

        @JvmStatic @Implementation
        fun setenv(name: String, value: String, overwrite: Boolean) {
            synchronized(environment) { if (overwrite || name !in environment) environment[name] = value }
        }

        @JvmStatic @Implementation
        fun readlink(path: String): String = Files.readSymbolicLink(Paths.get(path)).toString()

        @JvmStatic @Implementation
        fun symlink(oldPath: String, newPath: String) {
            Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath))
        }
    }
}
