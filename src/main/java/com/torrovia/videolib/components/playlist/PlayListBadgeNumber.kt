/*
 * Shows a badge count inside a row as plain text, with no formatting or clamping.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.PlayListBadgeNumber(num: Int) {
    Text(text = num.toString())
}
