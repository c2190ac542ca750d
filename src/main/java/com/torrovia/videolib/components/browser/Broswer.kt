/*
 * Shows the in-app browser as a Compose box holding the web fragment container, a QR result view
 * and a draggable floating download button. These are extensions on WebViewEngine, so they read
 * its current fragment, its window list and its home state directly. Browser measures its padded
 * root box and shares that size with the download icon, which keeps drags inside it.
 * FragmentContainerView restores saved tabs, or adds one default view, only when the engine has no
 * windows yet. The icon's badge, tint and shake come from the current fragment's urlParser, and
 * tapping it flips shared MainState flags that open the download modal.
 */
package com.torrovia.videolib.components.browser

import android.annotation.SuppressLint
import android.view.LayoutInflater
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloadmodal.DownloadModal
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.data.event.DownloadEvent
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.state.MainState
import kotlinx.coroutines.delay

@Composable
fun WebViewEngine.Browser(
    paddingValues: PaddingValues,
    isActive:Boolean,
    enableBackHandler: Boolean,
    onNavBack: () -> Unit,
) {
    // When inactive, the box is pushed far to the right instead of being left out, so the
    // AndroidView and its fragments stay in composition and keep their state while the screen is
    // switched away.
    val offsetX =if (isActive){0.dp}else{10000.dp}
    // Updated on every layout pass and passed by reference, so the drag handler in DownloadIcon2
    // always clamps against the latest size.
    val boxSize = remember { mutableStateOf(IntSize.Zero) } // root box size

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues).offset(x = offsetX)
            .onGloballyPositioned{
                // onGloballyPositioned comes after padding in the chain, so this is the inner size
                // with paddingValues already removed.
                boxSize.value=it.size
                RR.i("boxSize:"+boxSize.value)
            }
        ,
        contentAlignment = Alignment.TopStart,
    ) {
        FragmentContainerView()
        QrResult(this@Browser)
        // Back presses are taken only when enabled and the current tab is not on its home page;
        // otherwise the back handler is not installed and onNavBack is passed to onGoBack only
        // through this path.
        if (enableBackHandler&&!currentIsHome.value){
            BackHandler {
                RR.i("WebViewEngine.Browser.BackHandler..")
                onGoBack(onNavBack)
            }
        }

        //toolbar download button
        DownloadIcon2(Modifier.padding(30.dp).align(Alignment.BottomEnd),boxSize)
    }
}

@SuppressLint("UseOfNonLambdaOffsetOverload")
@Composable
private fun WebViewEngine.DownloadIcon2(modifier: Modifier,boxSize: MutableState<IntSize>,) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    // The modal is composed only while the current fragment has a parser, and
    // MainState.isShowDownloadPlane controls whether it is visible.
    val urlParser = currentFragment?.urlParser
    if (urlParser != null){
        // Both callbacks close the modal and switch the bottom bar to index 1; onDownload also
        // starts the request on an IO coroutine and passes it the activity.
        DownloadModal(
            urlParser = urlParser,
            isShow = MainState.isShowDownloadPlane,
            onDownload = { videoItem, name, folder, location, uri ->
                ioLaunch { DownloadEvent.onNewDownloadRequest(videoItem, name, folder, location, uri, activity) }
                MainState.isShowDownloadPlane.value = false
                MainState.bottomBarIndexSet(1)
            },
            onAddedDownload = { MainState.isShowDownloadPlane.value = false ;MainState.bottomBarIndexSet(1) }
        )
    }

    // Sum of found videos, audio entries and videos without MP4 info; for example 2 + 1 + 0 gives
    // a badge of 3 and the primary tint, while no fragment gives 0, a gray icon and no badge.
    val urlCount = (currentFragment?.urlParser?.foundVideoList?.size ?: 0) + (currentFragment?.urlParser?.audioParser?.audioList?.size ?: 0) + (currentFragment?.urlParser?.foundVideoListForNoMp4Info?.size ?: 0)
    val hasHighQuality = (currentFragment?.urlParser?.hasHighQuality ?: false)
    // The icon shakes only while the parser reports high quality and its modal has not been opened
    // yet; tapping the icon sets hasOpenDownloadModal, which stops the shake.
    val enableShake = if (hasHighQuality) !(currentFragment?.urlParser?.hasOpenDownloadModal ?: false) else false
    val tint = if (urlCount > 0) MaterialTheme.colorScheme.primary else Color.Gray

    // Vibrate once when the icon starts shaking
    if (enableShake) {
        // Keyed on Unit, so it vibrates once each time the shake branch enters composition;
        // staying in the shaking state does not vibrate again, but stopping and then restarting
        // does.
        LaunchedEffect(Unit) { SysKit.vibrate(context, 100) }
    }

    // Offset state:
    var offsetX by remember { mutableFloatStateOf(0f) }
    var offsetY by remember { mutableFloatStateOf(0f) }
    // The icon's position before any drag. Subtracting it from the box size gives how far the icon
    // may move in each direction.
    var originalPosition by remember { mutableStateOf(Offset.Zero) } // icon position within its parent, in pixels
    var downloadIconSize by remember { mutableStateOf(IntSize.Zero) }

    val configuration = LocalConfiguration.current
    val fs = MainState.isFullScreen
    // A rotation, any other configuration change or a full-screen toggle clears the drag and the
    // saved base. The icon returns to its aligned corner, and its base is captured again on the
    // next layout.
    LaunchedEffect(configuration, fs) {
        offsetX = 0f
        offsetY = 0f
        originalPosition = Offset.Zero
    }

    // Draggable icon, kept inside the root box
    val panModifier = modifier
        .offset { IntOffset(offsetX.toInt(), offsetY.toInt()) }
        .pointerInput(Unit) {
            // Each step is clamped so the icon stays inside the root box. For example, with a box
            // width of 1080, a base x of 900 and an icon width of 150, x is limited to -900..30,
            // so a newX of 50 becomes 30.
            detectDragGestures(onDrag = { change, dragAmount ->
                change.consume()
                val newX = offsetX + dragAmount.x
                val newY = offsetY + dragAmount.y

                // pixel bounds (for horizontal)
                val minX = -originalPosition.x
                val maxX = boxSize.value.width - originalPosition.x - downloadIconSize.width
                // pixel bounds (for vertical)
                val minY = -originalPosition.y
                val maxY = boxSize.value.height - originalPosition.y - downloadIconSize.height


                offsetX = newX.coerceIn(minX, maxX)
                offsetY = newY.coerceIn(minY, maxY)
                RR.i("mixX:"+minX+",maxX:"+maxX+",newX:"+newX+",boxSize.value.width:"+boxSize.value.width+",iconSize.width:"+downloadIconSize.width)

            })
        }

    // capture the icon's base position and size
    val posModifier = panModifier.onGloballyPositioned{
        // The base is captured only while x is still zero, which means on the first layout or
        // after the reset above, so positions reported after a drag do not replace it.
        if (originalPosition.x==0f) originalPosition= it.positionInParent()
        downloadIconSize = it.size
        RR.i("basePos:"+originalPosition)
    }

    //end drag ----------------------------

    Column(
        modifier = posModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The upper button switches MainState.isFullScreen and shows a toast only when entering
        // full screen; since fs is a key of the reset effect, toggling it also returns the icon to
        // its corner.
        IconButton(
            onClick = {
                val isFull = MainState.isFullScreen
                MainState.isFullScreen = !isFull
                if (MainState.isFullScreen){
                    SysKit.toast(LangState.getString(R.string.entered_fullscreen_mode))
                }
            },
            modifier = Modifier.clip(CircleShape).background(Color.Black.copy(0.1f)),
        )
        {
        }

        Spacer(modifier = Modifier.height(4.dp))
        BadgedBox(badge = {
            if (urlCount > 0) {
                Badge { Text(urlCount.toString()) }
            }
        }) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .shadow(8.dp, CircleShape, clip = true)
                    .background(Color.White, CircleShape)
                    .clickable {
                        // Opens the download modal and marks the parser as opened, which turns off
                        // the shake on the next recomposition.
                        MainState.isShowDownloadPlane.value = true
                        currentFragment?.urlParser?.hasOpenDownloadModal = true
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // The animation runs all the time, swinging between -10 and 10 degrees over 100 ms
                // in each direction, but the rotation is applied only while enableShake is true.
                val transition = rememberInfiniteTransition()
                val rot by transition.animateFloat(
                    initialValue = -10f,
                    targetValue = 10f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(100, easing = LinearEasing),
                        repeatMode = RepeatMode.Reverse
                    ),
                )

                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.download_bottom_bar),
                    contentDescription = "",
                    modifier = Modifier.padding(10.dp).size(36.dp).graphicsLayer(
                        rotationZ = if (enableShake) rot else 0f
                    ),
                    tint = tint,
                )
            }
        }
    }
}

@Composable
private fun WebViewEngine.FragmentContainerView() {
    // The factory runs when the AndroidView is created; tabs are restored only if windowViewList
    // is empty, so a later recreation with windows still open just inflates the layout again.
    AndroidView(
        factory = { context ->
            val layout = LayoutInflater.from(context).inflate(R.layout.main_fragment_container_view, null)
            if (windowViewList.isEmpty()){
                // first is the saved tab list and second is the index of the tab that was in
                // front.
                val localTab = this.getLocalTabInfo()
                val lastTabList = localTab.first
                val lastTabIndex = localTab.second
                // Tab restore defaults to on when the "resume_tab" option has never been set.
                val isRestoreTab = OptionsPref.getBoolean("resume_tab", defValue = true)
                if (lastTabList.isNotEmpty() && isRestoreTab) {
                    lastTabList.forEachIndexed { index, localTabs ->
                        val url = if (localTabs.url.contains("com.torrovia.vdBroswer") || localTabs.url.contains("about:blank")){ null }else {localTabs.url }
                        // Only the tab at the saved index opens in front and all others are added
                        // with isBackground = true; if no index matches, every restored tab goes
                        // to the background.
                        if (index == lastTabIndex) {
                            if (url==null){
                                this.addOneView(incognitoMode = localTabs.incognitoMode)
                            }else{
                                this.addOneView(url = url, incognitoMode = localTabs.incognitoMode)
                            }

                        } else {
                            if (url == null){
                                this.addOneView(incognitoMode = localTabs.incognitoMode,isBackground = true)
                            }else{
                                this.addOneView(url = url, incognitoMode = localTabs.incognitoMode,isBackground = true)
                            }
                        }
                    }
                    // pause the restored tabs that are not in front
                    ioLaunch {
                        // After 3 seconds, on the main thread, every window except the current
                        // fragment tag is paused; an exception ends the loop early and is dropped.
                        delay(3000)
                        withMain {
                            try {
                                windowViewList.forEach { if (it.tagId!=currentWebViewFragmentTag) this@FragmentContainerView.getWebViewFragment(it.tagId)?.pause() }
                            }catch (_:Exception){}
                        }
                    }
                }else{
                    // With no saved tabs, or with restore turned off, a single default view is
                    // added.
                    this.addOneView()
                }
            }

            layout
        },
        modifier = Modifier.fillMaxSize(),
    )
}
