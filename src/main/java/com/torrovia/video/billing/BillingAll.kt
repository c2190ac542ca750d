/*
 * Links any screen that composes it to the billing state. The effect queries purchases when it
 * enters composition and ends the store connection when it leaves. The dialog appears only while
 * showBillingAlert is true, and the dialog's own buttons clear that flag or start a purchase. The
 * dialog's contents read isPremium, pending and errorRes, so they refresh as the store answers.
 */
package com.torrovia.video.billing

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/**
 * Asks the store for purchases while the host is composed and shows the purchase dialog while
 * BillingState.showBillingAlert is set.
 */
@Composable
fun BillingAll() {
    // Keyed on Unit, so the query runs once per entry into composition, not on each recomposition.
    DisposableEffect(Unit) {
        BillingState.queryPurchases()
        onDispose { BillingState.endConnection() }
    }
    if (BillingState.showBillingAlert) {
        BillingAlert()
    }
}

@Composable
private fun BillingAlert() {
    // Null when the composition is not hosted by an activity; the purchase button then stays
    // hidden.
    val activity = LocalActivity.current
    val isPremium = BillingState.isPremium.value
    // Clears errorRes together with the flag, so reopening the dialog does not show the previous
    // attempt's error.
    val close = {
        BillingState.showBillingAlert = false
        BillingState.errorRes = 0
    }
    AlertDialog(
        onDismissRequest = close,
        icon = { Icon(ImageVector.vectorResource(R.drawable.premium), null, tint = Color.Unspecified) },
        title = { Text(LangState.getString(R.string.premium_lifetime_version)) },
        text = {
            Column {
                if (isPremium) {
                    Text(LangState.getString(R.string.already_premium_user))
                } else {
                    Text(LangState.getString(R.string.unlock_all_features))
                    Text(LangState.getString(R.string.premium_lifetime_description))
                    // A pending purchase only changes the message; the purchase button is hidden
                    // in that case.
                    if (BillingState.pending) {
                        Text(LangState.getString(R.string.pending_payment_notification))
                    }
                }
                // Shown for members and non-members alike, below the other text.
                if (BillingState.errorRes != 0) {
                    Spacer(Modifier.height(8.dp))
                    Text(LangState.getString(BillingState.errorRes), color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            if (!isPremium && !BillingState.pending && activity != null) {
                // Only starts the flow. The outcome arrives later through BillingState's purchase
                // listener and is applied to its state.
                TextButton(onClick = { BillingState.purchase(activity) }) {
                    Text(LangState.getString(R.string.purchase))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = close) { Text(LangState.getString(R.string.close)) }
        }
    )
}
