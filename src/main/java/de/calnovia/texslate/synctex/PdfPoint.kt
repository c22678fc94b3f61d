package de.calnovia.texslate.synctex

/** A position on the rendered PDF. */
data class PdfPoint(
    val page: Int,
    val x: Float,
    val y: Float,
    val width: Float = 0f,
    val height: Float = 0f,
)
