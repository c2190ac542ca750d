package com.torrovia.videolib.components.browser.calc

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.torrovia.cal.CalcData
import com.torrovia.video.R
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.core.LangState

/**
 * Shown once the calculator let the user in: without premium, after the 24-hour trial of the
 * calculator disguise, tells so and offers the purchase.
 */
@Composable
fun CalcNotPremiumTips() {
    val isShow = remember { mutableStateOf(!BillingState.isPremium.value && !CalcData.hasPermissionsSetPassword()) }
    if (!isShow.value) return
    AlertDialog(
        onDismissRequest = { isShow.value = false },
        title = { Text(LangState.getString(R.string.trial_expired)) },
        text = {
            Text(LangState.getString(R.string.video_downloader_disguised_as_calculator) + ": " +
                LangState.getString(R.string.free_trial_24_hours))
        },
        confirmButton = {
            Button(onClick = {
                isShow.value = false
                BillingState.showBillingAlert = true
            }) { Text(LangState.getString(R.string.unlock_all_features)) }
        },
        dismissButton = {
            TextButton(onClick = { isShow.value = false }) { Text(LangState.getString(R.string.cancel)) }
        }
    )
}
