// Stand-in for capturable's controller (dev.shreyaspatil.capturable.controller.CaptureController and
// rememberCaptureController): the content under Modifier.capturable is recorded into a Compose graphics layer, and
// captureAsync() turns that layer into an ImageBitmap.
package dev.shreyaspatil.capturable.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class CaptureController internal constructor(
    internal val graphicsLayer: GraphicsLayer,
    private val scope: CoroutineScope,
) {
    /** Captures what the capturable content last drew. */
    fun captureAsync(): Deferred<ImageBitmap> = scope.async { graphicsLayer.toImageBitmap() }
}

@Composable
fun rememberCaptureController(): CaptureController {
    val graphicsLayer = rememberGraphicsLayer()
    val scope = rememberCoroutineScope()
    return remember(graphicsLayer, scope) { CaptureController(graphicsLayer, scope) }
}
