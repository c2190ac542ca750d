// Stand-in for ucrop's com.yalantis.ucrop.UCropActivity (no UI): decodes the source image, crops the centred largest
// rectangle of the asked aspect ratio (the whole image when none is asked), writes it to the output Uri as JPEG or PNG
// at the asked quality (default JPEG 90), returns RESULT_OK with the output Uri (as data and as the
// "com.yalantis.ucrop.OutputUri" extra) and finishes. A failure is logged and returns RESULT_CANCELED.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.roundToInt

class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        val output: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        try {
            requireNotNull(input) { "no input Uri" }
            requireNotNull(output) { "no output Uri" }
            crop(input, output)
            // Only the output Uri comes back here; ucrop's activity also adds the crop's aspect
            // ratio, width, height and offset extras.
            setResult(RESULT_OK, Intent().setData(output).putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            Log.e("UCropActivity", "crop failed: $input -> $output", e)
            // A failure gives RESULT_CANCELED with no extras in this stub, whereas ucrop's
            // activity returns UCrop.RESULT_ERROR with the Throwable for UCrop.getError.
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun crop(input: Uri, output: Uri) {
        val source = open(input).use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("cannot decode $input")
        val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        var w = source.width
        var h = source.height
        if (x > 0f && y > 0f) {
            val ratio = x / y
            if (w.toFloat() / h > ratio) {
                w = (h * ratio).roundToInt().coerceIn(1, source.width)
            } else {
                h = (w / ratio).roundToInt().coerceIn(1, source.height)
            }
        }
        val cropped = Bitmap.createBitmap(source, (source.width - w) / 2, (source.height - h) / 2, w, h)
        val format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT_NAME)
            ?.let { Bitmap.CompressFormat.valueOf(it) } ?: Bitmap.CompressFormat.JPEG
        val quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90)
        check(create(output).use { cropped.compress(format, quality, it) }) { "cannot encode $output" }
    }

    private fun open(uri: Uri): InputStream =
        if (uri.scheme == "file") File(uri.path!!).inputStream()
        else contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("cannot open $uri")

    private fun create(uri: Uri): OutputStream =
        if (uri.scheme == "file") File(uri.path!!).outputStream()
        else contentResolver.openOutputStream(uri) ?: throw IllegalArgumentException("cannot write $uri")
}
