/*
 * Draws one entry of the top bar's main menu, with an icon and a label and a tag for UI tests.
 */
package com.torrovia.videoui.main

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag

/**
 * An entry of the top bar's main menu: closes the menu (showDialog), then runs onClick.
 */
@Composable
fun MenuItem(
    name: String,
    icon: ImageVector,
    tag: String,
    showDialog: MutableState<Boolean>,
    onClick: () -> Unit
) {
    // The menu is closed before onClick runs. An action that opens a dialog or another page
    // therefore never leaves the menu showing behind it.
    DropdownMenuItem(
        text = { Text(name) },
        onClick = {
            showDialog.value = false
            onClick()
        },
        modifier = Modifier.testTag(tag),
        leadingIcon = { Icon(icon, contentDescription = name) }
    )
}
