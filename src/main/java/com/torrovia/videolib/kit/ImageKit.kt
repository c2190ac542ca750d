/*
 * Bitmap helpers: saving to JPEG or PNG, converting any decodable image to JPEG, and decoding a
 * file scaled down to a maximum side.
 */
package com.torrovia.videolib.kit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.torrovia.videolib.RR
import java.io.File
import kotlin.math.max

object ImageKit {

    /**
     * Writes [bitmap] as JPEG (PNG when [path] ends in .png); false on failure.
     */
    fun saveBitmapToFile(bitmap: Bitmap, path: String, quality: Int = 90): Boolean {
        return try {
            val file = File(path)
            file.parentFile?.let { FileKit.mkdirsIfNotExist(it) }
            // Quality applies to JPEG only; PNG output is lossless.
            val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            // The result is compress's own success flag.
            file.outputStream().use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            RR.e("saveBitmapToFile:${e.message}")
            false
        }
    }

    /**
     * Decodes any image the platform reads (webp, gif, bmp, heif ...) and writes it as JPEG.
     */
    fun convertImageToJpeg(uri: Uri, file: File, context: Context): Boolean {
        // An undecodable stream, a null stream or an exception all end as false.
        val bitmap = try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            RR.e("convertImageToJpeg:${e.message}")
            null
        } ?: return false
        return saveBitmapToFile(bitmap, file.absolutePath, 95)
    }

    /**
     * Decodes [path] scaled down so its longer side is at most [maxSide], keeping the aspect ratio.
     */
    fun compressImageKeepRatio(path: String, maxSide: Int = 720): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Reads only the dimensions, so no pixel memory is allocated; an unreadable file leaves no
        // positive side and returns null below.
        BitmapFactory.decodeFile(path, bounds)
        val longSide = max(bounds.outWidth, bounds.outHeight)
        if (longSide <= 0) return null
        var sample = 1
        // Picks the largest power-of-two sample that keeps the long side at or above maxSide: 4000
        // px with 720 tests 2000, then 1000, then stops at sample 4.
        while (longSide / (sample * 2) >= maxSide) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        // Finishes with an exact scale: the sampled image of about 1000x750 becomes 720x540, while
        // images already within maxSide are returned unscaled.
        val scale = maxSide.toFloat() / max(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
        )
    }
}
