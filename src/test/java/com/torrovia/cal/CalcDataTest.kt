/*
 * Drives the shared CalcData object key by key and checks what it keeps. The checks cover the
 * calculator's results and refused keys, the two-entry password setup with its 24-hour trial and
 * premium gate, and the relock rule after leaving the app. CalcData, OptionsGet and BillingState
 * are process-wide, so @Before and @After put them back to a locked, password-less, unpaid start
 * for every test.
 */
package com.torrovia.cal

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torrovia.video.activity.CalcLockActivity
import com.torrovia.video.activity.MyBaseActivity
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rules of the calculator lock: keypad and EvalEx, the password trial window, the leave timeout. */
@RunWith(RobolectricTestRunner::class)
class CalcDataTest {
    /**
     * The mode is passed with every key because only CalcUiMode.Lock lets "=" unlock.
     */
    private fun keys(mode: CalcUiMode, vararg k: String) = k.forEach { CalcData.onClick(it, mode) }
    private fun setKeys(vararg k: String) = k.forEach { CalcData.onClickForSetPassword(it) }
    /**
     * One hour in milliseconds, 3,600,000, used to move the stored first-enable time around the
     * 24-hour trial.
     */
    private val hour = 60 * 60 * 1000L

    /**
     * CalcData keeps its fields between tests, so each test starts locked, with no password and no
     * pending first entry.
     */
    @Before fun reset() {
        CalcData.isVerify = false
        CalcData.password.value = ""
        CalcData.calValue = ""
        CalcData.setPwd1 = ""
        CalcData.leaveTimeSec = 0
        CalcData.pauseTime = 0
        OptionsGet.enableCalc.value = false
    }

    /**
     * Billing state is global, so a purchase made in one test must not make the next test premium.
     */
    @After fun unpaid() {
        BillingClient.setTestPurchases(emptyList())
        BillingState.purchased = false
        BillingState.showBillingAlert = false
    }

    @Test fun expressionsRefusedKeysAndErrors() {
        // A worked trace: the leading × is refused because there is no operand, and the second +
        // is dropped. After ")", both 7 and "." are refused, so the expression becomes (1+2)×3 and
        // evaluates to 9.
        keys(CalcUiMode.Cal, "×", "(", "1", "+", "+", "2", ")", "7", ".", "×", "3", "=")
        assertEquals("(1+2)×3", CalcData.text1Value)
        assertEquals("9", CalcData.calValue)
        // After "=", a new operator continues from the result, so this is 9÷7 = 1.285714…, shown
        // rounded to ten decimals.
        keys(CalcUiMode.Cal, "÷", "7", "=")
        assertEquals("1.2857142857", CalcData.calValue)
        // Division by zero sets isFormatErr and leaves the expression text, not a number, in
        // calValue.
        keys(CalcUiMode.Cal, "C", "1", "÷", "0", "=")
        assertTrue(CalcData.isFormatErr)
        assertEquals("1÷0", CalcData.calValue)
        keys(CalcUiMode.Cal, "C", "(", "2", "=")
        assertTrue(CalcData.isFormatErr)
        // The two DELs remove "2" and "(", so the entry is just 4 and the error flag is cleared.
        keys(CalcUiMode.Cal, "DEL", "DEL", "4", "=")
        assertFalse(CalcData.isFormatErr)
        assertEquals("4", CalcData.calValue)

        // the password unlocks only in Lock mode; elsewhere it is a number
        CalcData.password.value = "1234"
        keys(CalcUiMode.Cal, "C", "1", "2", "3", "4", "=")
        assertFalse(CalcData.isVerify)
        assertEquals("1234", CalcData.calValue)
        keys(CalcUiMode.Lock, "C", "1", "2", "3", "5", "=")
        assertFalse(CalcData.isVerify)
        keys(CalcUiMode.Lock, "C", "1", "2", "3", "4", "=")
        assertTrue(CalcData.isVerify)
    }

    @Test fun passwordTrialThenPremium() {
        // Three digits are not taken as a first entry, so setPwd1 stays empty.
        setKeys("1", "2", "3", "=")
        assertEquals("", CalcData.setPwd1)
        // setPwd1 ends up as 1234, so the earlier 123 stayed in the entry and the extra 5 did not
        // count. The second entry 1235 does not match, so no password is saved, an error is shown
        // and the first entry is kept.
        setKeys("4", "5", "=", "1", "2", "3", "5", "=")
        assertEquals("1234", CalcData.setPwd1)
        assertEquals("", CalcData.password.value)
        assertTrue(CalcData.errInfo.isNotEmpty())
        setKeys("C", "1", "2", "3", "4", "=")
        assertEquals("1234", CalcData.password.value)
        assertEquals("1234", OptionsPref.getString("calc_password", ""))

        CalcData.onEnableCalc(true)
        val first = OptionsPref.getLong("first_enable_calc_time", 0)
        CalcData.onEnableCalc(false)
        CalcData.onEnableCalc(true)
        assertEquals("the trial counts from the first enable", first, OptionsPref.getLong("first_enable_calc_time", 0))
        // 23 hours after the first enable is still inside the 24-hour trial.
        OptionsPref.setLong("first_enable_calc_time", System.currentTimeMillis() - 23 * hour)
        assertTrue(CalcData.hasPermissionsSetPassword())
        // A first-enable time in the future, which happens when the clock is set back, denies the
        // permission instead of extending the trial.
        OptionsPref.setLong("first_enable_calc_time", System.currentTimeMillis() + hour)
        assertFalse("a clock set back before the first enable", CalcData.hasPermissionsSetPassword())
        OptionsPref.setLong("first_enable_calc_time", System.currentTimeMillis() - 25 * hour)
        assertFalse(CalcData.hasPermissionsSetPassword())
        // With the trial over, both entries are typed, but no password is stored and the billing
        // alert is raised instead.
        setKeys("5", "6", "7", "8", "=", "5", "6", "7", "8", "=")
        assertEquals("", CalcData.password.value)
        assertTrue(BillingState.showBillingAlert)

        // queryPurchases reads the test purchase of PRODUCT_ID and makes BillingState premium.
        BillingClient.setTestPurchases(listOf(Purchase(listOf(BillingState.PRODUCT_ID), Purchase.PurchaseState.PURCHASED)))
        BillingState.queryPurchases()
        assertTrue(CalcData.hasPermissionsSetPassword())
        // A lone "=" completes the confirmation that the expired trial held back, so the pending
        // 5678 is still kept.
        setKeys("=")
        assertEquals("5678", CalcData.password.value)
    }

    @Test fun relocksOnlyAfterLeavingLongerThanTheTimeout() {
        OptionsGet.enableCalc.value = true
        CalcData.password.value = "1234"
        CalcData.setLeaveTime(60)
        // setup() creates, starts and resumes the activity, so LifeCalc sees a resume.
        val controller = Robolectric.buildActivity(MyBaseActivity::class.java).setup()
        val activity = controller.get()
        keys(CalcUiMode.Lock, "1", "2", "3", "4", "=")
        assertTrue(LifeCalc.isResume)

        controller.pause()
        assertTrue(CalcData.pauseTime > 0)
        // pauseTime is moved back 30 s, which is under the 60 s timeout, so the resume keeps the
        // unlock and starts no lock screen.
        CalcData.pauseTime = System.currentTimeMillis() - 30_000
        controller.resume()
        assertTrue(CalcData.isVerify)
        assertNull(shadowOf(activity).nextStartedActivity)

        controller.pause()
        // 61 s away is past the 60 s timeout, so the resume clears isVerify and starts
        // CalcLockActivity.
        CalcData.pauseTime = System.currentTimeMillis() - 61_000
        controller.resume()
        assertFalse(CalcData.isVerify)
        assertEquals(CalcLockActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // the pause under the lock screen is no leave: unlocking ends it even with timeout 0
        CalcData.setLeaveTime(0)
        controller.pause()
        keys(CalcUiMode.Lock, "1", "2", "3", "4", "=")
        controller.resume()
        assertTrue(CalcData.isVerify)
        assertNull(shadowOf(activity).nextStartedActivity)

        // With -1, even a pauseTime of 1 ms after the epoch does not relock.
        CalcData.setLeaveTime(-1)
        controller.pause()
        CalcData.pauseTime = 1
        controller.resume()
        assertTrue("verify only on launch", CalcData.isVerify)
    }
}
