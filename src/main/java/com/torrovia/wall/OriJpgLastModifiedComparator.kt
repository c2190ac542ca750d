/*
 * Orders wallpaper directories by the modification time of each one's ori.jpg, oldest first.
 */
package com.torrovia.wall

import java.io.File

class OriJpgLastModifiedComparator<T> : Comparator<File> {
    override fun compare(file1: File, file2: File): Int {
        val diff1 = file1.resolve("ori.jpg")
            .lastModified()
        val diff2 = file2.resolve("ori.jpg")
            .lastModified()
        // A missing ori.jpg gives lastModified 0, so that directory sorts first.
        return compareValues(diff1, diff2)
    }
}
