/*
 * Lets the user pick the search engine from the top bar. An icon button shows
 * SearchState.currentSearchEngine and opens a dropdown built from SearchState.searchEngineList.
 * Picking an entry writes it back to currentSearchEngine and closes the menu. Whether the menu is
 * open is kept locally in remembered state.
 */
package com.torrovia.videolib.components.browser.topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.core.webview.SearchState

// Icon of the currently selected search engine
private val currentSearchEngineIcon: @Composable () -> Unit = {
    Image(
        bitmap = ImageBitmap.imageResource(SearchState.currentSearchEngine.icon),
        contentDescription = null,
        modifier = Modifier.width(20.dp).aspectRatio(1f)
    )
}

/** Shows the current engine's icon; tapping lists the engines to choose from. */
@Composable
fun SearchEngineSwitch() {
    // Remembered per composition, so the menu starts closed again each time this switch re-enters
    // composition.
    val isShowMenu = remember { mutableStateOf(false) }
    // The Box gives DropdownMenu an anchor, so the menu opens at the icon button's position.
    Box {
        IconButton(onClick = { isShowMenu.value = true }, content = currentSearchEngineIcon)
        DropdownMenu(isShowMenu.value, onDismissRequest = { isShowMenu.value = false }) {
            // Reading .value makes the menu recompose when the engine list changes; an empty list
            // opens an empty menu.
            SearchState.searchEngineList.value.forEach { engine ->
                DropdownMenuItem(
                    text = { Text(engine.name) },
                    leadingIcon = {
                        Image(
                            bitmap = ImageBitmap.imageResource(engine.icon),
                            contentDescription = null,
                            modifier = Modifier.width(20.dp).aspectRatio(1f)
                        )
                    },
                    onClick = {
                        SearchState.currentSearchEngine = engine
                        isShowMenu.value = false
                    }
                )
            }
        }
    }
}
