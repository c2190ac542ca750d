package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.core.webview.hidewebview.RadarState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.player.PlayerModel

// Sticky header for a radar item. The header's callback restarts the captured
// radar item from its seed, but only when a web view inject is present.
@Composable
internal fun ExoRadarVideoItemHeader(
    radarItem: RadarItem,
    playerModel: PlayerModel,
    activity: HideWebViewState.WebViewInject?,
) {
        // Keyed on activity and radarItem, so the same callback instance survives recompositions
        // until either of them changes.
        val callUrl = remember<(RadarItem) -> Unit>(activity, radarItem) {
            { _: RadarItem ->
                activity?.let {
                    // The lambda's RadarItem argument is ignored. The captured radarItem is always
                    // the one restarted, and nothing happens when activity is null.
                    val seed = RadarState.findRadarSeed(radarItem)
                    // Only VideoItem and VideoState seeds restart the item. Any other result is
                    // ignored.
                    when (seed) {
                        is VideoItem -> radarItem.clearAndReStart(seed)
                        is VideoState -> radarItem.clearAndReStart(seed)
                        else -> {}
                    }
                }
            }
        }
        ExoRadarHeader(radarItem, playerModel, callUrl)
    }
