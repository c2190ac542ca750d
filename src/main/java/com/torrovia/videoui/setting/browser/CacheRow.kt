/*
 * Shows a tappable settings row that asks for confirmation before clearing every website's cache.
 * A remembered boolean links the row and ConfirmClearAllWebSiteCache. A tap sets it to true, and
 * the confirm composable gets the same MutableState object.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.components.browser.ConfirmClearAllWebSiteCache
import com.torrovia.videolib.core.LangState

@Composable
fun CacheRow(){
    // remember keeps this flag across recompositions, and it starts as false, meaning no
    // confirmation has been requested yet.
    val state = remember { mutableStateOf(false) }

    //确认清除所有网站缓存
    ConfirmClearAllWebSiteCache(state)
    
    // clickable comes before padding, so the whole 56dp-high row, including its padded edge,
    // responds to a tap.
    Row(modifier = Modifier.height(56.dp).clickable{
        state.value = true
    }.padding(8.dp), verticalAlignment = Alignment.CenterVertically){
        Icon(ImageVector.vectorResource(R.drawable.storage),"cookie setting", modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(8.dp))
        // weight(1f) lets the label fill the space between the leading icon and the trailing
        // arrow.
        Text(text = LangState.getString(R.string.clear_all_websites), modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "")
    }
}
