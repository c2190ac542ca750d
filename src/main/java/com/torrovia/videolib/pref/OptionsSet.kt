/*
 * The setter side of the playlist view mode; it only forwards to OptionsGet.setMyPlaylistViewMode.
 */
package com.torrovia.videolib.pref

object OptionsSet {

    fun setPlayListViewMode(mode: ViewMode) {
        OptionsGet.setMyPlaylistViewMode(mode)
    }
}
