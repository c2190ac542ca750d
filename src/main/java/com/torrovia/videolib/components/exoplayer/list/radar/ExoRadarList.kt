/*
 * Shows ExoRadarVideoItem while the play item holds a radarItem, and otherwise ExoRadarGroups.
 * Clearing radarItem returns the panel to the groups.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrovia.videolib.player.PlayerModel

@Composable
fun ExoRadarList(modifier: Modifier, playerModel: PlayerModel) {
    if (playerModel.playItem.radarItem != null) ExoRadarVideoItem(modifier, playerModel)
    else ExoRadarGroups(modifier, playerModel)
}
