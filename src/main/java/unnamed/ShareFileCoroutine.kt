/*
 * Exports the session's files on a background dispatcher and opens a share chooser for them. The
 * export yields a list of URIs. An empty list shows a message through snackbarHostState and ends;
 * one file is sent as a single stream, and several as a multiple-stream send. state marks the
 * resume point: 1 after the export, 2 after the message.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class ShareFileCoroutine(
    val snackbarHostState: CompileState,
    val context: Context,
    val includeTex: Boolean,
    val workingText: String,
    val baseName: String,
    val includePdf: Boolean,
    val pdfFile: File,
    completion: Completion<Unit>?,
) : ContinuationImpl(2, completion), TwoArgFunction {

    var state: Int = 0

    override fun invoke(first: Any?, second: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = second as Completion<Unit>?
        return (create(completion, first) as ShareFileCoroutine).invokeSuspend(Unit)
    }

    /**
     * Copies every constructor value into a fresh instance; value is ignored.
     */
    override fun create(completion: Completion<Unit>?, value: Any?): Completion<*> {
        return ShareFileCoroutine(snackbarHostState, context, includeTex, workingText, baseName, includePdf, pdfFile, completion)
    }

    override fun invokeSuspend(input: Any?): Any? {
        var outcome = input
        if (state != 0) {
            when (state) {
                1 -> {
                    ResultChecks.throwOnFailure(input)
                }

                2 -> {
                    ResultChecks.throwOnFailure(input)
                    return Unit
                }

                else -> {
                    error("call to 'resume' before 'invoke' with coroutine")
                }
            }
        } else {
            ResultChecks.throwOnFailure(input)
            val exportTask = ExportFilesTask(context, includeTex, workingText, baseName, includePdf, pdfFile, null)
            state = 1
            // The export task runs on BackgroundDispatcher; on a resume at state 1 the list
            // arrives as input and falls through to the same handling.
            outcome = CoroutineHelpers.withContext(BackgroundDispatcher.INSTANCE, exportTask, this)
            if (outcome === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        @Suppress("UNCHECKED_CAST")
        val files = outcome as ArrayList<Uri>
        if (files.isEmpty()) {
            val errMsg = context.getString(R.string.sharing_message)
            state = 2
            if (CompileState.showMessage(snackbarHostState, errMsg, this) !== COROUTINE_SUSPENDED) {
                return Unit
            }
            return COROUTINE_SUSPENDED
        }

        var shareType: String

        // A single file is typed as PDF unless its URI string lacks the .pdf ending, in which case
        // it is typed as TeX; for example, a URI ending in main.tex gets text/x-tex.
        val targetIntent: Intent = if (files.size == 1) {
            shareType = "application/pdf"

            Intent(Intent.ACTION_SEND).apply {
                if (!files[0].toString().endsWith(".pdf")) {
                    shareType = "text/x-tex"
                }
                type = shareType
                putExtra(Intent.EXTRA_STREAM, files[0])
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
            }
        }


        // Read permission is granted on the URIs so the chosen app can open them.
        targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val shareChooser = Intent.createChooser(
            targetIntent,
            context.getString(R.string.share_session)
        )
        context.startActivity(shareChooser)
        return Unit
    }
}
