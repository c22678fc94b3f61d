package de.calnovia.texslate.synctex

/**
 * SyncTeX lookups between tex source positions and PDF positions.
 */
interface SyncTexIndex {

    /** Source position → PDF rectangle. */
    fun forwardSearch(location: SourceLocation): PdfPoint?

    /** PDF position → tex source location. */
    fun inverseSearch(point: PdfPoint): SourceLocation?
}
