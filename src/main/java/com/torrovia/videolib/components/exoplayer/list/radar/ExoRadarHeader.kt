/*
 * Draws the header bar above a selected radar item: a back button, the tabs, an overflow menu and
 * an optional close button. It reads the item's link list and found count from its state flows, so
 * the row recomposes whenever either one changes, and it passes both to the tabs and the menu.
 * Setting the play item's radarItem to null from the back button is what makes ExoRadarList show
 * the groups again.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.components.exoplayer.list.CloseButton
import com.torrovia.videolib.components.radar.RadarHeaderTabs
import com.torrovia.videolib.components.radar.RadarMenu
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.player.PlayerModel

@Composable
fun ExoRadarHeader(
    radarItem: RadarItem,
    playerModel: PlayerModel,
    onReStart: (RadarItem) -> Unit
) {
    Column(modifier = Modifier.background(Color(0xFF333333))) {
        // Both flows are collected here in the Column, so the tabs and the menu get the same
        // values in each recomposition.
        val links = radarItem.allLinkList.collectAsState().value
        val foundNum = radarItem.foundItemNum.collectAsState().value
        Row(
            modifier = Modifier
                .background(Color(0xFF333333))
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Leaves the selected radar item and returns to the group list
            IconButton(
                onClick = {
                    playerModel.playItem.radarItem = null
                }, content = `ComposableSingletons$ExoRadarHeaderKt`.`lambda-1`)
            // Weight 1f gives the tabs all the width the buttons leave over, which pushes the menu
            // and close buttons to the end of the row.
            RadarHeaderTabs(
                Modifier.weight(1f),
                radarItem = radarItem,
                links,
                foundNum,
                Color.White,
                onOpenFromUrl = {
                }
            )
            // remember keeps the menu's open flag across recompositions. RadarMenu gets the state
            // object itself rather than its value, so it sees when the button sets it to true.
            var isShowMenu = remember {
                mutableStateOf(false)
            }
            IconButton(onClick = {
                isShowMenu.value = true
            }) {
                RadarMenu(isShowMenu, links, radarItem, onReStart)
                Icon(Icons.Filled.MoreVert, null, Modifier.size(24.dp), Color.White)
            }
            // The close button is shown only while the player model's isShowVideoListSide flag is
            // true.
            if (playerModel.isShowVideoListSide) CloseButton(playerModel)
        }
    }
}
