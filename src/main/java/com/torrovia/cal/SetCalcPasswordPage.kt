/*
 * Shows the calculator-disguise settings: a switch row, and, only while the disguise is on, either
 * a trial-expired prompt or the password keypad. The switch state comes from OptionsGet.enableCalc
 * and changes go through CalcData.onEnableCalc. Whether the keypad appears depends on
 * CalcData.hasPermissionsSetPassword(). BillingAll is composed after the column in every case, so
 * the purchase dialog can open from the prompt's button.
 */
package com.torrovia.cal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.video.billing.BillingAll
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet

/**
 * Page.SetCalcPasswordPage: turns the calculator disguise on or off and sets its 4-digit password
 * (free for 24 hours after the first enable, then premium).
 */
@Composable
fun SetCalcPasswordPage(paddingValues: PaddingValues = PaddingValues()) {
    // Collecting the flow as Compose state recomposes the page whenever the saved option changes,
    // including right after the switch is toggled.
    val enableCalc = OptionsGet.enableCalc.collectAsState().value
    // Reading the State's value here subscribes the page, so the notice text switches as soon as
    // the store reports a purchase.
    val isPremium = BillingState.isPremium.value
    Column(Modifier.fillMaxSize().padding(paddingValues)) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(LangState.getString(R.string.video_downloader_disguised_as_calculator))
                Text(
                    LangState.getString(if (enableCalc) R.string.launch_app_via_calculator_icon else R.string.disable_calculator_disguise_warning),
                    fontSize = 12.sp
                )
            }
            // The switch only reports the request to CalcData; it shows whatever enableCalc holds
            // afterwards.
            Switch(checked = enableCalc, onCheckedChange = { CalcData.onEnableCalc(it) })
        }
        // With the disguise off, only the switch row is shown; BillingAll below still runs because
        // it sits outside this Column.
        if (!enableCalc) return@Column
        // When the check fails, the keypad is replaced by a trial-expired notice whose button only
        // raises showBillingAlert; BillingAll then shows the dialog.
        if (!CalcData.hasPermissionsSetPassword()) {
            Column(Modifier.padding(16.dp)) {
                Text(LangState.getString(R.string.trial_expired), color = MaterialTheme.colorScheme.error)
                Button(onClick = { BillingState.showBillingAlert = true }) {
                    Text(LangState.getString(R.string.unlock_all_features))
                }
            }
        } else {
            // The notice joins the premium or trial text with the reinstall hint, separated by " ·
            // ".
            Text(
                LangState.getString(if (isPremium) R.string.premium_active_description else R.string.free_trial_24_hours)
                        + " · " + LangState.getString(R.string.forgot_password_reinstall_prompt),
                fontSize = 12.sp,
                modifier = Modifier.padding(16.dp, 0.dp)
            )
            // The shared calculator composable, here in its password-setting mode rather than lock
            // mode.
            CalBox(PaddingValues(), CalcUiMode.SET_PASSWORD)
        }
    }
    // Composing it outside the Column keeps the purchase query and dialog active whichever branch
    // is shown.
    BillingAll()
}
