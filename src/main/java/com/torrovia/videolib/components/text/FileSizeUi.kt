/*
 * Shows a byte count as small text in the theme's primary colour. Turning the number into a string
 * such as "12.5MB" is left entirely to toFileSizeStr.
 */
package com.torrovia.videolib.components.text

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.ext.toFileSizeStr

/** File size in bytes shown as "12.5MB". */
@Composable
fun FileSizeUi(fileSize: Long) {
    Text(
        fileSize.toFileSizeStr(),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp,
        lineHeight = 14.sp
    )
}
