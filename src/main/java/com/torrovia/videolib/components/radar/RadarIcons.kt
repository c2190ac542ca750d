/*
 * Small icon buttons used in radar list rows. Each one reads StateFlows from RadarItem or
 * VideoItem with collectAsState, so it redraws by itself as the radar or a download moves on. Taps
 * go to a callback or to DownloadEvent. Localised labels come from LangState.
 */
package com.torrovia.videolib.components.radar

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.lottie.RadarAnim
import com.torrovia.videolib.components.radar.ignore.AddIgnore
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.data.event.DownloadEvent
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.entity.DlStatus
import java.io.File

/** Preview-play button of a found video. */
@Composable
fun PlayVideoIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.PlayArrow, contentDescription = LangState.getString(R.string.play_video))
    }
}

/**
 * Radar button of a video: animated while its radar runs. A tap hands the hosting activity's
 * WebView injector to [onClick]; outside such an activity the tap does nothing.
 */
@Composable
fun RadarIcon(radar: RadarItem?, onClick: (HideWebViewState.WebViewInject) -> Unit) {
    // LocalActivity can be null. The is check below rejects both null and any activity that does
    // not implement WebViewInject.
    val activity = LocalActivity.current
    // Without a radar, or before its flow emits, the button counts as not running.
    val isRunning = radar?.isRadarRunning?.collectAsState(false)?.value ?: false
    IconButton(onClick = {
        if (activity is HideWebViewState.WebViewInject) onClick(activity)
    }) {
        if (isRunning) {
            RadarAnim(Modifier.size(24.dp))
        } else {
            Icon(
                painterResource(R.drawable.radar),
                contentDescription = LangState.getString(R.string.radar),
                modifier = Modifier.size(24.dp),
                tint = if (radar != null) colorSuccess else MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * Download state of a video the radar found: play once downloaded ([onPlay] gets its state), a
 * spinner while it downloads, else a one-tap download to the last used location.
 * [linkBaseDir] is the link's cache folder, where the radar keeps the found item's thumbnail.
 */
@Composable
fun DownloadIcon(videoItem: VideoItem, linkBaseDir: File, onPlay: (VideoState) -> Unit) {
    val activity = LocalActivity.current
    // Three states are checked in order: a downloaded id wins, then a live task, then the download
    // button.
    val downloadedId = videoItem.downloadedId.collectAsState().value
    val task = videoItem.downloadingTask
    if (downloadedId != null) {
        // Keyed on the id, so the repository lookup runs once per downloaded id rather than on
        // every recomposition. A null state makes the button do nothing.
        val state = remember(downloadedId) { VideoRepository.getVideoState(downloadedId) }
        IconButton(onClick = { state?.let(onPlay) }) {
            Icon(painterResource(R.drawable.play_circle_24dp_ffffff), null, tint = colorSuccess)
        }
    } else if (task != null && task.stopFlag.dlStatus != DlStatus.Delete) {
        // A task whose stop flag is Delete no longer counts, so the download button comes back.
        // The 48dp box gives the spinner the same footprint as the icon buttons beside it.
        Box(Modifier.size(48.dp)) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    } else {
        IconButton(onClick = {
            if (videoItem.thumbPath == null) {
                linkBaseDir.resolve(videoItem.videoType.toName()).resolve("thumb.jpg")
                    .takeIf { it.exists() }?.let { videoItem.thumbPath = it.absolutePath }
            }
            DownloadEvent.onOneKeyDownloadVideoClick(videoItem, activity)
        }) {
            // The drawable is scaled down to 24dp to match the other row icons.
            Icon(painterResource(R.drawable.download_48dp), LangState.getString(R.string.download_video), Modifier.size(24.dp))
        }
    }
}

/** Adds an ignore rule made from this link's URL. */
@Composable
fun IgnoreIcon(link: Link) {
    val isShow = remember { mutableStateOf(false) }
    // AddIgnore stays in the composition and watches isShow, so the button below only has to set
    // it to true. The link's URL is the source of the rule.
    AddIgnore(isShow, LangState.getString(R.string.ignore_rules), null, link.url)
    IconButton(onClick = { isShow.value = true }) {
        Icon(painterResource(R.drawable.iconpark_allapplications), LangState.getString(R.string.ignore_rules), Modifier.size(20.dp))
    }
}

/** Marks an HTTP 429 (too many requests) failure; a tap explains it. */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun RadarErr429Icon(modifier: Modifier) {
    // isPersistent keeps the tooltip up until it is dismissed instead of hiding it after a
    // timeout.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
        tooltip = { PlainTooltip { Text(LangState.getString(R.string.http_429_too_many_requests)) } },
        state = rememberTooltipState(isPersistent = true)
    ) {
        // The 18dp size is appended to the caller's modifier, so any padding from the caller
        // applies outside it.
        Icon(Icons.Filled.Warning, LangState.getString(R.string.http_429_too_many_requests), modifier.size(18.dp), tint = colorWarn)
    }
}

/** Small "premium" badge; grey until the user is premium. */
@Composable
fun PremiumLogo(isPremium: Boolean) {
    Icon(
        painterResource(R.drawable.premium),
        contentDescription = "premium",
        modifier = Modifier.size(18.dp),
        tint = if (isPremium) colorWarn else Color.Gray
    )
}
