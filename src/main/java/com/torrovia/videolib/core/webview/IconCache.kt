/*
 * Keeps site icons per domain in a Compose state map and on disk. A received favicon goes into
 * memory at once and is written as PNG on an IO coroutine, while a touch-icon url is saved as
 * text. getIconLocalBitmap checks memory and then the PNG; getIconPathOrUrl checks the PNG and
 * then the saved url.
 */
package com.torrovia.videolib.core.webview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.ioLaunch
import java.io.File

/**
 * Site icons by domain: the favicon a page hands over is kept as cacheFolder/web_icon/<domain>.png,
 * a touch-icon URL as <domain>.url beside it.
 */
object IconCache {
    /**
     * Observable map, so composables that read an icon update when it arrives.
     */
    private val bitmaps = mutableStateMapOf<String, ImageBitmap>()

    /**
     * Creates the folder on every call, so each use finds it present.
     */
    private fun dir(): File = DownloadEngine.cacheFolder.resolve("web_icon").apply { mkdirs() }

    private fun domain(url: String): String? = UrlKit.getDomainFromUrlWithOutHttp(url)

    fun onReceivedIcon(pageUrl: String, icon: Bitmap) {
        val domain = domain(pageUrl) ?: return
        bitmaps[domain] = icon.asImageBitmap()
        ioLaunch {
            try {
                dir().resolve("$domain.png").outputStream().use { icon.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: Exception) {
                RR.e("保存网站图标失败:$e")
            }
        }
    }

    fun onReceivedTouchIconUrl(pageUrl: String, iconUrl: String) {
        val domain = domain(pageUrl) ?: return
        ioLaunch { dir().resolve("$domain.url").writeText(iconUrl) }
    }

    /** The local icon file's path, else the page's touch-icon URL, else null. */
    fun getIconPathOrUrl(url: String): String? {
        val domain = domain(url) ?: return null
        val png = dir().resolve("$domain.png")
        if (png.exists()) return png.absolutePath
        val link = dir().resolve("$domain.url")
        return if (link.exists()) link.readText() else null
    }

    fun getIconLocalBitmap(url: String): ImageBitmap? {
        val domain = domain(url) ?: return null
        bitmaps[domain]?.let { return it }
        val png = dir().resolve("$domain.png")
        if (!png.exists()) return null
        // A decoded file is cached in memory; a file that cannot be decoded gives null and is not
        // cached.
        return BitmapFactory.decodeFile(png.absolutePath)?.asImageBitmap()?.also { bitmaps[domain] = it }
    }

    fun clearIcons() {
        bitmaps.clear()
        // Deletes every file in the folder, PNGs and saved urls alike.
        dir().listFiles()?.forEach { it.delete() }
    }

    fun delDomain(domain: String) {
        bitmaps.remove(domain)
        dir().resolve("$domain.png").delete()
        dir().resolve("$domain.url").delete()
    }
}
