/*
 * Shows the top bar's leading button, which is a home button outside search mode and a back arrow
 * inside it, chosen by the engine's searchMode. AnimatedContent slides the old button out and the
 * new one in horizontally, mirrored for right-to-left layouts. Home loads the current web
 * fragment's home page; the back arrow flips searchMode off.
 */
package com.torrovia.videolib.components.browser.topbar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.webview.WebViewEngine

// Back arrow icon shown in the navigation bar
private val backArrowIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "back"
    )
}

@Composable
fun WebViewEngine.NavigationBar(iconColor: Color) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Offsets are read when the transition starts, so searchMode is already the new target.
    // Example: entering search in LTR, the back arrow enters from +width (right) and home exits to
    // -width (left). Leaving search reverses this, and RTL swaps every sign.
    AnimatedContent(
        targetState = searchMode,
        transitionSpec = {
            slideInHorizontally(
                initialOffsetX = { width -> if (searchMode) (if (isRtl) -width else width) else (if (isRtl) width else -width) }
            ) togetherWith slideOutHorizontally(
                targetOffsetX = { width -> if (searchMode) (if (isRtl) width else -width) else (if (isRtl) -width else width) }
            )
        },
        label = "Nav (back|home) btn"
    ) { isSearchMode ->
        if (!isSearchMode) {
            // If getCurrentWebViewFragment() returns null, the click only logs and nothing loads.
            IconButton(
                onClick = {
                    RR.i("点击返回首页:${currentFragment}," + getCurrentWebViewFragment())
                    getCurrentWebViewFragment()?.loadHome()
                }) {
                Icon(
                    Icons.Default.Home,
                    "home",
                    tint = iconColor
                )
            }
        } else {
            // Leaves search mode
            IconButton(
                onClick = { searchMode = !searchMode }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "back"
                )
            }
        }
    }

}
