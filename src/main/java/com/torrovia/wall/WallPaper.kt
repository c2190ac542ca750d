/*
 * Models one wallpaper and what the UI needs to draw it. Download state, colours and local paths
 * are Compose state, so list items and the home page recompose when they change. Its files live in
 * a per-id folder under the app's data directory. initData rebuilds the paths and font colour from
 * that folder, and the Sync setters switch to the main thread before writing state.
 */
package com.torrovia.wall

import android.graphics.BitmapFactory
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.torrovia.videolib.kit.withMain
import java.io.File

/**
 * One wallpaper: a wallhaven entry of the list, a downloaded one (dataDir/wall/<id>/ori.jpg) or an
 * imported picture. A crop is written beside ori.jpg as crop*.jpg and then shown instead of it.
 */
class WallPaper(val id: String, val imgUrl: String, val thumbUrl: String, val fileSize: Long = 0) {

    /**
     * Compose state fields; they are written on the main thread, as the Sync methods and initData
     * do through withMain.
     */
    var downloaded by mutableStateOf(false)

    // "downloading", "failed", "success"
    var downloadStatus by mutableStateOf("")

    var downloadProgress by mutableFloatStateOf(0f)

    var fontColor by mutableStateOf(Color.White)

    var iconColorToTxt by mutableStateOf(true)

    var thumbLocalPathState by mutableStateOf<String?>(null)

    var localPathState by mutableStateOf<String?>(null)

    /**
     * Recomputed on every access from WallState.appContext, so it needs that context to be set
     * first.
     */
    val dir: File get() = File(WallState.appContext.dataDir, "wall").resolve(id)

    val oriLocalFile: File get() = dir.resolve("ori.jpg")

    val thumbDefault: File get() = dir.resolve("thumb.jpg")

    /**
     * Falls back to ori.jpg until initData or setLocalPathSync sets a path.
     */
    val localPath: String get() = localPathState ?: oriLocalFile.absolutePath

    /**
     * Reads what is on disk: the newest crop (else ori.jpg), the newest thumb, and the font colour
     * that contrasts with the picture's dominant colour.
     */
    suspend fun initData() {
        // listFiles is null when the folder does not exist, and then nothing is changed.
        val files = dir.listFiles() ?: return
        // Several crops may exist; the newest by modification time wins.
        val crop = files.filter { it.name.startsWith("crop") && it.name.endsWith(".jpg") }
            .maxByOrNull { it.lastModified() }
        val thumb = files.filter { it.name.startsWith("thumb") && it.name.endsWith(".jpg") }
            .maxByOrNull { it.lastModified() }
        // With no crop and no ori.jpg on disk there is nothing to show, and the state stays as it
        // was.
        val path = (crop ?: oriLocalFile).takeIf { it.exists() } ?: return
        // inSampleSize 8 decodes one eighth of each side, which is enough to estimate a dominant
        // colour cheaply.
        val bitmap = BitmapFactory.decodeFile(path.absolutePath, BitmapFactory.Options().apply { inSampleSize = 8 })
        val color = bitmap?.let { WallState.generateContrastColor(WallState.calculateDominantColor(it)) }
        // All state writes happen together on the main thread, after the disk and decode work is
        // done.
        withMain {
            localPathState = path.absolutePath
            if (thumb != null) thumbLocalPathState = thumb.absolutePath
            if (color != null) {
                fontColor = color
                // Icons follow the text colour only when that colour is white.
                iconColorToTxt = color == Color.White
            }
        }
    }

    suspend fun setThumbSync(file: File) {
        withMain { thumbLocalPathState = file.absolutePath }
    }

    suspend fun setLocalPathSync(file: File) {
        withMain { localPathState = file.absolutePath }
    }
}
