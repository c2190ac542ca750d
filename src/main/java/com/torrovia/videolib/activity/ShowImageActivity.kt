/*
 * Shows a large thumbnail for a found video and, through ShowImageViewModel, prepares m3u8 frame
 * previews. The companion packs the highest-quality item's fields into extras. onCreate copies
 * them into the view model only on first creation, then composes ShowImageMain inside the
 * library's theme wrapper. It falls back to plain MaterialTheme when no wrapper is set.
 */
package com.torrovia.videolib.activity

import android.app.Activity
import android.content.Intent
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
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.VideoType

/**
 * 找到视频的缩略图大图；m3u8 可拖动进度条取各片段的预览帧（ShowImageViewModel）
 * extras: url 缩略图路径, video_url, video_duration 秒, video_height, video_type (VideoType.toName)
 */
class ShowImageActivity : FragmentActivity() {

    companion object {
        /**
         * 视频卡片的缩略图：按最高画质的那一项打开（master 的预览帧取自它的子 m3u8）
         */
        fun showImageForVideoItem(activity: Activity, videoItem: VideoItem, thumbPath: String) {
            // Uses the highest-quality variant for the URL, duration, height and type, whatever
            // item the card showed.
            val item = videoItem.getMaxQualityVideoItem()
            val intent = Intent(activity, ShowImageActivity::class.java)
            intent.putExtra("url", thumbPath)
            intent.putExtra("video_url", item.okUrl.url)
            intent.putExtra("video_duration", item.durationSecond)
            intent.putExtra("video_height", item.quality)
            intent.putExtra("video_type", item.videoType.toName())
            activity.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity, so its fields survive a configuration change.
     */
    private val viewModel: ShowImageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a thumbnail path there is nothing to show; it finishes and returns before any
        // content is set.
        val url = intent.getStringExtra("url") ?: run {
            finish()
            return
        }
        enableEdgeToEdge()

        // The view model outlives a rotation; it is filled only the first time.
        if (viewModel.videoUrl == null) {
            viewModel.videoUrl = intent.getStringExtra("video_url")
            // Defaults to 0 seconds when the extra is missing.
            viewModel.videoDurationSec = intent.getLongExtra("video_duration", 0)
            // Without the extra, the view model keeps its current height.
            viewModel.videoHeight = intent.getIntExtra("video_height", viewModel.videoHeight)
            // A missing type stays null instead of being parsed.
            viewModel.videoType = intent.getStringExtra("video_type")?.let { VideoType.fromName(it) }
            // -1 is the default image: the thumbnail the caller already has.
            viewModel.extIndexMapImage[-1] = url
            RR.i("ShowImageActivity:${viewModel.videoType} ${viewModel.videoUrl}")
            // Frame previews are prepared only when a video URL was passed.
            if (viewModel.videoUrl != null) viewModel.initM3u8()
        }

        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)
        setContent {
            // Set by the app in MyApp.onCreate; the null branch covers hosts that never set it.
            val themeParent = DownloadEngine.themeParent
            if (themeParent == null) {
                MaterialTheme { ShowImageMain(viewModel) { finish() } }
            } else {
                themeParent(statusBarController) { ShowImageMain(viewModel) { finish() } }
            }
        }
    }
}
