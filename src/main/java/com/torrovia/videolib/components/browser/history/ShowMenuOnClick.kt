/*
 * A click callback that sets the shared menu-visibility state to true; it never sets it back to
 * false.
 */
package com.torrovia.videolib.components.browser.history

import androidx.compose.runtime.MutableState

class ShowMenuOnClick(
    private val isShowMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowMenu.value = true
    }
}
