/*
 * Runs one compile of the given source on a worker context and publishes the outcome into shared
 * UI state. On the first call (label 0) it reads the project and document URIs, sets label to 1
 * and hands a CompileTask to withContext; if that suspends, the later resume with label 1 picks up
 * from the compile result. Handling the result fills the log, diagnostics, PDF and synctex state,
 * may switch the selected tab, and launches snackbar tasks. finishCompile runs on every exit path,
 * including failures before or after the compile.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import java.io.File

class DocumentLoadCoroutine(
    @JvmField val context: Context,
    @JvmField val source: String,
    @JvmField val openPreview: Boolean,
    @JvmField val isExpanded: Boolean,
    @JvmField val scope: CoroutineScope,
    @JvmField val appPrefs: SharedPreferences,
    @JvmField val projectTree: MutableState,
    @JvmField val currentInProject: MutableState,
    @JvmField val currentUri: MutableState,
    @JvmField val continueOnErrors: MutableState,
    @JvmField val compileLog: MutableState,
    @JvmField val diagnosticsState: MutableState,
    @JvmField val errorIndex: Presenter,
    @JvmField val pdfFile: MutableState,
    @JvmField val synctexFile: MutableState,
    @JvmField val syncTexIndex: MutableState,
    @JvmField val pdfVersion: Presenter,
    @JvmField val selectedTab: MutableState,
    @JvmField val seenNotes: MutableSet<String>,
    @JvmField val snackbarHostState: CompileState,
    @JvmField val isCompiling: MutableState,
    @JvmField val compiledOnce: MutableState,
    completion: Continuation
) : SuspendBlock(2, completion), BinaryFunction {
    /**
     * 0 means not started and 1 means waiting on the compile; any other value is rejected as a
     * resume before invoke.
     */
    @JvmField var label = 0

    override fun invoke(scope: Any?, completion: Any?): Any? {
        val coroutineScope = scope as CoroutineScope
        // Each invoke builds a fresh copy through create and starts it with Unit, so every call
        // runs its own state machine.
        return (create(completion as Continuation, coroutineScope) as DocumentLoadCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        // Copies every captured field into the new instance; the value argument is not used.
        return DocumentLoadCoroutine(
            context, source, openPreview, isExpanded, scope, appPrefs, projectTree, currentInProject,
            currentUri, continueOnErrors, compileLog, diagnosticsState, errorIndex, pdfFile,
            synctexFile, syncTexIndex, pdfVersion, selectedTab, seenNotes, snackbarHostState,
            isCompiling, compiledOnce, completion
        )
    }

    // Runs whenever a compile finishes, whether it succeeded or failed
    private fun finishCompile() {
        isCompiling.value = false
        if (!(compiledOnce.value as Boolean)) {
            compiledOnce.value = true
            // Preferences are written only on the first finished compile, since afterwards
            // compiledOnce.value is already true and this branch is skipped.
            appPrefs.edit().putBoolean("compiledOnce", true).apply()
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val state = label
        val compileOutput: Any?
        if (state != 0) {
            if (state != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            try {
                // A failed compile result is rethrown here, but only after finishCompile has
                // cleared the compiling flag.
                ResultChecks.throwOnFailure(result)
            } catch (e: Throwable) {
                finishCompile()
                throw e
            }
            compileOutput = result
        } else {
            ResultChecks.throwOnFailure(result)
            compileOutput = try {
                val tree = projectTree.value as Uri?
                val rootUri = if (currentInProject.value as Boolean) tree else null
                val document = currentUri.value as Uri?
                val documentUri = if (currentInProject.value as Boolean) document else null
                val continueOnErrorsValue = continueOnErrors.value as Boolean
                // label is set before the call so that a resumed call lands in the state 1 branch.
                label = 1
                CoroutineBuilders.withContext(
                    CoroutineContexts.worker,
                    CompileTask(source, context, documentUri, rootUri, continueOnErrorsValue, null),
                    this
                )
            } catch (e: Throwable) {
                finishCompile()
                throw e
            }
            // When the compile suspends, the marker is returned; the resume then enters the state
            // 1 branch with the finished result.
            if (compileOutput === CoroutineMarker.COROUTINE_SUSPENDED) {
                return compileOutput
            }
        }
        try {
            val compileResult = compileOutput as CompileResult
            var log = compileResult.log
            val pdfPath = compileResult.pdfPath
            val diagnostics = compileResult.diagnostics
            val warnings = compileResult.warnings
            if (StringChecks.isBlank(log)) {
                // An empty or blank log is replaced by the error text; for example, a blank log
                // with error "e" shows "e".
                log = compileResult.error
            }
            // Warnings are listed one per line above the log, separated by a blank line; for
            // example, warnings a and b with log x give "a\nb\n\nx".
            compileLog.value = if (!warnings.isEmpty()) {
                CollectionHelpers.joinToString(compileResult.warnings, "\n", null, null, null, 62) + "\n\n" + log
            } else {
                log
            }
            diagnosticsState.value = diagnostics
            // Resets errorIndex to 0 each time a new diagnostics list is published.
            errorIndex.setIntValue(0)
            val success = compileResult.ok
            // A PDF is published only when ok is true and the path is non-empty; otherwise the
            // else-if branch decides the tab.
            if (success && pdfPath.length > 0) {
                pdfFile.value = File(pdfPath)
                val synctexPath = compileResult.synctexPath
                // An empty synctex path clears synctexFile to null, and syncTexIndex is cleared
                // each time a new PDF is set.
                synctexFile.value = if (synctexPath.length > 0) File(synctexPath) else null
                syncTexIndex.value = null
                // pdfVersion rises by one per published PDF, for example 3 to 4, so the value
                // changes even when the path is the same.
                pdfVersion.setIntValue(pdfVersion.getIntValue() + 1)
                // isExpanded blocks both screen switches: to Preview on success and to Editor when
                // diagnostics exist.
                if (openPreview && !isExpanded) {
                    selectedTab.value = Screen.Preview
                }
            } else if (!isExpanded && !diagnostics.isEmpty()) {
                selectedTab.value = Screen.Editor
            }
            for (item in warnings) {
                val note = item as String
                // add returns false for a note already in the set, so each note launches
                // StateNameTask at most once while the set keeps it.
                if (seenNotes.add(note)) {
                    CoroutineBuilders.launch(scope, null, StateNameTask(snackbarHostState, note, null, 0), 3)
                }
            }
            // The context task is launched only when ContextChecks.isEnabled returns true for this
            // context.
            if (ContextChecks.isEnabled(context)) {
                CoroutineBuilders.launch(scope, null, StateContextTask(snackbarHostState, context, null, 1), 3)
            }
            // The result task is launched after every finished compile, after any warning notes
            // have been launched.
            CoroutineBuilders.launch(scope, null, StateValueTask(snackbarHostState, compileResult, null, 25), 3)
        } finally {
            // Runs whether or not handling the result throws, so isCompiling never stays true.
            finishCompile()
        }
        return UnitValue.INSTANCE
    }
}
