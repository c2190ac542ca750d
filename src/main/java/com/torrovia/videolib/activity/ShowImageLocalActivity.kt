/*
 * Shows one image, a local path or a URL, full screen with zoom on a black background, with a
 * round back button over it. Callers use start, which passes the path as the only extra. The
 * content goes inside the library's theme wrapper when one is set.
 */
package com.torrovia.videolib.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.github.panpf.zoomimage.CoilZoomAsyncImage
import com.torrovia.videolib.core.DownloadEngine

/**
 * 长按菜单里的图片大图：本地缓存文件的路径，或没有缓存时的图片链接
 */
class ShowImageLocalActivity : FragmentActivity() {

    companion object {
        private const val EXTRA_PATH = "path"

        fun start(activity: Activity?, path: String) {
            // A null caller starts nothing.
            activity ?: return
            val intent = Intent(activity, ShowImageLocalActivity::class.java)
            intent.putExtra(EXTRA_PATH, path)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing path finishes the activity before enableEdgeToEdge and setContent run.
        val path = intent.getStringExtra(EXTRA_PATH) ?: run {
            finish()
            return
        }
        enableEdgeToEdge()
        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)
        setContent {
            val themeParent = DownloadEngine.themeParent
            if (themeParent == null) {
                MaterialTheme { Main(path) }
            } else {
                themeParent(statusBarController) { Main(path) }
            }
        }
    }

    @Composable
    private fun Main(path: String) {
        // The inner padding is applied only to the button's box, so the image fills the screen
        // under the system bars while the button stays clear of them.
        Scaffold { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
            ) {
                // Drawn first, so the button box placed after it sits on top. The same model
                // parameter takes a file path or a URL.
                CoilZoomAsyncImage(
                    model = path,
                    contentDescription = "view image",
                    modifier = Modifier.fillMaxSize()
                )
                Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                    IconButton(
                        onClick = { finish() },
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .clip(CircleShape)
                            .background(Color.White.copy(0.1f)),
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
