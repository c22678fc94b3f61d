/*
 * Delegates to SyncTexParser to build a SyncTexIndex from the given file.
 */
package de.calnovia.texslate.ui

import de.calnovia.texslate.synctex.SyncTexIndex
import de.calnovia.texslate.synctex.SyncTexParser
import java.io.File

internal fun parseSyncTex(file: File): SyncTexIndex = SyncTexParser.parse(file)
