/*
 * Shows a link as one line of small clickable text. Tapping it sets a remembered flag that is
 * passed to ShowTextCanCopy to show the text dialog. The two variants differ only in layout: one
 * pads and fills the width, the other keeps the text's own size.
 */
package com.torrovia.videolib.components.downloadmodal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.videolib.components.dialog.ShowTextCanCopy

@Composable
fun FoundLink(link: String) {

    // Because of remember, the flag survives recomposition, so ShowTextCanCopy gets the same state
    // object that the click sets to true.
    val showTextDlg = remember {mutableStateOf(false)}
    // 显示文本对话框
    ShowTextCanCopy(link, showTextDlg)

    Text(
        link,
        fontSize = 12.sp,
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth()
            .clickable(onClick = {
                showTextDlg.value = true
            }),
        // 文本太多时候缩略显示
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

@Composable
fun FoundLinkNoPadding(link: String) {

    // Without padding or fillMaxWidth, the click area is only as wide as the text.
    val showTextDlg = remember {mutableStateOf(false)}
    // 显示文本对话框
    ShowTextCanCopy(link, showTextDlg)

    Text(
        link,
        fontSize = 12.sp,
        modifier = Modifier
            .clickable(onClick = {
                showTextDlg.value = true
            }),
        // 文本太多时候缩略显示
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
