/*
 * Drives VerifyKit and PinKit directly, feeding whole PINs through onTextFill: opening with no
 * lock, setting a PIN by typing it twice, then opening behind it with a wrong and a right PIN,
 * plus the PIN format rules and the preference mapping.
 */
package com.torrovia.videolib.core.folder_password

import com.torrovia.videolib.pref.OptionsPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerifyKitTest {
    /**
     * Each call hands over a complete PIN at once.
     */
    private fun type(pin: String) = PinKit.onTextFill(pin)

    @Test fun folderLockByPin() {
        var opened = 0
        VerifyKit.lockMethod = LockMethod.NONE
        VerifyKit.verify(null) { opened++ }
        assertEquals("no lock: enters at once", 1, opened)

        var set = false
        // setPin's callback runs only after two matching entries.
        PinKit.setPin { set = true }
        type("1234"); type("9999")
        assertFalse("second entry differs: refused", set)
        assertTrue(PinKit.pinErrText.isNotEmpty())
        type("2580"); type("2580")
        assertTrue(set)
        assertEquals(LockMethod.PIN, VerifyKit.lockMethod)
        // The PIN lock is stored as custom, the value AppStartLockTest sets.
        assertEquals("custom", OptionsPref.getString("setting_verify_method"))

        VerifyKit.verify(null) { opened++ }
        assertTrue(PinKit.isShowPin.value)
        type("1111")
        assertEquals("wrong PIN refused", 1, opened)
        assertTrue(PinKit.isShowPin.value)
        type("2580")
        assertEquals(2, opened)
        assertFalse(PinKit.isShowPin.value)
    }

    @Test fun pinRules() {
        // Three digits or a letter are refused; four zeros are accepted.
        assertFalse(PinKit.isValidPin("123"))
        assertFalse(PinKit.isValidPin("12a4"))
        assertTrue(PinKit.isValidPin("0000"))
        assertEquals(LockMethod.BIOMETRIC, LockMethod.fromPref("system"))
        assertEquals(LockMethod.NONE, LockMethod.fromPref(null))
    }
}
