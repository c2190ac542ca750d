/*
 * File-name and directory helpers. They split and look up extensions, pick collision-free names,
 * and sanitise names for Windows file systems. They also total directory sizes and copy a content
 * uri to a path.
 */
package com.torrovia.videolib.kit

import android.content.Context
import android.net.Uri
import com.torrovia.videolib.RR
import java.io.File

object FileKit {

    /**
     * Device names are reserved on Windows with or without an extension, hence the check on the
     * part before the first dot.
     */
    private val windowsReserved = setOf(
        "CON", "PRN", "AUX", "NUL",
        "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
        "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"
    )

    fun mkdirsIfNotExist(dir: File) {
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * Sum of the sizes of every file below [dir] (0 when it does not exist).
     */
    fun getFolderTotalFileSize(dir: File): Long {
        if (!dir.exists()) return 0
        return dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    /**
     * (base, extension) split at the last dot; null when there is no extension.
     */
    fun splitFileName(fileName: String): Pair<String, String>? {
        val index = fileName.lastIndexOf('.')
        // ".hidden" (dot at index 0) and "a." (nothing after the dot) give null; "a.b.c" gives
        // ("a.b", "c").
        if (index <= 0 || index == fileName.length - 1) return null
        return Pair(fileName.substring(0, index), fileName.substring(index + 1))
    }

    /**
     * Extension of a file name or URL (query and fragment ignored), else [default].
     */
    fun getFileExtension(uriOrName: String, default: String): String {
        val path = uriOrName.substringBefore('#').substringBefore('?')
        val lastSegment = path.substringAfterLast('/')
        val ext = splitFileName(lastSegment)?.second ?: return default
        return if (ext.length <= 10 && ext.all { it.isLetterOrDigit() }) ext else default
    }

    /**
     * A file in [dir] named [fileName], or "name(1).ext", "name(2).ext"... when taken. Creates [dir].
     */
    fun generateUniqueFile(dir: File, fileName: String): File {
        mkdirsIfNotExist(dir)
        var file = File(dir, fileName)
        if (!file.exists()) return file
        val pair = splitFileName(fileName)
        val base = pair?.first ?: fileName
        // A name without an extension, such as .x, gets its counter at the end: .x(1).
        val ext = pair?.second?.let { ".$it" } ?: ""
        var index = 1
        // Names are only probed, not created, so the result is free only at the moment of the
        // check.
        while (file.exists()) {
            file = File(dir, "$base($index)$ext")
            index++
        }
        return file
    }

    /**
     * A name valid on Windows (and so on FAT/SD cards): no \ / : * ? " < > | or control characters,
     * no trailing dot or space, no reserved device name, at most 255 characters.
     */
    fun sanitizeFileNameWindows(name: String): String {
        // Example: a:b?. becomes a_b_ after the replacement and the trailing-dot trim.
        var result = name.replace(Regex("[\\\\/:*?\"<>|\\x00-\\x1F]"), "_")
            .trimEnd('.', ' ')
            .trimStart(' ')
        // A name made only of dots and spaces trims to empty and becomes _.
        if (result.isEmpty()) result = "_"
        // CON.txt becomes _CON.txt; comparing the uppercased part makes con.txt match too.
        if (result.substringBefore('.').uppercase() in windowsReserved) result = "_$result"
        return result.take(255)
    }

    fun copyUriDataToPath(context: Context, uri: Uri, path: String): Boolean {
        return try {
            val target = File(path)
            target.parentFile?.let { mkdirsIfNotExist(it) }
            // A null stream returns false; an existing target file is overwritten.
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            } ?: return false
            true
        } catch (e: Exception) {
            RR.e("copyUriDataToPath:${e.message}")
            false
        }
    }
}
