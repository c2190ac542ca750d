package com.torrovia.videolib.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import coil3.compose.AsyncImage
import java.io.File

/** Full-screen view of a downloaded or cached image (a file path or a content uri); a tap closes it. */
class ShowImageLocalActivity : FragmentActivity() {
    companion object {
        fun start(activity: Activity?, path: String) {
            activity ?: return
            activity.startActivity(Intent(activity, ShowImageLocalActivity::class.java).putExtra("path", path))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra("path")
        if (path == null) {
            finish(); return
        }
        val model: Any = if (path.startsWith("/")) File(path) else path.toUri()
        setContent {
            AsyncImage(
                model = model,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().background(Color.Black).clickable { finish() }
            )
        }
    }
}
