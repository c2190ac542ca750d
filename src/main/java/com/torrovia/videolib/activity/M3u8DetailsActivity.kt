package com.torrovia.videolib.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.video.activity.MyBaseActivity
import com.torrovia.videolib.core.DownloadEngine

class M3u8DetailsActivity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a url the screen closes and returns before any content is set.
        val url = intent.getStringExtra("url") ?: run {
            finish()
            return
        }

        enableEdgeToEdge()

        val masterUrl = intent.getStringExtra("master_url")
        val name = intent.getStringExtra("name") ?: "Details"
        // The text is split once at creation, so later changes are not shown. Empty text still
        // yields one blank line, because "".lines() is [""].
        val list = M3u8DetailData.m3u8DetailText.lines()

        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)

        setContent {
            val themeParent = DownloadEngine.themeParent
            // Falls back to plain MaterialTheme when no theme wrapper is set.
            if (themeParent == null) {
                MaterialTheme { Entrance(masterUrl, url, list, name) }
            } else {
                themeParent(statusBarController) { Entrance(masterUrl, url, list, name) }
            }
        }
    }

    /**
     * Both shared texts are reset here so the next screen does not start with this one's content.
     */
    override fun onDestroy() {
        super.onDestroy()
        M3u8DetailData.m3u8DetailText = ""
        M3u8DetailData.m3u8MasterText = ""
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Entrance(masterUrl: String?, url: String, list: List<String>, name: String) {
        // A null masterUrl shows Details; otherwise Main is shown with the name.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("M3u8 Details") },
                    navigationIcon = { IconButton({ finish() }) { Icon(Icons.Default.ArrowBack, "") } },
                )
            },
        ) { paddingValues ->
            if (masterUrl == null) Details(paddingValues, url, list)
            else Main(paddingValues, masterUrl, url, list, name)
        }
    }
}
