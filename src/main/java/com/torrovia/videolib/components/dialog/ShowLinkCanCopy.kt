/*
 * Shows a link cut to maxLines with an ellipsis, and owns the flag that opens the full-text dialog
 * when the link is tapped.
 */
package com.torrovia.videolib.components.dialog

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.color.colorLink

/** A link cut to [maxLines]; tapping shows it in full in ShowTextCanCopy. */
@Composable
fun ShowLinkCanCopy(url: String, maxLines: Int = 2) {
    // The flag is local, so every link gets its own dialog. ShowTextCanCopy is composed on every
    // pass but draws nothing while the flag is false.
    val showTextDlg = remember { mutableStateOf(false) }
    ShowTextCanCopy(url, showTextDlg)

    Text(
        url,
        modifier = Modifier.clickable { showTextDlg.value = true },
        color = colorLink,
        fontSize = 12.sp,
        lineHeight = 14.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines
    )
}
