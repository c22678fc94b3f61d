/*
 * Wraps stopCompile as a no-argument callable: the scope, compile job holder, snackbar host and
 * context are captured at construction, and each invocation forwards them unchanged.
 */
package de.calnovia.texslate.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class StopCompileAction(
    private val scope: CoroutineScope,
    private val compileJob: MutableState<Job?>,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        stopCompile(
            scope = scope,
            compileJob = compileJob,
            snackbarHostState = snackbarHostState,
            context = context,
        )
    }
}
