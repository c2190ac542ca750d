/*
 * Shows a dialog that blocks the app for a calculator-mode user who is not premium. It collects
 * the enableCalc option and the calculator password as state, so the dialog appears and disappears
 * as those change, and it steps aside while the purchase dialog is open. The two buttons either
 * open purchase or leave calculator mode.
 */
package com.torrovia.videolib.components.browser.calc

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.cal.CalcData
import com.torrovia.video.R
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet

/**
 * After the calculator password's 24-hour trial a non-member who unlocked through the calculator
 * is asked to buy premium or to switch back to the normal app (which clears the password).
 */
@Composable
fun CalcNotPremiumTips() {
    val enableCalc = OptionsGet.enableCalc.collectAsState().value
    val password = CalcData.password.collectAsState().value
    val isPremium = BillingState.isPremium.value
    // Any one of these hides the dialog: calculator mode off, no password, premium, or
    // hasPermissionsSetPassword returning true.
    if (!enableCalc || password.isEmpty() || isPremium || CalcData.hasPermissionsSetPassword()) return
    // The purchase dialog goes on top while it is open.
    if (BillingState.showBillingAlert) return
    // onDismissRequest is empty, so back presses and outside taps do nothing; the user must choose
    // a button. Purchase only sets showBillingAlert, and the check above then hides this dialog.
    // Switch calls onEnableCalc(false), after which enableCalc reads false and the dialog stops
    // showing.
    AlertDialog(
        onDismissRequest = {},
        icon = { Icon(ImageVector.vectorResource(R.drawable.premium), null, tint = Color.Unspecified) },
        title = { Text(LangState.getString(R.string.trial_expired)) },
        text = {
            Column {
                Text(LangState.getString(R.string.video_downloader_disguised_as_calculator))
                Text(LangState.getString(R.string.unlock_all_features))
            }
        },
        confirmButton = {
            TextButton(onClick = { BillingState.showBillingAlert = true }) {
                Text(LangState.getString(R.string.purchase))
            }
        },
        dismissButton = {
            TextButton(onClick = { CalcData.onEnableCalc(false) }) {
                Text(LangState.getString(R.string.switch_to_normal_mode))
            }
        }
    )
}
