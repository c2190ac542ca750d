/*
 * Opens a stream that appends to the file instead of truncating it.
 */
package com.torrovia.videolib.httpkit

import java.io.File
import java.io.FileOutputStream

internal fun openAppendStream(outFile: File): FileOutputStream {
    return FileOutputStream(outFile, true)
}
