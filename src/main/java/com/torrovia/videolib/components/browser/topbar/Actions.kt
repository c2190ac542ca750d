/*
 * Draws the browser top bar's three trailing icon buttons as an extension on WebViewEngine, so it
 * reads the engine's windowViewList and calls its addOneView directly. The icon tint comes from
 * the caller, and the tab-switch and menu clicks go back to the caller through callbacks.
 */
package com.torrovia.videolib.components.browser.topbar

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torrovia.videolib.core.webview.WebViewEngine

@Composable
fun WebViewEngine.Actions(
    iconColor: Color,
    onShowMainMenu: () -> Unit,
    onGoTabClick: () -> Unit,
    mainMenu: @Composable () -> Unit,
) {
    // Only this button acts on the engine itself; the other two hand their clicks to the caller.
    IconButton(onClick = { addOneView() }) {
        Icon(Icons.Default.Add, contentDescription = "add new tab", tint = iconColor)
    }
    IconButton(onClick = onGoTabClick) {
        // The tab counter shows at least 1, even when the window view list is empty
        Text(
            (if (windowViewList.isEmpty()) 1 else windowViewList.size).toString(),
            modifier = Modifier
                .size(24.dp)
                .border(2.dp, iconColor, RoundedCornerShape(4.dp)),
            color = iconColor, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
    }
    IconButton(onClick = onShowMainMenu) {
        // The menu content is composed inside this button, before the icon, while the caller
        // decides what it shows.
        mainMenu()
        Icon(Icons.Default.MoreVert, contentDescription = "more", tint = iconColor)
    }
}
