/*
 * Shows a three-page first-run guide in a HorizontalPager. Each page is a small mock of a screen
 * with a pointing finger and a caption, above a button row that depends on the current page.
 * Finishing, either by the last button or by system back, stores is_shown_guide in OptionsPref and
 * pops MainState's stack. The captions, the page mocks and the button row all read the page index.
 * Adding a page therefore means changing the pager count, both when blocks and the button row.
 */
package com.torrovia.videoui.guide

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.changeStatusBarMode
import com.torrovia.videoui.state.MainState
import kotlinx.coroutines.launch

/**
 * 首次启动的引导：三页（输入网址、播放视频、点下载按钮），看完记下 is_shown_guide 并关闭
 */
@Composable
fun GuidePage(statusBarController: WindowInsetsControllerCompat) {
    // The page count is fixed at 3; the pager content and the buttons assume indices 0 to 2.
    val pagerState = rememberPagerState { 3 }
    // Scope for the animated page changes started from button clicks, which run outside
    // composition.
    val scope = rememberCoroutineScope()
    // 引导页是浅色底，状态栏用深色图标
    LaunchedEffect(Unit) {
        // Runs once on entry; iconWhite false gives dark status and navigation bar icons.
        changeStatusBarMode(statusBarController, false)
    }
    // The guide is marked as shown before navigating back, so it will not open again on the next
    // start.
    val onDone = {
        RR.i("引导结束")
        OptionsPref.setBoolean("is_shown_guide", true)
        MainState.navBack()
    }
    // Back on any page ends the guide the same way as the last button, rather than stepping to the
    // previous page.
    BackHandler { onDone() }
    Surface(Modifier.fillMaxSize().testTag("guide")) {
        Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
            // weight(1f) lets the pager take all the height left above the button row.
            HorizontalPager(pagerState, Modifier.weight(1f).fillMaxWidth()) { page ->
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Any index past 1 shows the download mock, matching the else branch of the
                    // caption below.
                    when (page) {
                        0 -> GuideHomeLink()
                        1 -> GuideDemo()
                        else -> GuideDownload()
                    }
                    Spacer(Modifier.height(24.dp))
                    Text(
                        LangState.getString(
                            when (page) {
                                0 -> R.string.enter_website
                                1 -> R.string.click_play_button_to_start_video
                                else -> R.string.click_download_btn
                            }
                        ),
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Animates to the given page. The row is rebuilt from pagerState.currentPage, so
                // swiping and tapping give the same buttons.
                val goTo: (Int) -> Unit = { scope.launch { pagerState.animateScrollToPage(it) } }
                // Page 0 shows only next. Page 1 shows previous and next. The last page shows
                // previous and done, and done calls onDone.
                when (pagerState.currentPage) {
                    0 -> Button(onClick = { goTo(1) }, Modifier.weight(1f)) { NextPageButtonLabel() }
                    1 -> {
                        OutlinedButton(onClick = { goTo(0) }, Modifier.weight(1f)) { PrePageButtonLabel() }
                        Button(onClick = { goTo(2) }, Modifier.weight(1f)) { NextPageAltButtonLabel() }
                    }
                    else -> {
                        OutlinedButton(onClick = { goTo(1) }, Modifier.weight(1f)) { PrePageAltButtonLabel() }
                        Button(onClick = onDone, Modifier.weight(1f)) { IKnownButtonLabel() }
                    }
                }
            }
        }
    }
}

/**
 * The 88dp hand is shifted 30dp down and 15dp sideways, with the sign of the sideways shift chosen
 * from the layout direction.
 */
@Composable
private fun Finger(modifier: Modifier = Modifier) {
    // 手指从右下方指向目标，从右到左布局时镜像
    val x = if (LocalLayoutDirection.current == LayoutDirection.Ltr) 15.dp else (-15).dp
    // A Color.Unspecified tint draws the vector in its own colours instead of the content colour.
    Icon(
        ImageVector.vectorResource(R.drawable.click_finger), "click",
        modifier.size(88.dp).offset(x, 30.dp), tint = Color.Unspecified
    )
}

/** 第一页：首页地址栏里的 example.com */
@Composable
private fun GuideHomeLink() {
    // The Box centres both children, so the Finger overlays the mock address bar.
    Box(contentAlignment = Alignment.Center) {
        Row(
            Modifier.fillMaxWidth()
                .border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(8.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Home, "home")
            Spacer(Modifier.width(8.dp))
            // Fixed sample text for the mock; it is plain text and does not navigate.
            Text("example.com")
        }
        Finger()
    }
}

/** 第二页：网页里的视频，点播放 */
@Composable
private fun GuideDemo() {
    Box(contentAlignment = Alignment.Center) {
        // Crop fills the 150dp strip, cutting off the image's edges rather than letterboxing it.
        Image(
            painterResource(R.drawable.demo), "demo",
            Modifier.fillMaxWidth().height(150.dp), contentScale = ContentScale.Crop
        )
        // The white play icon sits centred on the image, under the finger.
        Icon(ImageVector.vectorResource(R.drawable.play_circle_24dp_ffffff), "play", Modifier.size(48.dp), Color.White)
        Finger()
    }
}

/** 第三页：右下角的下载按钮 */
@Composable
private fun GuideDownload() {
    Box(contentAlignment = Alignment.Center) {
        // A 56dp rounded square that mimics the download button.
        Box(
            Modifier.size(56.dp).background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(ImageVector.vectorResource(R.drawable.download_48dp), "download")
        }
        Finger()
    }
}
