package com.torrovia.videolib.components.browser.topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.core.webview.SearchState

// Icon of the currently selected search engine
internal val lambda1: @Composable () -> Unit = {
    Image(
        bitmap = ImageBitmap.imageResource(SearchState.currentSearchEngine.icon),
        contentDescription = null,
        modifier = Modifier.width(20.dp).aspectRatio(1f)
    )
}
