package de.calnovia.texslate

// Stand-ins for the device binaries of the biber runtime that can't be had here: libperl_exe.so
// (perl) and libbiber_launcher.so (runs $BIBER_SCRIPT with $BIBER_PERL) in the app's native library
// directory, handing on to Debian's perl; the runtime tree is stubs/biber-tree (asset biber-tree.zip).

import android.app.Application
import java.io.File

object BiberStandIn {
    fun install(app: Application) {
        val info = app.applicationInfo
        if (info.nativeLibraryDir == null) info.nativeLibraryDir = File(app.filesDir.parentFile, "lib").path
        val libDir = File(info.nativeLibraryDir).apply { mkdirs() }
        script(File(libDir, "libperl_exe.so"), "exec /usr/bin/perl \"$@\"")
        script(File(libDir, "libbiber_launcher.so"), "exec \"\$BIBER_PERL\" \"\$BIBER_SCRIPT\" \"$@\"")
    }

    private fun script(file: File, line: String) {
        file.writeText("#!/bin/sh\n$line\n")
        file.setExecutable(true)
    }
}
