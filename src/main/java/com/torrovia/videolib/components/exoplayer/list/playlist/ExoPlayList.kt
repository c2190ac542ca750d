/*
 * Chooses which playlist view to render from the player model. When playListDomain is non-empty,
 * it looks up that domain's state and shows its video items. When playListDomain is empty, it
 * shows ExoPlayListDomain instead.
 */
package com.torrovia.videolib.components.exoplayer.list.playlist

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.player.PlayerModel

/**
 * onChangeVideoListMode is passed only to ExoPlayListVideoItem; the ExoPlayListDomain branch never
 * receives it.
 */
@Composable
fun ExoPlayList(modifier: Modifier, playerModel: PlayerModel,onChangeVideoListMode: (mode: Int) -> Unit) {
    if(playerModel.playListDomain.isNotEmpty()){
        // If the domain has no entry in PlayListState.domainMap, the lookup yields null and the
        // let below renders nothing.
        val playListDomain = PlayListState.domainMap[playerModel.playListDomain]
        playListDomain?.let {
            ExoPlayListVideoItem(
                modifier,
                playerModel,
                it,
                onChangeVideoListMode
            )
        }
    }else{
        ExoPlayListDomain(modifier,playerModel)
    }
}
