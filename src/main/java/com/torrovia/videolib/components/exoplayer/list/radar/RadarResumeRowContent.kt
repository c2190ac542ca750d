package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torrovia.videolib.components.radar.RadarResumeRow
import com.torrovia.videolib.core.webview.hidewebview.RadarItem

// List item showing the resume row of a radar item with its fail count.
@Composable
internal fun ExoRadarVideoItemErrorInfo(
    radarItem: RadarItem,
    failCount: Int,
) {
        // The LazyItemScope receiver is unused. The row depends only on the radar item and fail
        // count captured at construction.
        RadarResumeRow(
            radarItem,
            failCount,
        )
    }
