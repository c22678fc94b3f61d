/*
 * Runs one LaTeX compile job and returns a CompileResult. The steps run in order: reject a
 * document whose body has no text, install the biber runtime when biblatex is loaded without the
 * bibtex backend, and clear and stage the job directory. It then rewrites EPS figures, compiles,
 * refreshes the index and appends warning notes. Each early stop returns a CompileResult built
 * with false, empty strings and a single Diagnostic instead of throwing. The biber install under
 * filesDir/biber and the job directory under filesDir/job are shared by every job.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.system.Os
import android.util.Log
import de.calnovia.texslate.R
import de.calnovia.texslate.compile.CompileFailures
import de.calnovia.texslate.compile.CompileResult
import de.calnovia.texslate.compile.Diagnostic
import de.calnovia.texslate.compile.EngineSettings
import de.calnovia.texslate.compile.ExternalResources
import de.calnovia.texslate.compile.FolderResourceStaging
import de.calnovia.texslate.compile.TextUtils
import de.calnovia.texslate.compile.TreeResourceStaging
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BiberJobSetup(
    private val source: String,
    private val context: Context,
    private val documentUri: Uri?,
    private val treeUri: Uri?,
    private val continueOnErrors: Boolean
) {

    /**
     * The body check is skipped when no begin-document match exists.
     */
    suspend fun invoke(scope: CoroutineScope): CompileResult {
        val header = TexCompiler.beginDocumentPattern.find(source)
        if (header != null) {
            val headerTail = source.substring(header.range.last + 1)
            // The search starts after the begin match. If no end match is found, the whole tail
            // counts as body. For example, "\begin{document}\n\n\end{document}" gives a tail of
            // "\n\n\end{document}", the end match starts at index 2, and the body "\n\n" has only
            // blank lines.
            val bodyEnd = TexCompiler.endDocumentPattern.find(headerTail)
            // The document body must contain at least one non-blank line.
            val hasBody = (bodyEnd?.let { headerTail.substring(0, it.range.first) } ?: headerTail)
                .lineSequence()
                .any { line -> TextUtils.normalizeLine(line).trim().length > 0 }
            // A body with only blank lines fails early with empty_document_body, before biber setup or
            // any staging.
            if (!hasBody) {
                val message = context.getString(R.string.empty_document_body)
                return CompileResult(
                    false,
                    "",
                    "",
                    message,
                    message,
                    listOf(Diagnostic(null, message, null)),
                    emptyList()
                )
            }
        }

        // First (1-based) line that loads biblatex without the bibtex backend.
        var biblatexLine: Int? = null
        for ((index, line) in source.lineSequence().withIndex()) {
            // Lines are normalized before matching, and scanning stops at the first accepted
            // match.
            val match = TexCompiler.biblatexPattern.find(TextUtils.normalizeLine(line)) ?: continue
            // Group 1 of the biblatex match is checked for the bibtex backend; such lines are
            // skipped and the scan goes on to later lines.
            if (TexCompiler.bibtexBackendPattern.containsMatchIn(match.groupValues[1])) continue
            biblatexLine = index + 1
            break
        }
        if (biblatexLine != null) {
            // Locking on AiClient (the biber runtime) stops concurrent jobs from installing files and replacing
            // the launch symlink at the same time.
            val biberReady = synchronized(AiClient::class.java) {
                val libDir = File(context.applicationInfo.nativeLibraryDir)
                val perlExe = File(libDir, "libperl_exe.so")
                val launcher = File(libDir, "libbiber_launcher.so")
                // Both the perl executable and the launcher must be present in the app's native
                // library directory; otherwise setup is skipped and the job fails.
                if (perlExe.exists() && launcher.exists()) {
                    val biberDir = File(context.filesDir, "biber")
                    try {
                        AiClient.extractBiberRuntime(context, biberDir)
                        val launchDir = File(biberDir, "launch")
                        launchDir.mkdirs()
                        val link = File(launchDir, "biber")
                        // A missing or unreadable link gives null, which forces a new link to be
                        // created.
                        val current = runCatching { Os.readlink(link.absolutePath) }.getOrNull()
                        if (current != launcher.absolutePath) {
                            // The old link is deleted first because creating a symlink fails when
                            // the path already exists.
                            link.delete()
                            Os.symlink(launcher.absolutePath, link.absolutePath)
                        }
                        AiClient.setupBiberEnvironment(biberDir, launchDir, perlExe)
                        true
                    } catch (e: Throwable) {
                        Log.e("BiberRuntime", "biber-Setup fehlgeschlagen \u2013 Preflight \u00fcbernimmt.", e)
                        false
                    }
                } else {
                    Log.w(
                        "BiberRuntime",
                        "biber-Runtime-Binaries fehlen in " + libDir +
                            " (ABI ohne biber? useLegacyPackaging?) \u2013 Preflight \u00fcbernimmt."
                    )
                    false
                }
            }
            if (!biberReady) {
                val message = context.getString(R.string.biber_unavailable)
                return CompileResult(
                    false,
                    "",
                    "",
                    message,
                    message,
                    listOf(Diagnostic(biblatexLine, message, null)),
                    emptyList()
                )
            }
        }

        // The same directory is reused by every job, so stale outputs are cleared before anything
        // is staged.
        val workDir = File(context.filesDir, "job").apply { mkdirs() }
        try {
            TexCompiler.clearStaleOutputs(workDir, documentUri?.toString(), source)
            // Resources are staged only when treeUri is given. Tree staging is used when
            // documentUri is also present, otherwise folder staging.
            if (treeUri != null) {
                // Copied resources are limited to 20 MiB.
                if (documentUri != null) {
                    withContext(Dispatchers.IO) {
                        // Staging runs on the IO dispatcher and receives the withContext scope.
                        TreeResourceStaging(treeUri, documentUri, context, workDir, 20971520L).invoke(this)
                    }
                } else {
                    withContext(Dispatchers.IO) {
                        FolderResourceStaging(context, treeUri, workDir, 20971520L).invoke(this)
                    }
                }
            }
            // Resources are collected only after staging, so files copied in are included.
            val staged = ExternalResources.collect(workDir, source)
            // A null listing, for example when the directory is unreadable, becomes an empty list.
            val jobFiles = workDir.list()?.asList() ?: emptyList()
            val rewrite = EpsFigureRewriter.prepareEpsFigures(
                source,
                context.getString(R.string.eps_placeholder),
                jobFiles
            )
            // Missing EPS files with no rewritten source stop the job. If a rewritten source
            // exists, the compile goes on and the missing files become a warning note below.
            if (rewrite.missing.isNotEmpty() && rewrite.source == null) {
                val text = context.getString(R.string.eps_without_begin_document, rewrite.missing.joinToString(", "))
                return CompileResult(false, "", "", text, text, listOf(
                    Diagnostic(
                        null,
                        text,
                        null
                    )
                ), emptyList())
            }
            // Falls back to the original text when the rewriter produced no new source.
            val compileSource = rewrite.source ?: source
            val jobName = EngineSettings.read(context)
            val compiled =
                TexCompiler.compileDocument(context, compileSource, workDir, jobName, continueOnErrors)
            // The index refresh works on the first compile result, with the same source, job name
            // and error mode.
            val result = TexCompiler.refreshIndex(
                compiled,
                workDir,
                compileSource,
                jobName,
                continueOnErrors
            )
            val notes = buildList {
                // An index file without its processed counterpart means index entries were written
                // but no index was built.
                if (File(workDir, "document.idx").exists() && !File(workDir, "document.ind").exists()) add(
                    context.getString(R.string.no_index_built)
                )
                if (staged.isNotEmpty()) add(
                    context.getString(R.string.external_resources_used, staged.joinToString(", "))
                )
                if (rewrite.missing.isNotEmpty()) add(
                    context.getString(R.string.eps_shown_as_placeholders, rewrite.missing.joinToString(", "))
                )
            }
            // Notes are appended after the existing warnings; every other field of the result is
            // kept.
            return if (notes.isEmpty()) result else result.copy(warnings = result.warnings + notes)
        } catch (e: UnsatisfiedLinkError) {
            // Link errors and all other throwables but a cancellation become a CompileFailures
            // result rather than escaping invoke.
            return CompileFailures.of(e)
        } catch (e: CancellationException) {
            // This catch comes before the Throwable catch so that cancellation reaches the caller
            // instead of becoming a failure result.
            throw e
        } catch (e: Throwable) {
            return CompileFailures.of(e)
        }
    }
}
