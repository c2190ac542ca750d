/*
 * Draws the main screen's top bar unless full-screen mode is on, picking its content from the
 * selected bottom-bar tab. The bar's Row measures its own height on each layout and stores it in
 * remembered state. In landscape, that height sizes a spacer as wide as the side navigation, drawn
 * left of the bar in the top bar's container color at the given alpha.
 */
package com.torrovia.videoui.main

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.videolib.components.downloading.topbar.DownloadingTopBar
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.ext.pxToDp
import com.torrovia.videoui.downloaded.DownloadedTopBar
import com.torrovia.videoui.state.MainState
import dev.shreyaspatil.capturable.controller.CaptureController

@Composable
fun NavMainTopBar(
    alphaState: Float,
    context: Context,
    isLandscape: Boolean,
    sideNavWidthState: MutableState<Dp>,
    webViewEngine: WebViewEngine,
    captureController: CaptureController,
    statusBarController: WindowInsetsControllerCompat,
    isShowBgImage: Boolean,
    privacyOptionsRequired: @Composable (MutableState<Boolean>) -> Unit,
    onDownloadedBackClick: () -> Unit
){
    // In full-screen nothing here is composed, so the remembered height is dropped and starts
    // again at zero when the bar returns.
    if (!MainState.isFullScreen) {
        // Keeps the default container color but swaps in alphaState, so 0f makes the spacer fully
        // transparent and 1f fully opaque.
        val alphaColor = TopAppBarDefaults.topAppBarColors().containerColor.copy(alpha = alphaState)
        // Starts at zero, so the landscape spacer has no height until the first layout pass
        // reports one.
        val state = remember { mutableStateOf(0.dp) }
        // 记录顶栏高度，供横屏时的占位 Spacer 使用
        val onHeightChanged = remember(context) {
            { it: LayoutCoordinates -> state.value = it.size.height.pxToDp(context).dp }
        }
        Row(
            modifier = Modifier
                .onGloballyPositioned(onGloballyPositioned = onHeightChanged),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (isLandscape) {
                Spacer(
                    modifier = Modifier
                        .width(sideNavWidthState.value)
                        .height(state.value)
                        .background(alphaColor)
                )
            }
            // weight(1f) gives the tab content all width left after the spacer.
            Box(modifier = Modifier.weight(1f)) {
                // Any index other than 0, 1 or 2 leaves this Box empty.
                when(MainState.bottomBarIndex) {
                    0 -> {
                        SearchTopBar(webViewEngine, captureController, statusBarController, alphaState, isShowBgImage, privacyOptionsRequired)
                    }
                    1 -> {
                        DownloadingTopBar()
                    }
                    2 -> {
                        DownloadedTopBar(onDownloadedBackClick)
                    }
                }
            }
        }
    }
}
