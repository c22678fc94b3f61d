package de.calnovia.texslate

import de.calnovia.texslate.synctex.PdfPoint
import de.calnovia.texslate.synctex.SourceLocation
import de.calnovia.texslate.synctex.SyncTexParser
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.nio.file.Files
import java.util.zip.GZIPInputStream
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
    val dir = Files.createTempDirectory(File("target").absoluteFile.toPath(), "tex").toFile()
    File(dir, "document.tex").writeText(tex)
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
                val i = text.indexOf(word)
                if (i >= 0 && found == null) found = positions[i].xDirAdj to positions[i].yDirAdj
            }
        }.getText(doc)
    }
    return found!!
}

const val SAMPLE = "\\documentclass{article}\n\\begin{document}\nAlpha beta gamma.\n\nDelta epsilon\nzeta eta.\n\\end{document}\n"

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @get:Rule val compose = createEmptyComposeRule()

    companion object {
        val dir by lazy { xelatex(SAMPLE) }
        val pdf get() = File(dir, "document.pdf")
    }

    private fun tapOn(word: String) = wordAt(pdf, word).let { (x, y) -> PdfPoint(0, x + 3, y - 2) }

    private fun share(tex: Boolean, pdf: Boolean) {
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Share").performClick()
        if (!tex) compose.onAllNodes(isToggleable())[0].performClick()
        if (!pdf) compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("Share").performClick()
        compose.waitForIdle()
    }

    @Test fun shareWithNothingChosenShowsTheMessage() {
        ActivityScenario.launch(MainActivity::class.java)
        share(tex = false, pdf = false)
        compose.onNodeWithText("Nothing to share.").assertIsDisplayed()
    }

    @Test fun inverseSearchGivesTheLineOfTheWordNotOfItsParagraph() {
        val index = SyncTexParser.parse(File(dir, "document.synctex.gz"))
        // The paragraph's line box carries line 4 (its closing blank line); the word's boxes line 3.
        assertEquals(SourceLocation(File(dir, "./document.tex").path, 3), index.inverseSearch(tapOn("gamma")))
        assertEquals(5, index.inverseSearch(tapOn("Delta"))?.line)
        // Left of the text, in the margin: the nearest box.
        assertEquals(3, index.inverseSearch(PdfPoint(0, 20f, wordAt(pdf, "Alpha").second - 2))?.line)
        assertNull(index.inverseSearch(PdfPoint(1, 100f, 100f)))
    }

    @Test fun readsPlainFilesAndFindsTheBoxesOfALine() {
        val plain = File(dir, "plain.synctex")
        GZIPInputStream(File(dir, "document.synctex.gz").inputStream()).use { plain.writeBytes(it.readBytes()) }
        val rect = SyncTexParser.parse(plain).forwardSearch(SourceLocation("document.tex", 3))!!
        val (x, y) = wordAt(pdf, "gamma")
        assertEquals(0, rect.page)
        assertTrue(x > rect.x && x < rect.x + rect.width && y > rect.y && y <= rect.y + rect.height)
    }
}
