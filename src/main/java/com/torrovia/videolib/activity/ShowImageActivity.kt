package com.torrovia.videolib.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.showimage.ShowImageMain
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.httpkit.VideoType

/**
 * 找到视频的缩略图大图；m3u8 可拖动进度条取各片段的预览帧（ShowImageViewModel）
 * extras: url 缩略图路径, video_url, video_duration 秒, video_height, video_type (VideoType.toName)
 */
class ShowImageActivity : FragmentActivity() {

    private val viewModel: ShowImageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url") ?: run {
            finish()
            return
        }
        enableEdgeToEdge()

        // The view model outlives a rotation; it is filled only the first time.
        if (viewModel.videoUrl == null) {
            viewModel.videoUrl = intent.getStringExtra("video_url")
            viewModel.videoDurationSec = intent.getLongExtra("video_duration", 0)
            viewModel.videoHeight = intent.getIntExtra("video_height", viewModel.videoHeight)
            viewModel.videoType = intent.getStringExtra("video_type")?.let { VideoType.fromName(it) }
            // -1 is the default image: the thumbnail the caller already has.
            viewModel.extIndexMapImage[-1] = url
            RR.i("ShowImageActivity:${viewModel.videoType} ${viewModel.videoUrl}")
            if (viewModel.videoUrl != null) viewModel.initM3u8()
        }

        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)
        setContent {
            val themeParent = DownloadEngine.themeParent
            if (themeParent == null) {
                MaterialTheme { ShowImageMain(viewModel) { finish() } }
            } else {
                themeParent(statusBarController) { ShowImageMain(viewModel) { finish() } }
            }
        }
    }
}
