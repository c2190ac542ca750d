/*
 * Drives a PIN keypad through Compose state: the dialog reads isShowPin, pinTitle, pinText and
 * pinErrText. setPin or verifyPin swap in onFill to decide what a completed entry does. Starting a
 * flow replaces onFill, so only the latest flow is active. The PIN is stored only as its md5, in
 * OptionsPref under setting_pin_md5.
 */
package com.torrovia.videolib.core.folder_password

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.pref.OptionsPref

/** The 4-digit PIN: set (entered twice) and verified through PinDialog2. Only the md5 of the PIN is kept. */
object PinKit {
    private const val PIN_KEY = "setting_pin_md5"

    val isShowPin = mutableStateOf(false)
    var pinTitle by mutableStateOf("")
    var pinText by mutableStateOf("")
    var pinErrText by mutableStateOf("")

    /**
     * This is a no-op until a flow starts, and the last flow's handler remains after the pad
     * closes.
     */
    private var onFill: (String) -> Unit = {}

    /** Called by the keypad when the fourth digit is entered. */
    fun onTextFill(pin: String) {
        onFill(pin)
    }

    /**
     * An empty stored value counts as having no PIN.
     */
    fun hasPin(): Boolean = !OptionsPref.getString(PIN_KEY).isNullOrEmpty()

    fun checkPin(pin: String): Boolean {
        // With no saved PIN, every check fails.
        val saved = OptionsPref.getString(PIN_KEY) ?: return false
        // The format is checked too, so "12a4" is refused without comparing hashes.
        return isValidPin(pin) && pin.md5() == saved
    }

    fun isValidPin(pin: String): Boolean = pin.length == 4 && pin.all { it.isDigit() }

    /** Asks for a new PIN twice; on a match stores it, switches the lock method to PIN, then calls onSuccess. */
    fun setPin(onSuccess: () -> Unit) {
        // A local captured by the closure, keeping the first entry between two calls of onFill.
        var first: String? = null
        show(LangState.getString(R.string.set_pin))
        onFill = { pin ->
            val firstPin = first
            if (firstPin == null) {
                first = pin
                pinText = ""
                pinTitle = LangState.getString(R.string.input_pin_again)
            } else if (firstPin == pin && isValidPin(pin)) {
                // Unlike verifyPin, this does not hide the pad; isShowPin stays true unless
                // onSuccess changes it.
                OptionsPref.setString(PIN_KEY, pin.md5())
                VerifyKit.lockMethod = LockMethod.PIN
                RR.i("PIN 已设置")
                pinText = ""
                onSuccess()
            } else {
                // On a mismatch or an invalid PIN, the flow starts over and the next entry is
                // taken as the first again.
                first = null
                pinText = ""
                pinErrText = LangState.getString(R.string.input_pin_again_err)
                pinTitle = LangState.getString(R.string.set_pin)
            }
        }
    }

    /** Asks for the PIN; a wrong PIN is refused (error text, input cleared), the right one closes the pad and calls onSuccess. */
    fun verifyPin(onSuccess: () -> Unit) {
        show(LangState.getString(R.string.verify_pin))
        // The input is cleared after every attempt, right or wrong.
        onFill = { pin ->
            pinText = ""
            if (checkPin(pin)) {
                isShowPin.value = false
                onSuccess()
            } else {
                pinErrText = LangState.getString(R.string.pin_err)
            }
        }
    }

    /**
     * Text and error are reset before showing, so nothing from a previous flow remains.
     */
    private fun show(title: String) {
        pinTitle = title
        pinText = ""
        pinErrText = ""
        isShowPin.value = true
    }
}
