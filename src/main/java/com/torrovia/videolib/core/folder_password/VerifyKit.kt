/*
 * Holds the app's lock state, runs the unlock check for the stored method and shows the dialog for
 * choosing a new method. The method is read from preferences once when the object loads, and each
 * change made through lockMethod writes it back. Inject must be in the composition: it hosts the
 * chooser and PIN dialogs, runs the start-up check once the calculator cover is gone, and turns a
 * showSetting request into a check of the current method followed by the chooser. PassWordChoice
 * then starts PIN setup or a system check and calls onSetPasswordSuccess when that finishes.
 */
package com.torrovia.videolib.core.folder_password

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.fragment.app.FragmentActivity

import com.torrovia.cal.CalcData
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

/**
 * The lock that guards locked folders and the app start (any method but NONE).
 * The method is kept in pref setting_verify_method as "no", "custom" (PIN) or "system".
 */
object VerifyKit {
    /**
     * Compose state that PassWordChoice reads to show the chooser; it is cleared by the dialog's
     * dismiss and confirm paths and by onSetPasswordSuccess after a change.
     */
    var isShowChoicePassword by mutableStateOf(false)
    /**
     * A request flag: set it to true to start a method change, and Inject resets it to false at
     * once, so each set triggers one run.
     */
    var showSetting by mutableStateOf(false)

    /**
     * Backing Compose state, so readers of lockMethod recompose when it changes; its start value
     * comes from the stored pref string.
     */
    private val lockMethodState = mutableStateOf(LockMethod.fromPref(OptionsPref.getString("setting_verify_method")))
    var lockMethod: LockMethod
        get() = lockMethodState.value
        set(value) {
            // Both the state and the pref are updated, so the choice survives a restart.
            lockMethodState.value = value
            OptionsPref.setString("setting_verify_method", value.prefValue)
        }

    /**
     * Called when a new method has been set; Inject replaces it before opening the chooser, so
     * that it closes the chooser.
     */
    var onSetPasswordSuccess: () -> Unit = {}

    /**
     * True from the start only when there is no lock; otherwise it turns true once the start-up
     * verify succeeds, and nothing here sets it back to false.
     */
    private val enterState = mutableStateOf(lockMethod == LockMethod.NONE)
    val canEnter: State<Boolean> = enterState

    /** Runs callBack at once without a lock, else after the PIN or the system check succeeds. */
    fun verify(activity: Activity?, callBack: () -> Unit) {
        when (lockMethod) {
            LockMethod.NONE -> callBack()
            LockMethod.PIN -> PinKit.verifyPin(callBack)
            // If the activity is not a FragmentActivity, callBack is not run; a failed or
            // unsuccessful biometric result also leaves it unrun.
            LockMethod.BIOMETRIC -> (activity as? FragmentActivity)?.let {
                SysVerifyKit.verifyBiometric(it, onFailure = {}, onSuccess = { ok -> if (ok) callBack() })
            }
        }
    }

    @Composable
    fun Inject() {
        val activity = LocalActivity.current
        PassWordChoice()
        PinDialog2()
        // Not above the calculator disguise: MainActivity covers the app with it until it is passed.
        val calcCovers = OptionsGet.enableCalc.collectAsState().value && !CalcData.isVerify && CalcData.password.collectAsState().value.isNotEmpty()
        // Keyed on calcCovers, so the check runs again when the cover goes away; for example,
        // calcCovers going from true to false starts verify.
        LaunchedEffect(calcCovers) {
            // Skipped once entry is granted, so later recompositions or cover changes do not ask
            // again.
            if (!enterState.value && !calcCovers) verify(activity) { enterState.value = true }
        }
        LaunchedEffect(showSetting) {
            if (showSetting) {
                // Cleared first so that a later true is a new key change; the run that this reset
                // triggers sees false and does nothing.
                showSetting = false
                // Changing the method first needs the current one.
                verify(activity) {
                    onSetPasswordSuccess = { isShowChoicePassword = false }
                    isShowChoicePassword = true
                }
            }
        }
    }
}

@Composable
fun PassWordChoice() {
    if (VerifyKit.isShowChoicePassword) {
        // Starts empty, so Confirm does nothing until a row is chosen; the value resets each time
        // the dialog opens again, because remember is dropped when the dialog leaves composition.
        val selectedValue = remember { mutableStateOf("") }

        val activity = LocalActivity.current as? FragmentActivity // 强转为FragmentActivity

        // Outside taps do not close the dialog; only onDismissRequest does, for example on a back
        // press.
        AlertDialog(
            onDismissRequest = {
                VerifyKit.isShowChoicePassword = false
            },
            confirmButton = {
                Button(
                    onClick = remember(activity) {
                        {
                            // Read at click time, so the remembered lambda still sees the current
                            // choice.
                            when (selectedValue.value) {
                                "custom" -> {
                                    VerifyKit.isShowChoicePassword = false
                                    // The chooser closes before PIN setup starts; when setPin
                                    // calls back, the PIN dialog is hidden and the change is
                                    // reported.
                                    PinKit.setPin {
                                        PinKit.isShowPin.value = false
                                        VerifyKit.onSetPasswordSuccess.invoke()
                                    }
                                }
                                "system" -> {
                                    // Both dialogs are closed before the system prompt shows; with
                                    // no FragmentActivity, nothing further happens.
                                    PinKit.isShowPin.value = false
                                    VerifyKit.isShowChoicePassword = false
                                    activity?.let { act ->  SysVerifyKit.verifyBiometric(
                                        act,
                                        onFailure = {
                                        },
                                        onSuccess = { success ->
                                            if (success) {
                                                // The method changes only after a successful system
                                                // check; onFailure leaves the old method in place.
                                                VerifyKit.lockMethod = LockMethod.BIOMETRIC
                                                OptionsPref.setString("setting_verify_method", "system")
                                                VerifyKit.onSetPasswordSuccess.invoke()
                                            }
                                        }
                                    ) }
                                }
                            }
                        }
                    }
                ) { Text(LangState.getString(R.string.confirm)) }
            },
            dismissButton = {},
            title = { Text(LangState.getString(R.string.choice_password_method)) },
            text = {
                Column(modifier = Modifier) {
                    // 自定义RadioGroup
                    Row(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth()
                            .clickable { selectedValue.value = "custom" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = selectedValue.value == "custom",
                            onClick = { selectedValue.value = "custom" }
                        )
                        Text(
                            text = LangState.getString(R.string.password_custom),
                            modifier = Modifier.padding(start = 8.dp)
                        )
                    }

                    // Each row is clickable as a whole and its RadioButton sets the same value, so
                    // a tap on either one selects it.
                    Row(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth()
                            .clickable { selectedValue.value = "system" },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = selectedValue.value == "system",
                            onClick = { selectedValue.value = "system" }
                        )
                        Text(
                            text = LangState.getString(R.string.password_sys),
                            modifier = Modifier.padding(start = 8.dp)
                        )
                    }
                }
            },
            properties = DialogProperties(
                dismissOnClickOutside = false
            )
        )
    }
}
