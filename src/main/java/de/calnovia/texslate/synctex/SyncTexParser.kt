package de.calnovia.texslate.synctex

import java.io.File
import java.io.InputStream
import java.util.zip.GZIPInputStream
import kotlin.math.abs

/**
 * Reads the .synctex file (gzipped or plain) that XeTeX writes with -synctex=1.
 */
object SyncTexParser {
    /** Scaled points per PDF point (65536 sp per TeX point, 72.27 TeX points per 72 PDF points). */
    private const val SP_PER_BP = 65781.76f

    fun parse(file: File): SyncTexIndex = file.inputStream().buffered().use { raw ->
        raw.mark(2)
        val gzipped = raw.read() == 0x1f && raw.read() == 0x8b
        raw.reset()
        val input: InputStream = if (gzipped) GZIPInputStream(raw) else raw
        parse(input.bufferedReader().readLines())
    }

    private fun parse(lines: List<String>): SyncTexData {
        val data = SyncTexData()
        var unit = 1f
        var xOffset = 0f
        var yOffset = 0f
        var page = -1
        var pageStart = 0
        val open = ArrayList<Int>()
        for (line in lines) {
            if (line.isEmpty()) continue
            when {
                line.startsWith("Input:") -> {
                    val (tag, path) = line.removePrefix("Input:").split(':', limit = 2)
                    data.fileNames[tag.toInt()] = path
                }
                line.startsWith("Unit:") -> unit = line.substringAfter(':').toFloat()
                line.startsWith("X Offset:") -> xOffset = line.substringAfter(':').toFloat()
                line.startsWith("Y Offset:") -> yOffset = line.substringAfter(':').toFloat()
                line[0] == '{' -> {
                    page = line.substring(1).toInt() - 1
                    pageStart = data.boxes.size
                }
                line[0] == '}' -> if (data.boxes.size > pageStart) data.pageRanges[page] = pageStart until data.boxes.size
                line[0] == ')' || line[0] == ']' -> open.removeLastOrNull()?.let { data.boxes.ends[it] = data.boxes.size - 1 }
                page >= 0 && line[0] in "[(vhkgx$" -> {
                    // kind tag,line[,column]:h,v[:W[,H,D]]
                    val parts = line.substring(1).split(':')
                    if (parts.size < 2) continue
                    val link = parts[0].split(',')
                    val hv = parts[1].split(',')
                    val size = parts.getOrNull(2)?.split(',').orEmpty()
                    fun bp(sp: String?) = (sp?.toFloatOrNull() ?: 0f) * unit / SP_PER_BP
                    val h = bp(hv[0]) + xOffset * unit / SP_PER_BP
                    val v = bp(hv.getOrNull(1)) + yOffset * unit / SP_PER_BP
                    val w = bp(size.getOrNull(0))
                    val height = bp(size.getOrNull(1))
                    val depth = bp(size.getOrNull(2))
                    // A kern's h is where it ends; its width reaches back from there.
                    val left = if (line[0] == 'k') minOf(h - w, h) else h
                    val index = data.boxes.add(
                        link[0].toInt(), link.getOrNull(1)?.toIntOrNull() ?: 0,
                        left, v - height, if (line[0] == 'k') abs(w) else w, height + depth,
                    )
                    if (line[0] == '[' || line[0] == '(') open += index
                }
            }
        }
        return data
    }
}

/** The boxes of a SyncTeX file, in file order, with the PDF rectangle of each in PDF points. */
internal class SyncTexBoxes {
    var size = 0
        private set
    var fileIds = IntArray(64)
    var lines = IntArray(64)
    var lefts = FloatArray(64)
    var tops = FloatArray(64)
    var widths = FloatArray(64)
    var heights = FloatArray(64)
    /** The last box inside each box (itself when it holds none). */
    var ends = IntArray(64)

    fun add(fileId: Int, line: Int, left: Float, top: Float, width: Float, height: Float): Int {
        if (size == fileIds.size) {
            val n = size * 2
            fileIds = fileIds.copyOf(n)
            lines = lines.copyOf(n)
            lefts = lefts.copyOf(n)
            tops = tops.copyOf(n)
            widths = widths.copyOf(n)
            heights = heights.copyOf(n)
            ends = ends.copyOf(n)
        }
        fileIds[size] = fileId
        lines[size] = line
        lefts[size] = left
        tops[size] = top
        widths[size] = width
        heights[size] = height
        ends[size] = size
        return size++
    }

    /** Positive when [x] lies left or right of box [i], else zero or less. */
    fun horizontalDistance(x: Float, i: Int): Float = maxOf(lefts[i] - x, x - (lefts[i] + widths[i]))

    /** Positive when [y] lies above or below box [i], else zero or less. */
    fun verticalDistance(y: Float, i: Int): Float = maxOf(tops[i] - y, y - (tops[i] + heights[i]))
}

/** The parsed SyncTeX data: boxes, each page's range of boxes (pages from 0) and the input files. */
internal class SyncTexData : SyncTexIndex {
    val boxes = SyncTexBoxes()
    val pageRanges = HashMap<Int, IntRange>()
    val fileNames = HashMap<Int, String>()

    /**
     * The nearest box without boxes inside, within box [container] when [inside] (none when there is
     * no container), else anywhere in [range]; -1 when there is none.
     */
    fun findBox(range: IntRange, point: PdfPoint, container: Int, inside: Boolean): Int {
        if (inside && container < 0) return -1
        val from = if (inside) container + 1 else range.first
        val to = if (inside) boxes.ends[container] else range.last
        var best = -1
        var nearest = Float.MAX_VALUE
        for (i in from..to) {
            if (boxes.ends[i] != i) continue
            val dx = maxOf(boxes.horizontalDistance(point.x, i), 0f)
            val dy = maxOf(boxes.verticalDistance(point.y, i), 0f)
            val d = dx * dx + dy * dy
            if (d < nearest) {
                nearest = d
                best = i
            }
        }
        return best
    }

    override fun inverseSearch(point: PdfPoint): SourceLocation? {
        val range = pageRanges[point.page] ?: return null
        // The smallest box on the page that contains the point; zero-sized boxes are skipped.
        var best = -1
        var smallest = Float.MAX_VALUE
        for (i in range) {
            if (boxes.widths[i] > 0f && boxes.heights[i] > 0f &&
                boxes.horizontalDistance(point.x, i) <= 0f && boxes.verticalDistance(point.y, i) <= 0f
            ) {
                val area = boxes.widths[i] * boxes.heights[i]
                if (area < smallest) {
                    smallest = area
                    best = i
                }
            }
        }
        var found = findBox(range, point, best, true)
        if (found < 0) found = findBox(range, point, best, false)
        if (found >= 0) best = found
        if (best < 0) return null
        val path = fileNames[boxes.fileIds[best]] ?: return null
        return SourceLocation(path, boxes.lines[best])
    }

    override fun forwardSearch(location: SourceLocation): PdfPoint? {
        val ids = fileNames.filterValues { it == location.file || it.substringAfterLast('/') == location.fileName }.keys
        // The first page showing the line; the rectangle around all its boxes there, where a box
        // without height stands for the box it is in.
        for ((page, range) in pageRanges.toSortedMap()) {
            val hits = range.filter { boxes.lines[it] == location.line && boxes.fileIds[it] in ids }.map { i ->
                if (boxes.heights[i] > 0f) i else (i - 1 downTo range.first).firstOrNull { boxes.ends[it] >= i } ?: i
            }
            if (hits.isEmpty()) continue
            val left = hits.minOf { boxes.lefts[it] }
            val top = hits.minOf { boxes.tops[it] }
            val right = hits.maxOf { boxes.lefts[it] + boxes.widths[it] }
            val bottom = hits.maxOf { boxes.tops[it] + boxes.heights[it] }
            return PdfPoint(page, left, top, right - left, bottom - top)
        }
        return null
    }
}
