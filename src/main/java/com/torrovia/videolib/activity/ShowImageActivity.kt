package com.torrovia.videolib.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.torrovia.videolib.components.showimage.ShowImageMain
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.VideoType

/** Frame preview of a found video: hosts ShowImageMain with the extras url, video_url, video_duration, video_height, video_type. */
class ShowImageActivity : FragmentActivity() {
    companion object {
        fun showImageForVideoItem(activity: Activity, videoItem: VideoItem, thumbPath: String) {
            val intent = Intent(activity, ShowImageActivity::class.java)
            intent.putExtra("url", thumbPath)
            intent.putExtra("video_url", videoItem.okUrl.url)
            intent.putExtra("video_duration", videoItem.durationSecond)
            intent.putExtra("video_height", videoItem.quality)
            intent.putExtra("video_type", videoItem.videoType.toName())
            activity.startActivity(intent)
        }
    }

    private val viewModel: ShowImageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.videoUrl = intent.getStringExtra("video_url")
        if (viewModel.videoUrl == null) {
            finish(); return
        }
        viewModel.videoType = intent.getStringExtra("video_type")?.let { VideoType.fromName(it) }
        viewModel.videoDurationSec = intent.getLongExtra("video_duration", 0L)
        viewModel.videoHeight = intent.getIntExtra("video_height", viewModel.videoHeight)
        viewModel.initM3u8()
        setContent {
            ShowImageMain(viewModel) { finish() }
        }
    }
}
