/*
 * Sets the shared isShowDel flag to true, so composables that read it recompose with the flag set.
 */
package com.torrovia.videolib.components.exoplayer

import androidx.compose.runtime.MutableState

/**
 * 删除图标点击
 * @param isShowDel
 */
internal class ShowSubsDeleteAction(
    private val isShowDel: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isShowDel.value = true
    }
}
