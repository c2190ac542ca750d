/*
 * Shows the pre_page string from LangState as a one-line text label, and can only be called inside
 * a RowScope.
 */
package com.torrovia.videoui.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

@Composable
fun RowScope.PrePageButtonLabel() {
    // maxLines = 1 with TextOverflow.Ellipsis cuts a long string short with a trailing ellipsis
    // instead of wrapping it onto a second line.
    Text(
        LangState.getString(R.string.pre_page),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
