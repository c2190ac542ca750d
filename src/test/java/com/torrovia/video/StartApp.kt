package com.torrovia.video

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cc.wallhaven.WallhavenStandIn
import com.torrovia.video.activity.MainActivity
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.wall.WallState
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.GraphicsMode
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start under Robolectric (README "Start the app"): boots MyApp and the launcher MainActivity,
 * optionally opens -Durl=..., runs the main looper, saves target/start.png and prints the texts on screen.
 * The wallpapers come from the wallhaven stand-in on 127.0.0.1 (two pictures made with ffmpeg), so no run calls out.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Durl=http://127.0.0.1:8080/]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val wall = WallhavenStandIn(wallPictures()).start()
        WallState.apiHost = wall.host
        // The browser's download button shakes with an endless transition: frames only as the clock is advanced.
        ShadowChoreographer.setPaused(true)
        // setup() runs create, start, resume and the first layout.
        val activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(2)
        System.getProperty("url")?.takeIf { it.isNotBlank() }?.let { url ->
            println("open: $url")
            openUrl(url)
            // -Dwait sets the seconds to run after opening the URL, 5 by default.
            idle(Integer.getInteger("wait", 5).toLong())
        }
        val root = activity.window.decorView
        val out = File(System.getProperty("out", "target/start.png"))
        // createBitmap refuses a zero size, so a decor view that was never laid out still gives a
        // 1×1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Compose draws through render nodes: copy the window with the hardware renderer (a software Canvas can't).
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        // The copy ends on the main looper. The result is ignored, and idle(1) lets it finish
        // before the bitmap is written.
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        idle(1)
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${bitmap.width}x${bitmap.height})")
        println("texts on screen:")
        texts(root).forEach { println("  $it") }
    }

    /**
     * Pictures already on disk are reused, so ffmpeg runs only for a missing one.
     */
    private fun wallPictures(): File {
        val dir = File("target/wall-stand-in").apply { mkdirs() }
        for ((name, color) in listOf("sky-blue" to "blue", "forest-green" to "green")) {
            val f = File(dir, "$name.png")
            // ffmpeg's lavfi color source writes one frame as a 90×160 image in a single color.
            if (!f.exists()) ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=$color:s=90x160",
                "-frames:v", "1", f.absolutePath).inheritIO().start().waitFor()
        }
        return dir
    }

    /** The browser MainActivity made: the address bar's Go. */
    private fun openUrl(url: String) {
        (DownloadEngine.webViewEngine ?: error("MainActivity made no web view engine")).onGo(url, false)
    }

    private fun idle(seconds: Long) {
        // Ten 100 ms steps per second, so idle(5) advances the main looper 50 times.
        repeat(seconds.toInt() * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * Walks the view tree depth first. A Compose root adds its semantics texts, and a shown
     * TextView adds its non-blank text.
     */
    private fun texts(view: View): List<String> {
        val list = mutableListOf<String>()
        if (view is RootForTest) semantics(view.semanticsOwner.unmergedRootSemanticsNode, list)
        if (view is TextView && view.isShown && view.text.isNotBlank()) list += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) list += texts(view.getChildAt(i))
        return list
    }

    /**
     * Reads the unmerged semantics tree, so every text node is listed separately.
     */
    private fun semantics(node: SemanticsNode, list: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) list += it.text }
        // Editable text is put in brackets to mark the contents of an input field.
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotBlank()) list += "[${it.text}]" }
        node.children.forEach { semantics(it, list) }
    }
}
