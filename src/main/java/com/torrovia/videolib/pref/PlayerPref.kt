/*
 * Compose-observable player options, each seeded from OptionsPref with a default when its key is
 * absent. The values are read once, when the object is first used. Assigning a property here
 * changes only memory, so persistence depends on the setting rows also writing OptionsPref under
 * the same key.
 */
package com.torrovia.videolib.pref

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Player settings, read once from OptionsPref; the setting rows write the same keys back.
 */
object PlayerPref {
    /**
     * The key names mix styles (snake_case, camelCase, a player prefix). Each one must match what
     * the setting rows write, or a change will not be reloaded.
     */
    var videoListOpenWhenEnter by mutableStateOf(OptionsPref.getBoolean("video_list_open_when_enter", false))
    var enterHorizontalScreen by mutableStateOf(OptionsPref.getBoolean("enterHorizontalScreen", false))
    var enableZoom by mutableStateOf(OptionsPref.getBoolean("playerEnableZoom", true))
    var enableZoomLock by mutableStateOf(OptionsPref.getBoolean("playerEnableZoomLock", false))
    var doubleClickStartPause by mutableStateOf(OptionsPref.getBoolean("doubleClickStartPause", true))
    var doubleClickStartPauseEnableLock by mutableStateOf(OptionsPref.getBoolean("doubleClickStartPauseEnableLock", false))
    var longPressSpeed3x by mutableStateOf(OptionsPref.getBoolean("longPressSpeed3x", true))
    var longPressSpeed3xEnableLock by mutableStateOf(OptionsPref.getBoolean("longPressSpeed3xEnableLock", false))
    var slideToFastForwardAndBack by mutableStateOf(OptionsPref.getBoolean("slideToFastForwardAndBack", true))
    var slideToFastForwardAndBackEnableLock by mutableStateOf(OptionsPref.getBoolean("slideToFastForwardAndBackEnableLock", false))
}
