package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import java.io.File

class DocumentLoadCoroutine(
    @JvmField val context: Context,
    @JvmField val source: String,
    @JvmField val openPreview: Boolean,
    @JvmField val keepScreen: Boolean,
    @JvmField val scope: CoroutineScope,
    @JvmField val preferences: SharedPreferences,
    @JvmField val primaryUriState: MutableState,
    @JvmField val useUrisState: MutableState,
    @JvmField val secondaryUriState: MutableState,
    @JvmField val optionState: MutableState,
    @JvmField val logState: MutableState,
    @JvmField val diagnosticsState: MutableState,
    @JvmField val diagnosticIndex: Presenter,
    @JvmField val outputFileState: MutableState,
    @JvmField val auxFileState: MutableState,
    @JvmField val resetState: MutableState,
    @JvmField val outputVersion: Presenter,
    @JvmField val screenState: MutableState,
    @JvmField val requestedItems: MutableSet<String>,
    @JvmField val compileState: CompileState,
    @JvmField val compilingState: MutableState,
    @JvmField val compiledOnceState: MutableState,
    completion: Continuation
) : SuspendBlock(2, completion), BinaryFunction {
    @JvmField var label = 0

    override fun invoke(scope: Any?, completion: Any?): Any? {
        val coroutineScope = scope as CoroutineScope
        return (create(completion as Continuation, coroutineScope) as DocumentLoadCoroutine).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun create(completion: Continuation, value: Any?): Continuation {
        return DocumentLoadCoroutine(
            context, source, openPreview, keepScreen, scope, preferences, primaryUriState, useUrisState,
            secondaryUriState, optionState, logState, diagnosticsState, diagnosticIndex, outputFileState,
            auxFileState, resetState, outputVersion, screenState, requestedItems, compileState,
            compilingState, compiledOnceState, completion
        )
    }

    // Runs whenever a compile finishes, whether it succeeded or failed
    private fun finishCompile() {
        compilingState.value = false
        // The preference is written only on the first finished compile; later compiles skip the
        // write.
        if (!(compiledOnceState.value as Boolean)) {
            compiledOnceState.value = true
            preferences.edit().putBoolean("compiledOnce", true).apply()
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
            // A failed compile still resets the compiling flags before the failure propagates.
            try {
                ResultChecks.throwOnFailure(result)
            } catch (e: Throwable) {
                finishCompile()
                throw e
            }
            compileOutput = result
        } else {
            ResultChecks.throwOnFailure(result)
            compileOutput = try {
                val primaryUri = primaryUriState.value as Uri?
                val firstUri = if (useUrisState.value as Boolean) primaryUri else null
                val secondaryUri = secondaryUriState.value as Uri?
                val secondUri = if (useUrisState.value as Boolean) secondaryUri else null
                val option = optionState.value as Boolean
                // Label 1 is set before withContext so that a suspended compile resumes into the
                // state-1 branch, with the CompileResult as result.
                label = 1
                CoroutineBuilders.withContext(
                    CoroutineContexts.worker,
                    CompileTask(source, context, secondUri, firstUri, option, null),
                    this
                )
            } catch (e: Throwable) {
                finishCompile()
                throw e
            }
            // When suspended, finishCompile is deliberately not run yet; it runs after resumption,
            // in the catch or the finally.
            if (compileOutput === CoroutineMarker.COROUTINE_SUSPENDED) {
                return compileOutput
            }
        }
        try {
            val compileResult = compileOutput as CompileResult
            var log = compileResult.log
            val outputPath = compileResult.outputPath
            val diagnostics = compileResult.diagnostics
            val missingItems = compileResult.missingItems
            if (StringChecks.isBlank(log)) {
                log = compileResult.fallbackLog
            }
            // Missing items are listed one per line above the log, separated by a blank line; for
            // example, items a and b with log x give "a\nb\n\nx".
            logState.value = if (!missingItems.isEmpty()) {
                CollectionHelpers.joinToString(compileResult.missingItems, "\n", null, null, null, 62) + "\n\n" + log
            } else {
                log
            }
            diagnosticsState.value = diagnostics
            // The index is reset because the diagnostics list has just been replaced.
            diagnosticIndex.setIntValue(0)
            val success = compileResult.success
            if (success && outputPath.length > 0) {
                outputFileState.value = File(outputPath)
                val auxPath = compileResult.auxPath
                auxFileState.value = if (auxPath.length > 0) File(auxPath) else null
                resetState.value = null
                // The version goes up by one on every successful output, even when the path is the
                // same as before.
                outputVersion.setIntValue(outputVersion.getIntValue() + 1)
                // keepScreen blocks both screen switches: to Preview on success and to Editor when
                // diagnostics exist.
                if (openPreview && !keepScreen) {
                    screenState.value = Screen.Preview
                }
            } else if (!keepScreen && !diagnostics.isEmpty()) {
                screenState.value = Screen.Editor
            }
            for (item in missingItems) {
                val name = item as String
                // add returns false for a name already in the set, so each missing name launches
                // StateNameTask at most once while the set keeps it.
                if (requestedItems.add(name)) {
                    CoroutineBuilders.launch(scope, null, StateNameTask(compileState, name, null, 0), 3)
                }
            }
            if (ContextChecks.isEnabled(context)) {
                CoroutineBuilders.launch(scope, null, StateContextTask(compileState, context, null, 1), 3)
            }
            CoroutineBuilders.launch(scope, null, StateValueTask(compileState, compileResult, null, 25), 3)
        } finally {
            // Runs whether or not handling the result throws, so compilingState never stays true.
            finishCompile()
        }
        return UnitValue.INSTANCE
    }
}
