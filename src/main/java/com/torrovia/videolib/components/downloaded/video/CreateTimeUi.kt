/*
 * Small grey 11sp text pieces for media rows: the full formatted creation time, a relative
 * time-ago label, and a saved-at line for items kept at an external Uri. All use the theme's
 * outline color unless CreateTimeUiShort is given a color.
 */
package com.torrovia.videolib.components.downloaded.video

import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.ext.showName
import com.torrovia.videolib.kit.TimeKit

/**
 * 创建时间，完整日期
 */
@Composable
fun CreateTimeUi(timeMs: Long, padding: Dp = 8.dp) {
    Text(
        modifier = Modifier.padding(horizontal = padding),
        text = TimeKit.formatTimestamp(timeMs),
        color = MaterialTheme.colorScheme.outline,
        fontSize = 11.sp
    )
}

/**
 * 创建时间，多久以前
 */
@Composable
fun CreateTimeUiShort(time: Long, color: Color? = null) {
    // A null color falls back to the outline color; the label is kept to one line.
    Text(
        text = TimeKit.getTimeAgo(time),
        color = color ?: MaterialTheme.colorScheme.outline,
        fontSize = 11.sp,
        maxLines = 1
    )
}

/**
 * 文件保存在外部位置时显示的位置名
 */
@Composable
fun SaveOnUriText(uri: Uri) {
    // Joins the localized saved_at label, ": " and the display name that showName derives from the
    // Uri using the current context. The line is cut with an ellipsis.
    Text(
        text = LangState.getString(R.string.saved_at) + ": " + uri.showName(LocalContext.current),
        color = MaterialTheme.colorScheme.outline,
        fontSize = 11.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
fun SaveOnUriText(imageState: ImageState) {
    // Images without a locationUri show nothing.
    imageState.locationUri?.let { SaveOnUriText(it) }
}
