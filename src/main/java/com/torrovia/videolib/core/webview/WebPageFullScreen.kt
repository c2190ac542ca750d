/*
 * Shows the view that the current tab's model holds for full screen, filling a black box, and
 * draws nothing when there is no tab or no such view. Back leaves full screen by calling the
 * WebChromeClient's onHideCustomView and then clearing the model's view; because that view is
 * Compose state, the composable then draws nothing. A corner button switches the activity between
 * sensor landscape and sensor portrait.
 */
package com.torrovia.videolib.core.webview

import android.content.pm.ActivityInfo
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/** A web page's video shown full screen while the page asks for it, with a button to turn the screen. */
@Composable
fun WebPageFullScreen(engine: WebViewEngine) {
    val viewModel = engine.currentFragment?.myViewModel ?: return
    val view = viewModel.fullScreenVideoView ?: return
    val activity = LocalActivity.current
    BackHandler {
        // The chrome client is told first so the page leaves full screen, and then the state is
        // cleared.
        engine.currentFragment?.webView?.webChromeClient?.onHideCustomView()
        viewModel.setFullScreenVideoView(null)
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // A view can have only one parent, so it is detached from any earlier parent before
        // AndroidView adds it.
        AndroidView(factory = {
            (view.parent as? ViewGroup)?.removeView(view)
            view
        }, modifier = Modifier.fillMaxSize())
        IconButton(
            onClick = {
                activity?.requestedOrientation =
                    if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            },
            modifier = Modifier.align(Alignment.TopEnd).padding(16.dp),
            content = ComposableSingletons.WebPageFullScreenKt.lambda_1
        )
    }
}
