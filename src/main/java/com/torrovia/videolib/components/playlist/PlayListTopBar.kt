/*
 * Picks and draws the playlist screen's top app bar from shared state in PlayListState and the
 * stored view mode read through OptionsGet. PlayListTopBar chooses one of three private bars: a
 * selection bar while isCheckedMode is on, a domain bar when grid mode has a domain open, and the
 * default bar otherwise. The bars only write back to that shared state (currentDomain,
 * isCheckedMode, and the view mode through OptionsSet) or call PlayListEvent and PlayListState
 * actions, and recomposition then swaps the bar. Setting currentDomain to null is the way back
 * from one domain to the grid of domains.
 */
package com.torrovia.videolib.components.playlist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddTask
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.playlist.PlayListEvent
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsSet
import com.torrovia.videolib.pref.ViewMode

@Composable
fun PlayListTopBar() {
    // Checked mode is tested first, so starting a selection inside an open domain keeps
    // currentDomain set, and the selection bar then counts only that domain's entries.
    if (PlayListState.isCheckedMode){
        TopBarCheckedMode()
    }else {
        // The domain bar needs both grid mode and an open domain, so a currentDomain left set in
        // list or flow mode is ignored here.
        if (OptionsGet.playlistViewMode== ViewMode.GridMode&&PlayListState.currentDomain!=null){
            TopBarDomain()
        }else{
            ThisTopBar()
        }
    }


}


@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBarDomain(){
    TopAppBar(
        navigationIcon = {
            IconButton(onClick = {
                PlayListState.currentDomain=null
            }) {
                // The back arrow and the BackHandler below both clear currentDomain, which sends
                // PlayListTopBar back to the default bar.
                Icon(imageVector = Icons.Default.ArrowBack, contentDescription = LangState.getString(R.string.back))
            }
        },
        title = {
            Text(text ="${PlayListState.currentDomain?.domain}、${PlayListState.currentDomain?.size}" )
        },
        actions = {
            IconButton(onClick = {
                PlayListState.isCheckedMode = true
            }) {
                Icon(
                    imageVector = Icons.Default.AddTask,
                    contentDescription = LangState.getString(R.string.checked_play)
                )
            }
        }
    )
    // The handler is active only while this bar is composed, so a system back press closes the
    // open domain instead of leaving the screen.
    BackHandler {
        PlayListState.currentDomain=null
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ThisTopBar() {
    TopAppBar(
        title = {
            Text(text = LangState.getString(R.string.my_play_list), modifier = Modifier.clickable {
                if (OptionsGet.playlistViewMode==ViewMode.GridMode&&PlayListState.currentDomain!=null){
                    PlayListState.currentDomain=null
                }
            })
        }, actions = {
            IconButton(
                onClick = {
                    OptionsSet.setPlayListViewMode(ViewMode.ListMode)
                    PlayListState.onRefresh()
                }, enabled =  OptionsGet.playlistViewMode!=ViewMode.ListMode
            ) {
                // Disabled once list mode is already stored. onRefresh runs after the mode is
                // saved, so the reload sees the new mode.
                Icon(
                    painter = painterResource(id = R.drawable.ic_view_list_24), contentDescription = LangState.getString(R.string.list_mode)
                )

            }
            IconButton(
                onClick = {
                    if (OptionsGet.isPlaylistViewShowType0){
                        // With isPlaylistViewShowType0 set, the second button switches to grid
                        // mode and builds the domain list before the shared onRefresh. Otherwise
                        // it switches to flow mode. The enabled expression disables the button
                        // only when the mode it would pick is already active.
                        OptionsSet.setPlayListViewMode(ViewMode.GridMode)
                        PlayListState.getDomainMapList()
                    }else{
                        OptionsSet.setPlayListViewMode(ViewMode.FlowMode)
                    }
                    PlayListState.onRefresh()
                }, enabled = if (OptionsGet.isPlaylistViewShowType0){OptionsGet.playlistViewMode!=ViewMode.GridMode}else true && OptionsGet.playlistViewMode!=ViewMode.FlowMode,
            ) {
                if (OptionsGet.isPlaylistViewShowType0){
                    Icon(imageVector = Icons.Default.Apps, contentDescription = LangState.getString(R.string.domain_mode))
                }else{
                    Icon(painter = painterResource(id = R.drawable.ic_tile_small), contentDescription = LangState.getString(R.string.flow_mode))
                }

            }
            IconButton(onClick = {
                PlayListState.isCheckedMode = true
            }) {
                Icon(
                    imageVector = Icons.Default.AddTask,
                    contentDescription = LangState.getString(R.string.checked_play)
                )
            }
            if (OptionsGet.playlistViewMode==ViewMode.GridMode&&PlayListState.currentDomain==null){
                // Shown only in the grid overview with no domain open. It opens the
                // RefreshLinkWarn dialog rather than refreshing directly, and stays disabled while
                // isAllRefreshing is true.
                IconButton(onClick = {
                    RefreshLinkWarn.show(true)
                }, enabled = !PlayListState.isAllRefreshing) {
                    Icon(
                        imageVector = Icons.Default.Link,
                        contentDescription = LangState.getString(R.string.refresh_link),
                    )
                }
            }
        })
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TopBarCheckedMode() {
    // Recounted on every composition from whichever collection is on screen: domainMapList in the
    // grid overview, the open domain's entries in domainMap, or list in the other modes. For
    // example, 3 checked items out of 5 give "3" in the title and enable delete.
    var checkedNum=0
    if (OptionsGet.playlistViewMode==ViewMode.GridMode){
        if (PlayListState.currentDomain==null){
            PlayListState.domainMapList.forEach{
                if(it.isChecked){
                    checkedNum++
                }
            }
        }else{
            // The !! relies on the null check just above. A domain key missing from domainMap
            // gives null, so the count stays 0.
            PlayListState.domainMap[PlayListState.currentDomain!!.domain]?.forEach{
                if(it.isChecked){
                    checkedNum++
                }
            }
        }

    }else{
        PlayListState.list.forEach {
            if(it.isChecked){
                checkedNum++
            }
        }
    }
    TopAppBar(
        title = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                //全选按钮
                val state=remember{
                    // The select-all box keeps its own remembered flag, which starts unchecked
                    // each time this bar enters composition. It is not derived from the items, so
                    // toggling single items does not change it.
                    mutableStateOf(false)
                }
                Checkbox(checked = state.value, onCheckedChange = {
                    state.value=it
                    PlayListEvent.setCheckedModeCurrent(it)
                })
                //选择项目数
                Text(
                    text = LangState.getString(R.string.has_selected, checkedNum.toString()),
                    modifier = Modifier.weight(1f)
                )

            }
        },
        actions = {
            val showConfirm=remember{
                // The delete button only sets showConfirm, which is passed to ConfirmCommon.
                // delChecked runs in its trailing lambda, and onCancel adds nothing.
                mutableStateOf(false)
            }
            ConfirmCommon(
                show = showConfirm,
                title=LangState.getString(R.string.del),
                desc=LangState.getString(R.string.delete_all),
                onCancel={

                }){
                PlayListEvent.delChecked()
            }
            IconButton(onClick = {
                showConfirm.value=true
            }, enabled = checkedNum>0) {
                // Disabled while checkedNum is 0, so the confirmation cannot open for an empty
                // selection.
                Icon(imageVector = Icons.Default.Delete, contentDescription = LangState.getString(R.string.del))
            }
        }
    )
}
