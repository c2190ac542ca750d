/*
 * Shows the current page address in a card with copy and edit buttons below it. CurrentUrlInfo
 * reads the address from a MutableState, so when the caller writes a new value to that state the
 * card redraws. Each button reads url.value at the moment it is tapped, not when the card was
 * composed. Copy sends the text to SysKit.copyToClipboard with DownloadEngine.appContext, and edit
 * writes it into SearchState.inputText.
 */
package com.torrovia.videolib.components.browser.searchmode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.kit.SysKit

/**
 * Sample data: a long search URL with many query parameters, to show how the field wraps within
 * its four-line limit.
 */
@Composable
private fun CurrentWebUrlInfo_Preview() {
    val url = mutableStateOf("https://www.google.com/search?q=android+compose+pager+state+shake&oq=android+compose+pager+state+shake&aqs=chrome..69i57j0l3taadf&client=ms-android-oppo-cn&sourceid=chrome-mobile&ie=UTF-8")
    CurrentUrlInfo(url)
}


/**
 * The card is as wide as its parent minus 10dp of padding on each side. It stacks the address, a
 * gray divider and a row of two buttons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CurrentUrlInfo(url: MutableState<String>) {
    Card(elevation = CardDefaults.cardElevation(7.dp), shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.background), modifier = Modifier
        .fillMaxWidth()
        .padding(10.dp)) {
        // onValueChange throws away every change, so typing has no effect and the field always
        // shows url.value. Text longer than four lines is cut off.
        BasicTextField(value = url.value, onValueChange = {}, modifier = Modifier
            .padding(start = 10.dp, top = 5.dp, bottom = 5.dp)
            .fillMaxWidth()
,            maxLines = 4, textStyle = MaterialTheme.typography.labelMedium)
        Divider(
            thickness = 1.dp, modifier = Modifier
                .padding(start = 10.dp, end = 10.dp)
                .fillMaxWidth(), color = Color.Gray
        )
        Row(
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier
                .padding(end = 10.dp, bottom = 3.dp)
                .clip(shape = RoundedCornerShape(10.dp))
                .fillMaxWidth()
        ) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // Both buttons have weight 0.5f in a full-width row, so each takes half the width.
                // The zero content padding keeps the icons centred in that space.
                TextButton(
                    onClick = { SysKit.copyToClipboard(DownloadEngine.appContext, url.value) },
                    shape = CircleShape,
                    modifier = Modifier.weight(0.5f),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Icon(imageVector = ImageVector.vectorResource(R.drawable.copy), contentDescription = "Copy")
                }
                // Edits are made in the search input, not here. This button puts the address
                // there, while the field above ignores typing.
                TextButton(
                    onClick = { SearchState.inputText = url.value },
                    shape = CircleShape,
                    modifier = Modifier.weight(0.5f),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Icon(imageVector = Icons.Filled.Edit, contentDescription = "Edit")
                }
            }
        }
    }
}
