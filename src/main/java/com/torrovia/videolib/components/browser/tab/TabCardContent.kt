/*
 * Draws one card on the tab overview page. TabClickAction is a function object used as the card's
 * click handler: it brings the card's tab forward and then leaves the tab page. TabCardContent
 * reads the tab's WebViewFragmentModel for the icon, the title and a capture, and shows defaultImg
 * instead of the capture on the home page. The close button hands the fragment's tagId and
 * onNavBack to the engine.
 */
package com.torrovia.videolib.components.browser.tab

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.webview.TabInfo
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.core.webview.WebViewFragment
import com.torrovia.videolib.core.webview.WebViewFragmentModel

/** Tapping a tab card shows that tab and leaves the tab page. */
class TabClickAction(
    private val engine: WebViewEngine,
    private val tab: TabInfo,
    private val onNavBack: () -> Unit
) : () -> Unit {
    /**
     * The tab is shown first, so the chosen tab is already current when onNavBack leaves the tab
     * page.
     */
    override fun invoke() {
        engine.showThisFragment(tab.tagId)
        onNavBack()
    }
}

/**
 * A tab card's body: site icon (incognito icon for incognito tabs), title, close button, and the
 * page's last capture (the home page shows [defaultImg]).
 */
@Composable
fun TabCardContent(
    myViewModel: WebViewFragmentModel,
    defaultImg: State<Any?>,
    fragment: WebViewFragment,
    engine: WebViewEngine,
    tab: TabInfo,
    onNavBack: () -> Unit
) {
    Column {
        Row(modifier = Modifier.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The incognito icon wins over the site icon; with neither, only the spacer keeps the
            // title's indent.
            val icon = myViewModel.icon
            if (tab.incognitoMode) {
                Icon(painterResource(R.drawable.incognito), null, Modifier.size(16.dp))
            } else if (icon != null) {
                Image(icon.asImageBitmap(), null, Modifier.size(16.dp))
            }
            Spacer(Modifier.width(4.dp))
            // Falls back to the current URL while the page has no title.
            Text(
                myViewModel.title.ifEmpty { myViewModel.currentUrl },
                modifier = Modifier.weight(1f),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            IconButton(onClick = { engine.closeWebViewFromTab(fragment.tagId, onNavBack) }) {
                Icon(Icons.Default.Close, null)
            }
        }
        // aspectRatio fixes the box at width divided by WebViewEngine.aspectRatio, so every card
        // has the same height even with no image.
        Box(Modifier.fillMaxWidth().aspectRatio(WebViewEngine.aspectRatio)) {
            // Reading defaultImg.value subscribes the card, so the home image appears once it
            // loads.
            val img = if (myViewModel.isHome) defaultImg.value else myViewModel.capture
            // Both Android Bitmap and Compose ImageBitmap are drawn; null or any other type leaves
            // the box empty. Crop with TopCenter keeps the top of the capture and trims what
            // overflows.
            when (img) {
                is Bitmap -> Image(img.asImageBitmap(), null, Modifier.fillMaxWidth(), contentScale = ContentScale.Crop, alignment = Alignment.TopCenter)
                is ImageBitmap -> Image(img, null, Modifier.fillMaxWidth(), contentScale = ContentScale.Crop, alignment = Alignment.TopCenter)
            }
        }
    }
}
