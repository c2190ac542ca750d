/*
 * Builds the home tab's browser top bar on WebViewEngine.SearchModeTopBar and owns the state for
 * its main menu and the extract-video dialog. Both are driven by shared MutableState flags: the
 * bar sets showMainMenu, a menu entry sets showPickVideo, and PickVideoInputAlert reads it. Going
 * to the tab page first tries to capture the home page into MainState.homeCapture.
 */
package com.torrovia.videoui.main

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.video.R
import com.torrovia.video.activity.ComposeActivity
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.browser.topbar.SearchModeTopBar
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videoui.pick_video.PickVideoInputAlert
import com.torrovia.videoui.state.MainState
import com.torrovia.wall.WallState
import dev.shreyaspatil.capturable.controller.CaptureController
import kotlinx.coroutines.launch

/**
 * 浏览器顶栏（首页标签）：地址栏 + 新标签 + 标签数 + 主菜单。
 * 有壁纸时首页的图标用壁纸的字体颜色。点标签数先截取首页图，再打开标签页。
 */
@Composable
fun SearchTopBar(
    webViewEngine: WebViewEngine,
    captureController: CaptureController,
    statusBarController: WindowInsetsControllerCompat,
    alpha: Float,
    isShowBgImage: Boolean,
    privacyOptionsRequired: @Composable (MutableState<Boolean>) -> Unit
) {
    // Both flags are remembered here so they outlive the menu. The extract entry closes the menu
    // and opens the dialog in the same click.
    val showMainMenu = remember { mutableStateOf(false) }
    val showPickVideo = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Null when there is no background image. Otherwise the tint follows the wallpaper's font
    // colour, animating over 300ms when that colour changes.
    val iconColor = if (isShowBgImage) {
        animateColorAsState(WallState.currentWallPaper.fontColor, tween(300), label = "topbar tint")
    } else null

    webViewEngine.SearchModeTopBar(
        alpha = alpha,
        onShowMainMenu = { showMainMenu.value = true },
        onGoTabClick = {
            scope.launch {
                // Captures only while the home page is showing; on a web page the previous
                // homeCapture is left as it is.
                if (webViewEngine.currentIsHome.value) {
                    // A failed capture is only logged and does not stop the navigation to the tab
                    // page.
                    try {
                        MainState.homeCapture.value = captureController.captureAsync().await()
                    } catch (e: Exception) {
                        RR.i("首页截图失败:${e.message}")
                    }
                }
                // Runs after the capture has finished, so the tab page can read the new image.
                MainState.navGo(Page.Tab)
            }
        },
        iconColor = iconColor,
        mainMenu = { MainMenu(webViewEngine, showMainMenu, showPickVideo, privacyOptionsRequired) }
    )
    // Kept outside the menu so the dialog stays open after the menu closes.
    PickVideoInputAlert(showPickVideo)
}

/**
 * 主菜单：提取视频（按网址）、书签、历史记录、设置、网页二维码（不在首页时），需要时加上隐私选项
 */
@Composable
private fun MainMenu(
    webViewEngine: WebViewEngine,
    showDialog: MutableState<Boolean>,
    showPickVideo: MutableState<Boolean>,
    privacyOptionsRequired: @Composable (MutableState<Boolean>) -> Unit
) {
    // May be null; in that case the bookmark, history and settings entries only close the menu.
    val activity = LocalActivity.current
    // Dismissing by tapping outside clears showDialog, the same flag MenuItem clears on click.
    DropdownMenu(expanded = showDialog.value, onDismissRequest = { showDialog.value = false }) {
        MenuItem(
            LangState.getString(R.string.extract_video), ImageVector.vectorResource(R.drawable.link),
            "menu extract video", showDialog
        ) { showPickVideo.value = true }
        MenuItem(
            LangState.getString(R.string.bookmark_list), ImageVector.vectorResource(R.drawable.bookmarks),
            "menu bookmarks", showDialog
        ) { activity?.let { ComposeActivity.toPage(it, Page.BookMark) } }
        MenuItem(
            LangState.getString(R.string.view_history), ImageVector.vectorResource(R.drawable.history),
            "menu history", showDialog
        ) { activity?.let { ComposeActivity.toPage(it, Page.History) } }
        MenuItem(
            LangState.getString(R.string.setting), Icons.Default.Settings, "menu settings", showDialog
        ) { activity?.let { ComposeActivity.toPage(it, Page.Setting) } }
        // 当前网页的二维码（Qr.kt 的分享对话框）
        if (!webViewEngine.currentIsHome.value) MenuItem(
            LangState.getString(R.string.create_qr_code_for_page), ImageVector.vectorResource(R.drawable.qr_code),
            "menu qr code", showDialog
        ) { webViewEngine.generateQRCode() }
        // Called inside the menu with the menu's flag, so any entries it adds can close the menu
        // the same way.
        privacyOptionsRequired(showDialog)
    }
}
