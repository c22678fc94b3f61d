package de.calnovia.texslate.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.ui.unit.dp
import de.calnovia.texslate.synctex.PdfPoint
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A rendered page: its image and its size in PDF points. */
private class RenderedPage(val image: ImageBitmap, val width: Int, val height: Int)

/** Renders every page of [file] at twice its size in points, on white. */
private fun renderPages(file: File): List<RenderedPage> =
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        PdfRenderer(fd).use { renderer ->
            (0 until renderer.pageCount).map { index ->
                renderer.openPage(index).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    RenderedPage(bitmap.asImageBitmap(), page.width, page.height)
                }
            }
        }
    }

/**
 * The pages of the PDF [file], one below the other; they are read again when [version] changes. A
 * tap on a page is reported as a [PdfPoint] in PDF points from the page's top left corner.
 */
@Composable
fun pdfView(file: File, version: Int, onTap: (PdfPoint) -> Unit, modifier: Modifier = Modifier) {
    val tap by rememberUpdatedState(onTap)
    val pages by produceState(emptyList<RenderedPage>(), file, version) {
        value = withContext(Dispatchers.IO) { renderPages(file) }
    }
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        itemsIndexed(pages) { index, page ->
            Image(
                page.image,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
                    .aspectRatio(page.width.toFloat() / page.height)
                    .testTag("pdfPage")
                    .pointerInput(page) {
                        detectTapGestures { at ->
                            tap(PdfPoint(index, at.x * page.width / size.width, at.y * page.height / size.height))
                        }
                    },
            )
        }
    }
}
