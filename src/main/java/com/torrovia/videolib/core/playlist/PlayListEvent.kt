/*
 * Handles clicks, long presses and deletion on the playlist screen, acting on the shared
 * PlayListState. In grid mode entries are grouped by domain: a null currentDomain shows the domain
 * list, and a non-null one shows that domain's items. Other modes use the flat list. A long press
 * enters checked mode and checks the pressed entry. While checked mode is on, clicks toggle
 * checks. delChecked removes the checked entries and then leaves checked mode.
 */
package com.torrovia.videolib.core.playlist

import android.app.Activity

import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.ViewMode

object PlayListEvent {

    /** 设置多选模式 */
    fun setCheckedModeAll(isCheckedMode : Boolean){
        PlayListState.isCheckedMode = isCheckedMode
        // Leaving checked mode clears every check on domains and list items. Entering it keeps
        // existing checks.
        if (isCheckedMode.not()){
            PlayListState.domainMapList.forEach { it.isChecked = false }
            PlayListState.list.forEach { it.isChecked = false }
        }
    }

    /** 只设置当前菜单模式 */
    fun setCheckedModeCurrent(isCheckedMode: Boolean){
        // Only the entries currently on screen change: all domains, the open domain's items, or
        // the flat list.
        if (OptionsGet.playlistViewMode == ViewMode.GridMode) {
            if (PlayListState.currentDomain == null) {
                PlayListState.domainMapList.forEach { it.isChecked = isCheckedMode }
            }else{
                PlayListState.domainMap[PlayListState.currentDomain!!.domain]?.forEach {
                    it.isChecked = isCheckedMode
                }
            }
        }else{
            PlayListState.list.forEach { it.isChecked = isCheckedMode }
        }
    }

    fun onClick(videoItem: VideoItem, activity: Activity){
        // In checked mode a click toggles selection instead of starting playback.
        if (PlayListState.isCheckedMode) videoItem.isChecked = !videoItem.isChecked
        else PlayerState.playVideoItemForPlayList(videoItem)
    }

    fun onClick(playListWebSite: PlayListWebSite){
        // Outside checked mode a click opens the domain's detail view.
        if (PlayListState.isCheckedMode) playListWebSite.isChecked = !playListWebSite.isChecked
        else PlayListState.currentDomain = playListWebSite
    }

    fun onLongClick(videoItem: VideoItem){
        // A long press only enters checked mode. Once it is on, a long press does nothing, so it
        // never unchecks.
        if (PlayListState.isCheckedMode.not()){
            SysKit.vibrate(DownloadEngine.appContext)
            PlayListState.isCheckedMode = true
            videoItem.isChecked = true
        }
    }

    fun onLongClick(playListWebSite: PlayListWebSite){
        if (PlayListState.isCheckedMode.not()){
            SysKit.vibrate(DownloadEngine.appContext)
            PlayListState.isCheckedMode = true
            playListWebSite.isChecked = true
        }
    }

    /** 删除所有被选中的 */
    fun delChecked() {

        // 多选模式非网格模式
        if (OptionsGet.playlistViewMode != ViewMode.GridMode) {

            // The loop runs over the new list that filter returns, not over PlayListState.list
            // itself.
            PlayListState.list
                .filter { it.isChecked }
                .forEach { PlayListState.del(it, isDelFile = true) }
        }

        // 多选模式网格模式
        else {

            // 当前位于列表模式（非详情模式）
            if (PlayListState.currentDomain == null) {

                PlayListState.domainMapList
                    .filter { it.isChecked }
                    .forEach {
                        // A checked domain removes that domain's whole playlist.
                        PlayListState.delPlayListOfDomain(it.domain)
                    }
            }

            // 当前位于详情模式
            else PlayListState.domainMap[PlayListState.currentDomain!!.domain]
                ?.filter { it.isChecked }
                ?.forEach {
                    PlayListState.del(it, isDelFile = true)
                }
        }

        // Runs on every branch, so each delete ends with checked mode off and all checks cleared.
        setCheckedModeAll(false)
    }

}
