/*
 * Closes the input stream, then the output stream, skipping null ones; returns null when there is
 * no output stream.
 */
package com.torrovia.videolib.httpkit

import java.io.FileOutputStream
import java.io.InputStream
import kotlin.jvm.internal.Ref

internal fun closeStreams(
    inputStream: Ref.ObjectRef<InputStream?>,
    outputStream: Ref.ObjectRef<FileOutputStream?>
): Unit? {
    inputStream.element?.close()
    return outputStream.element?.close()
}
