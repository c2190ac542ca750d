package com.torrovia.video

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start under Robolectric (README "Start the app"): boots MyApp and the launcher MainActivity,
 * optionally opens -Durl=..., runs the main looper, saves target/start.png and prints the texts on screen.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Durl=http://127.0.0.1:8080/]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName("com.torrovia.video.activity.MainActivity") as Class<Activity>
        val activity = Robolectric.buildActivity(main).setup().get()
        idle(2)
        System.getProperty("url")?.takeIf { it.isNotBlank() }?.let { url ->
            println("open: $url")
            openUrl(url)
            idle(Integer.getInteger("wait", 5).toLong())
        }
        val root = activity.window.decorView
        val out = File(System.getProperty("out", "target/start.png"))
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${bitmap.width}x${bitmap.height})")
        println("texts on screen:")
        texts(root).forEach { println("  $it") }
    }

    /** The browser MainActivity made: DownloadEngine.webViewEngine.onGo(url), the address bar's Go. */
    private fun openUrl(url: String) {
        val engineObj = Class.forName("com.torrovia.videolib.core.DownloadEngine").getField("INSTANCE").get(null)
        val engine = runCatching { engineObj.javaClass.getMethod("getWebViewEngine").invoke(engineObj) }.getOrNull()
            ?: Class.forName("com.torrovia.videolib.core.DownloadEngineWebViewKt")
                .getMethod("getWebViewEngine", engineObj.javaClass).invoke(null, engineObj)
            ?: error("MainActivity made no web view engine")
        engine.javaClass.getMethod("onGo", String::class.java, Boolean::class.javaPrimitiveType).invoke(engine, url, false)
    }

    private fun idle(seconds: Long) {
        repeat(seconds.toInt() * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun texts(view: View): List<String> {
        val list = mutableListOf<String>()
        if (view is RootForTest) semantics(view.semanticsOwner.unmergedRootSemanticsNode, list)
        if (view is TextView && view.isShown && view.text.isNotBlank()) list += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) list += texts(view.getChildAt(i))
        return list
    }

    private fun semantics(node: SemanticsNode, list: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) list += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotBlank()) list += "[${it.text}]" }
        node.children.forEach { semantics(it, list) }
    }
}
