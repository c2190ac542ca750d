/*
 * One drop-down entry with a leading icon and a text label. The same text also serves as the
 * icon's content description.
 */
package com.torrovia.videolib.components.downloaded.images

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 已下载文件菜单的一行：图标 + 文字
 */
@Composable
fun ImageMenuItem(text: String, leadingIcon: ImageVector, onClick: () -> Unit) {
    DropdownMenuItem(
        text = { Text(text) },
        leadingIcon = { Icon(leadingIcon, text) },
        onClick = onClick
    )
}
