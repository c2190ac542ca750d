/*
 * Draws a full-width info card with the pending payment message; the caller decides when it
 * appears.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/**
 * 购买待付款时首页最上方的提示卡片（BillingState.pending）
 */
@Composable
fun pendingBillingNotice() {
    // The outer 12dp padding keeps the card off the screen edges, and the inner 12dp pads the icon
    // and text.
    Card(Modifier.fillMaxWidth().padding(12.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Info, null, Modifier.size(24.dp))
            Spacer(Modifier.width(8.dp))
            // Long text wraps inside the row, while the 24dp icon stays vertically centred beside
            // it.
            Text(LangState.getString(R.string.pending_payment_notification))
        }
    }
}
