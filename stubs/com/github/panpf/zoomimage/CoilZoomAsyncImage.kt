// Stand-in for zoomimage's com.github.panpf.zoomimage.CoilZoomAsyncImage: hands on to coil3's AsyncImage (no zoom).
package com.github.panpf.zoomimage

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil3.compose.AsyncImage

@Composable
fun CoilZoomAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    AsyncImage(model = model, contentDescription = contentDescription, modifier = modifier)
}
