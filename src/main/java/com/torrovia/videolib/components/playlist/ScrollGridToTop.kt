/*
 * Jumps the playlist grid straight to its first item, with no animation.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.lazy.grid.LazyGridState

suspend fun playListGridItemOnClick(state: LazyGridState) {
    state.scrollToItem(0)
}
