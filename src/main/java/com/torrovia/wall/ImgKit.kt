/*
 * Keeps wallpaper files within MAX_SIDE pixels and MAX_BYTES bytes by rewriting oversized ones in
 * place as JPEG.
 */
package com.torrovia.wall

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torrovia.videolib.RR
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

object ImgKit {
    // Longest side kept for a wallpaper; bigger pictures are scaled down.
    const val MAX_SIDE = 2560

    // Files above this size are re-encoded even when their sides fit.
    const val MAX_BYTES = 3L * 1024 * 1024

    /**
     * Scales a picture down to MAX_SIDE and re-encodes it as JPEG in place when it is too large.
     * Returns true when the file was rewritten.
     */
    fun compressIfTooLarge(file: File): Boolean {
        if (!file.exists()) return false
        // inJustDecodeBounds reads only the dimensions, so the size check costs no pixel memory.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val side = max(bounds.outWidth, bounds.outHeight)
        // A side of 0 or less means the file could not be decoded as an image, so it is left
        // alone.
        if (side <= 0 || (side <= MAX_SIDE && file.length() <= MAX_BYTES)) return false
        var sample = 1
        // The sample size stays a power of two while the sampled side is still at least MAX_SIDE.
        // For example, 8000 gives sample 2, a decode near 4000 and a scale of 0.64 down to 2560.
        while (side / (sample * 2) >= MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return false
        val scale = MAX_SIDE.toFloat() / max(bitmap.width, bitmap.height)
        // When the sides already fit and only the byte count was too large, the bitmap is
        // re-encoded at its own size.
        val out = if (scale < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        } else bitmap
        // The JPEG goes to a sibling .tmp file first, so the original is untouched until the
        // rename.
        val tmp = File(file.parentFile, file.name + ".tmp")
        FileOutputStream(tmp).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        RR.i("压缩壁纸:${bounds.outWidth}x${bounds.outHeight} ${file.length()} -> ${out.width}x${out.height} ${tmp.length()}")
        // The result is whatever renameTo reports; on false the original file is still in place.
        return tmp.renameTo(file)
    }
}
