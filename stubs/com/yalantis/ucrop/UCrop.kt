// Stand-in for ucrop's builder (com.yalantis.ucrop.UCrop and UCrop.Options): makes the Intent for the stand-in
// UCropActivity, which crops the centred largest rectangle of the asked aspect ratio without any UI.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle

/**
 * This stub has no start(activity) method, so the caller has to launch getIntent() itself, and it
 * has no withMaxResultSize either; ucrop's UCrop offers both.
 */
class UCrop private constructor(source: Uri, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
        return this
    }

    fun withOptions(options: Options): UCrop {
        extras.putAll(options.optionBundle)
        return this
    }

    fun getIntent(context: Context): Intent = Intent(context, UCropActivity::class.java).putExtras(extras)

    class Options {
        internal val optionBundle = Bundle()

        fun setCompressionFormat(format: Bitmap.CompressFormat) {
            optionBundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name)
        }

        fun setCompressionQuality(compressQuality: Int) {
            optionBundle.putInt(EXTRA_COMPRESSION_QUALITY, compressQuality)
        }
    }

    companion object {
        internal const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        internal const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        internal const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"
        internal const val EXTRA_COMPRESSION_FORMAT_NAME = "com.yalantis.ucrop.CompressionFormatName"
        internal const val EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality"

        @JvmStatic
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)
    }
}
