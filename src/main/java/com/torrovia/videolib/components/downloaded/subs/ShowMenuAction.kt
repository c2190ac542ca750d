/*
 * Wraps a menu visibility flag as a no-argument callback that only ever sets it to true.
 */
package com.torrovia.videolib.components.downloaded.subs

import androidx.compose.runtime.MutableState

class ShowMenuAction(private val isShowMenu: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        isShowMenu.value = true
    }

}
