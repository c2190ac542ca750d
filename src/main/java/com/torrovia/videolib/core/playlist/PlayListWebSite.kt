/*
 * Defines a playlist category keyed by domain. size and isChecked sit in Compose state so readers
 * recompose on change, and they are left out of data-class equality.
 */
package com.torrovia.videolib.core.playlist

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/** 播放列表中的每个分类 */
data class PlayListWebSite(
    val domain : String,
    val iconPath : String
){
    private val sizeState = mutableIntStateOf(1)
    var size : Int
        get() = sizeState.intValue
        set(value) { sizeState.intValue = value }

    private val isCheckedState = mutableStateOf(false)
    var isChecked: Boolean
        get() = isCheckedState.value
        set(value) { isCheckedState.value = value }
}
