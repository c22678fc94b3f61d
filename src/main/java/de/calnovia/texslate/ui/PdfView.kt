package de.calnovia.texslate.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import de.calnovia.texslate.synctex.PdfPoint
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The pages of a PDF file, open for rendering: their sizes in points; one page renders at a time. */
private class PdfPages(file: File) : Closeable {
    private val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    private val renderer = PdfRenderer(descriptor)
    private var closed = false
    val sizes: List<IntSize> = (0 until renderer.pageCount).map { index ->
        renderer.openPage(index).use { page -> IntSize(page.width, page.height) }
    }

    /** Renders page [index] at twice its size in points, on white; null once closed. */
    @Synchronized
    fun render(index: Int): ImageBitmap? = if (closed) null else renderer.openPage(index).use { page ->
        val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        bitmap.asImageBitmap()
    }

    @Synchronized
    override fun close() {
        closed = true
        renderer.close()
        descriptor.close()
    }
}

/**
 * The pages of the PDF [file], one below the other; they are read again when [version] changes and
 * each page is rendered when it comes into view. A tap on a page is reported as a [PdfPoint] in PDF
 * points from the page's top left corner.
 */
@Composable
fun pdfView(file: File, version: Int, onTap: (PdfPoint) -> Unit, modifier: Modifier = Modifier) {
    val tap by rememberUpdatedState(onTap)
    val pages by produceState<PdfPages?>(null, file, version) {
        // The next compile may have removed the file already; its own version shows then.
        val opened = withContext(Dispatchers.IO) { runCatching { PdfPages(file) }.getOrNull() } ?: return@produceState
        value = opened
        awaitDispose { opened.close() }
    }
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val document = pages ?: return@LazyColumn
        itemsIndexed(document.sizes) { index, page ->
            val image by produceState<ImageBitmap?>(null, document, index) {
                value = withContext(Dispatchers.IO) { document.render(index) }
            }
            val area = Modifier.fillMaxWidth().aspectRatio(page.width.toFloat() / page.height)
            image?.let {
                Image(
                    it,
                    contentDescription = null,
                    modifier = area
                        .testTag("pdfPage")
                        .pointerInput(page) {
                            detectTapGestures { at ->
                                tap(PdfPoint(index, at.x * page.width / size.width, at.y * page.height / size.height))
                            }
                        },
                )
            } ?: Spacer(area)
        }
    }
}
