// Stand-in for capturable's Modifier.capturable (dev.shreyaspatil.capturable.capturable): records the content into
// the controller's Compose graphics layer, then draws that layer.
package dev.shreyaspatil.capturable

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.drawLayer
import dev.shreyaspatil.capturable.controller.CaptureController

fun Modifier.capturable(controller: CaptureController): Modifier = this.drawWithContent {
    val graphicsLayer = controller.graphicsLayer
    graphicsLayer.record { this@drawWithContent.drawContent() }
    drawLayer(graphicsLayer)
}
