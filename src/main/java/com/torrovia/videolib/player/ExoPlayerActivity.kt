/*
 * Hosts a full-screen Media3 player. onCreate reads the launch extras, picks what to play, builds
 * a PlayerModel around an ExoPlayer and an inflated PlayerView, and draws a Compose back button
 * and title over it. A positive download_id with a record plays the local download. Failing that,
 * it uses a playlist entry at play_list_index whose real url equals video_url. Failing both, it
 * plays the bare url using the title, position, quality and header extras. Pause, resume and
 * destroy are forwarded to the model, and PlayerEngine's callback is given the download id when an
 * activity that built a model is destroyed.
 */
package com.torrovia.videolib.player

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.httpkit.VideoType
import java.util.TreeMap
import org.json.JSONObject

/**
 * 全屏播放器，由 PlayerEngine 带参数启动：
 * 本地视频（download_id）按下载记录播放；网络视频按 video_url、header_json、清晰度表播放，
 * 若在片单里找到对应项目，则记忆进度并可上一个/下一个。
 */
class ExoPlayerActivity : FragmentActivity() {
    /**
     * Stays null when onCreate finishes early, which onDestroy uses to skip the finish callback.
     */
    var playerModel: PlayerModel? = null
    /**
     * Stays -1 when the extra is absent; values of 0 or below never select a local record.
     */
    private var downloadId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("video_url")
        // video_url is required even for local downloads; without it the activity closes before
        // anything is built.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        enableEdgeToEdge()
        downloadId = intent.getLongExtra("download_id", -1L)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_exo_player, null)
        val playerView = view.findViewById<PlayerView>(R.id.exo_player)!!
        // A null record falls through to the url-based choices below.
        val videoState = if (downloadId > 0) VideoRepository.getVideoState(downloadId) else null
        val playItem = if (videoState != null) {
            PlayItem(PlayItemType.VideoState, videoState)
        } else {
            findPlayListItem(url)?.let { PlayItem(PlayItemType.VideoItem, it, VideoItemFrom.PlayList) }
                ?: PlayItem(PlayItemType.VideoItem, url, VideoItemFrom.WebView)
        }
        val model = PlayerModel(this, lifecycleScope, playerView, ExoPlayer.Builder(this).build(), playItem, false)
        playerModel = model
        // Only the bare-url item holds a String, so only that case needs the extras applied before
        // playback; the other items start through autoPlay.
        if (playItem.item is String) {
            playUrl(model, url)
        } else {
            model.autoPlay()
        }
        setContent {
            Box(modifier = Modifier.fillMaxSize()) {
                // The view inflated above is handed to Compose as is, so the PlayerView the model
                // holds is the one on screen.
                AndroidView(modifier = Modifier.fillMaxSize(), factory = { view })
                Row(
                    modifier = Modifier.safeDrawingPadding(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { finish() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "",
                            tint = Color.White
                        )
                    }
                    Text(model.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }

    /** 片单里与播放地址相同的项目（play_list_index 处） */
    private fun findPlayListItem(url: String): VideoItem? {
        // Read as Serializable and cast to Number, so either an Int or a Long extra works; a
        // missing index skips the playlist.
        val index = (intent.getSerializableExtra("play_list_index") as? Number)?.toInt() ?: return null
        val domain = intent.getStringExtra("play_list_domain")
        // An empty or missing domain selects the global list; otherwise the per-domain list is
        // used, which may be absent.
        val list = if (domain.isNullOrEmpty()) PlayListState.list else PlayListState.domainMap[domain]
        // An index out of range or a different url gives null, so a stale index never plays the
        // wrong entry.
        return list?.getOrNull(index)?.takeIf { it.getDownloadVideoItem().okUrl.realUrl == url }
    }

    /** 只有地址的网络视频：直接按参数播放 */
    private fun playUrl(model: PlayerModel, url: String) {
        model.title = intent.getStringExtra("title") ?: ""
        // For example, position_sec 90 starts playback at 90000 ms.
        model.currentPosition = intent.getLongExtra("position_sec", 0L) * 1000
        intent.getStringExtra("m3u8_master_json")?.let { json ->
            val map = TreeMap<Int, String>()
            val obj = JSONObject(json)
            // Keys must parse as integers such as 720 or 1080, and TreeMap keeps them in ascending
            // order.
            obj.keys().forEach { map[it.toInt()] = obj.getString(it) }
            model.qualityMap = map
            // quality is only applied when a quality map was given; it defaults to 0.
            model.currentQuality = intent.getIntExtra("quality", 0)
        }
        val headers = intent.getStringExtra("header_json")?.let { json ->
            val obj = JSONObject(json)
            // Each JSON key and value becomes one request header; without header_json, headers
            // stay null.
            HashMap<String, String>().apply { obj.keys().forEach { put(it, obj.getString(it)) } }
        }
        // A missing video_type extra, or one of another type, plays as Mp4.
        val videoType = intent.getSerializableExtra("video_type") as? VideoType ?: VideoType.Mp4
        RR.i("播放网络视频:$url")
        model.playWithHeader(url, videoType, headers)
    }

    override fun onPause() {
        super.onPause()
        playerModel?.onPause()
    }

    override fun onResume() {
        super.onResume()
        playerModel?.onResume()
    }

    override fun onDestroy() {
        playerModel?.run {
            removePlayerListener()
            onDestroy()
        }
        // For network videos downloadId is still -1, and that is what the callback receives.
        if (playerModel != null) PlayerEngine.playerCallBack.onFinish(downloadId)
        super.onDestroy()
    }
}
