/*
 * Shows a full-width, horizontally scrolling strip of website chips on the surface colour, as one
 * item inside an outer lazy list. It passes the selected-site state, the site list and the map
 * straight to WebSiteChips, so any change WebSiteChips makes to webSite reaches whoever shares
 * that state.
 */
package com.torrovia.videolib.components.downloading.history

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WebSiteFilterHeader(
    private val map: Map<String, Int>,
    private val webSite: MutableState<Any?>,
    private val webSiteList: SnapshotStateList<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        // The background is set before the padding, so the 2 dp vertical padding is filled with
        // the surface colour too.
        LazyRow(
            modifier = Modifier.background(MaterialTheme.colorScheme.surface).fillMaxWidth()
                .padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            item {
                WebSiteChips(webSite, webSiteList, map)
            }
        }
    }
}
