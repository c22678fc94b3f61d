/*
 * Checks the PDF preview and the actions on a compiled PDF: the drawn page, taps that move the
 * editor to the source line, Export PDF and Share. It also tests SyncTexParser's inverse search on
 * its own. Two PDFs are involved. One is built once by running xelatex into a temporary folder
 * under target and serves the parser test. The other is the app's files/job/document.pdf, made by
 * compiled(). wordAt finds a word's position with PDFBox, so taps and points land on real text,
 * moved 3 points right and 2 up from the word's baseline start.
 */
package de.calnovia.texslate

import de.calnovia.texslate.synctex.PdfPoint
import de.calnovia.texslate.synctex.SourceLocation
import de.calnovia.texslate.synctex.SyncTexParser
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertArrayEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.nio.file.Files
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Compiles [tex] as document.tex with xelatex -synctex=1 in a fresh folder; returns the folder. */
fun xelatex(tex: String): File {
    // Each call gets a new folder under target, so runs never share output.
    val dir = Files.createTempDirectory(File("target").absoluteFile.toPath(), "tex").toFile()
    File(dir, "document.tex").writeText(tex)
    // nonstopmode keeps xelatex from waiting for input on an error, and -synctex=1 writes
    // document.synctex.gz beside the PDF. The output goes to out.txt, and the exit code is waited
    // for but not checked.
    ProcessBuilder("xelatex", "-interaction=nonstopmode", "-synctex=1", "document.tex")
        .directory(dir).redirectErrorStream(true).redirectOutput(File(dir, "out.txt")).start().waitFor()
    return dir
}

/** Where [word] starts on the first page of [pdf]: x and baseline y in PDF points from the top left. */
fun wordAt(pdf: File, word: String): Pair<Float, Float> {
    var found: Pair<Float, Float>? = null
    Loader.loadPDF(pdf).use { doc ->
        object : PDFTextStripper() {
            override fun writeString(text: String, positions: List<TextPosition>) {
                // The word's index in the chunk's text is used as its index in positions; only the
                // first hit on the document is kept.
                val i = text.indexOf(word)
                if (i >= 0 && found == null) found = positions[i].xDirAdj to positions[i].yDirAdj
            }
        }.getText(doc)
    }
    // Throws when the word was not found.
    return found!!
}

const val SAMPLE = "\\documentclass{article}\n\\begin{document}\nAlpha beta gamma.\n\nDelta epsilon\nzeta eta.\n\\end{document}\n"

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @get:Rule val compose = createMainThreadComposeRule()

    companion object {
        // Compiled on first use and then shared by the whole class, since lazy keeps the folder.
        val dir by lazy { xelatex(SAMPLE) }
        val pdf get() = File(dir, "document.pdf")
    }

    /**
     * Page 0, 3 points right of the word's start and 2 points above its baseline.
     */
    private fun tapOn(word: String) = wordAt(pdf, word).let { (x, y) -> PdfPoint(0, x + 3, y - 2) }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val appPdf get() = File(context.filesDir, "job/document.pdf")

    /** Starts the screen with [tex] in the editor and compiles it. */
    private fun compiled(tex: String = SAMPLE): ActivityScenario<MainActivity> {
        context.getSharedPreferences("app", 0).edit().putBoolean("autoCompile", false).apply()
        val app = ActivityScenario.launch(MainActivity::class.java)
        app.editor().setText(tex)
        compose.onNodeWithText("Compile").performClick()
        compose.waitUntil(60_000) { compose.onAllNodesWithTag("pdfPage").fetchSemanticsNodes().isNotEmpty() }
        return app
    }

    /** Taps the preview's first page where [word] is on the compiled PDF. */
    private fun tapWord(word: String) {
        val (x, y) = wordAt(appPdf, word)
        // The crop box width is the page width in points, used to turn PDF points into node
        // pixels.
        val pageWidth = Loader.loadPDF(appPdf).use { it.getPage(0).cropBox.width }
        // Example: a word at x 100 on a page 612 points wide, shown in a node 1224 px wide, is
        // clicked at x (100 + 3) × 2 = 206.
        compose.onNodeWithTag("pdfPage").performTouchInput {
            // The page is shown at the node's width (its height may run past the screen).
            click(Offset(x + 3, y - 2) * (width / pageWidth))
        }
        compose.waitForIdle()
    }

    private fun ActivityScenario<MainActivity>.started(): Intent? {
        var intent: Intent? = null
        // peek leaves the intent in the queue, so a later nextStartedActivity still returns it.
        onActivity { intent = shadowOf(it).peekNextStartedActivity() }
        return intent
    }

    private fun share(tex: Boolean, pdf: Boolean) {
        compose.menu("Share")
        // Both switches are on at first; the helper treats the first as the .tex file and the
        // second as the PDF, and clicks each one to be left out.
        if (!tex) compose.onAllNodes(isToggleable())[0].performClick()
        if (!pdf) compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Share").performClick()
        compose.waitForIdle()
    }

    /**
     * NATIVE graphics mode makes view.draw paint real pixels into the bitmap.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun afterACompileThePreviewShowsThePage() {
        val app = compiled()
        val page = compose.onNodeWithTag("pdfPage").fetchSemanticsNode().boundsInWindow
        lateinit var shot: Bitmap
        app.onActivity {
            val view = it.window.decorView
            shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply { view.draw(Canvas(this)) }
        }
        // The page is white with dark text on it.
        val pixels = (page.left.toInt() until page.right.toInt() step 2).flatMap { x ->
            (page.top.toInt() until minOf(page.bottom.toInt(), shot.height) step 2).map { y -> Color.red(shot.getPixel(x, y)) }
        }
        // Every second pixel inside the page bounds is sampled, cut at the bitmap height. More
        // than half must be near white (red above 250) and at least one dark (red below 100).
        assertTrue(pixels.count { it > 250 } > pixels.size / 2 && pixels.any { it < 100 })
    }

    @Test fun aTapOnTheTextOfALineMovesTheEditorThere() {
        val app = compiled()
        tapWord("Delta")
        // The editor tab comes back in place of the page.
        compose.waitUntil(10_000) { app.editor().cursor.leftLine == 4 && compose.onAllNodesWithTag("pdfPage").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun aTapWithoutSyncTexFileSaysSo() {
        // \synctex=0 before the document turns SyncTeX output off for that run.
        compiled("\\synctex=0\n" + SAMPLE)
        tapWord("Delta")
        compose.waitForText("No source position for this spot.")
    }

    @Test fun exportWritesThePdfToTheChosenDocument() {
        val app = compiled()
        storageFile("Documents/paper.tex").writeText("")
        compose.menu("Export PDF")
        // paper.tex is written only so the Documents folder exists; the picker's suggested title
        // is dokument.pdf.
        assertEquals("dokument.pdf", app.answerPicker("Documents").getStringExtra(Intent.EXTRA_TITLE))
        compose.waitForText("PDF saved: dokument.pdf")
        assertArrayEquals(appPdf.readBytes(), storageFile("Documents/dokument.pdf").readBytes())
    }

    @Test fun shareWithBothTogglesSendsTwoFiles() {
        val app = compiled()
        share(tex = true, pdf = true)
        lateinit var chooser: Intent
        compose.waitUntil(10_000) { app.started() != null }
        app.onActivity { chooser = shadowOf(it).nextStartedActivity }
        // The chooser carries the real send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URIs end in the two file names, the .tex first, and the first one reads back
        // the editor text unchanged.
        assertEquals(listOf("dokument.tex", "dokument.pdf"), uris.map { it.lastPathSegment })
        assertEquals(SAMPLE, context.contentResolver.openInputStream(uris[0])!!.use { it.reader().readText() })
    }

    @Test fun shareWithNothingChosenShowsTheMessage() {
        ActivityScenario.launch(MainActivity::class.java)
        share(tex = false, pdf = false)
        compose.waitForText("Nothing to share.")
    }

    @Test fun inverseSearchGivesTheLineOfTheWordNotOfItsParagraph() {
        // Reads the class's own xelatex output, not the app's compile.
        val index = SyncTexParser.parse(File(dir, "document.synctex.gz"))
        // The paragraph's line box carries line 4 (its closing blank line); the word's boxes line 3.
        assertEquals(SourceLocation(File(dir, "./document.tex").path, 3), index.inverseSearch(tapOn("gamma")))
        assertEquals(5, index.inverseSearch(tapOn("Delta"))?.line)
        // Left of the text, in the margin: the nearest box.
        assertEquals(3, index.inverseSearch(PdfPoint(0, 20f, wordAt(pdf, "Alpha").second - 2))?.line)
        // SAMPLE fits on one page, so page index 1 has no boxes and gives null.
        assertNull(index.inverseSearch(PdfPoint(1, 100f, 100f)))
    }
}
