/*
 * Header and Line are the building blocks that separate groups and rows in the settings list.
 */
package com.torrovia.videoui.setting

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Title of a group of setting rows.
 */
@Composable
fun Header(title: String) {
    Text(
        title,
        modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary
    )
}

/**
 * Divider between two setting rows.
 */
@Composable
fun Line() {
    HorizontalDivider(modifier = Modifier.padding(horizontal = 8.dp))
}
