/*
 * Shows a single tappable row offering the given text as either a link or a search term. Blank
 * text renders nothing. Otherwise `UrlKit.isValidUrl` picks the icon, and a tap hands the text to
 * the shared `DownloadEngine.webViewEngine` and clears `searchMode` on the receiving engine.
 */
package com.torrovia.videolib.components.browser.searchmode

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.kit.UrlKit

//搜索模式 加载剪切板文本
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@Composable
fun WebViewEngine.YourCopyData(text:String) {
    // Empty or whitespace-only text, such as "  ", produces no row at all.
    if (text.isNotEmpty() && text.isNotBlank()){
        val isUrl = UrlKit.isValidUrl(text)
        // A valid URL gets the link drawable, and anything else gets the search icon; only the
        // icon changes, since the tap action is the same.
        val icon =  if (isUrl) ImageVector.vectorResource(R.drawable.link) else Icons.Default.Search
        // Modifier order matters: the outer 4dp padding leaves a margin outside the rounded
        // background, and the 12dp start padding sits before `clickable`, so that leading strip
        // does not respond to taps.
        Row(//列表行
            Modifier
                .padding(4.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(CardDefaults.cardColors().containerColor)
                .padding(start = 12.dp)
                .clickable {
                    // The safe call skips navigation when the shared engine is null, but
                    // `searchMode` is still cleared on the next line.
                    DownloadEngine.webViewEngine?.onGo(text)
                    searchMode = false
                },
            verticalAlignment = Alignment.CenterVertically,
        ){
            Icon(imageVector = icon, contentDescription ="", modifier = Modifier.size(24.dp))
            Spacer(Modifier.size(8.dp))
            Column(
                Modifier
                    .fillMaxWidth()){
                Text(LangState.getString(R.string.your_copy_data),
                    color= MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp)
                // One line with an ellipsis keeps long text from growing the row's height.
                Text(text,
                    fontSize = 12.sp,
                    overflow =TextOverflow.Ellipsis,
                    maxLines = 1)
            }
        }
    }
}
