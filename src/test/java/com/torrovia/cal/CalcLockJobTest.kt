/*
 * Runs the calculator disguise end to end through real activities under Robolectric. The user goes
 * from MainActivity's menu to Settings, then to the reset-password page, and from there turns the
 * disguise on and sets a password. The tests then check when the calculator covers MainActivity
 * again. Robolectric only records started intents, so each new screen is launched by hand from the
 * recorded intent. MainActivity's lifecycle is moved step by step to stand for leaving and coming
 * back.
 */
package com.torrovia.cal

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.video.activity.CalcLockActivity
import com.torrovia.video.activity.MainActivity
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.MainState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The calculator disguise as the user sets it up from MainActivity: menu, Settings, the calculator rows. */
@RunWith(AndroidJUnit4::class)
class CalcLockJobTest {
    /**
     * The empty compose rule finds Compose content in whatever activity ActivityScenario launched.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads whether the launcher alias packageName + name is enabled; turning the disguise on
     * swaps which alias is enabled.
     */
    private fun alias(name: String) =
        app.packageManager.getComponentEnabledSetting(ComponentName(app, app.packageName + name))
    /**
     * The last node with the text is clicked, so a press still works once the same text also shows
     * elsewhere on screen.
     */
    private fun press(vararg k: String) = k.forEach { rule.onAllNodesWithText(it).onLast().performClick() }
    /**
     * Takes the next intent Robolectric recorded as started and launches it, since Robolectric
     * does not start activities by itself.
     */
    private fun next() = ActivityScenario.launch<Activity>(shadowOf(app).nextStartedActivity)
    /**
     * The ÷ key exists only while the calculator is on screen.
     */
    private fun covered() = rule.onAllNodesWithText("÷").fetchSemanticsNodes().isNotEmpty()

    /**
     * These values are global, so each test starts with the disguise off, no password and locked.
     */
    @Before fun reset() {
        CalcData.isVerify = false
        CalcData.password.value = ""
        OptionsGet.enableCalc.value = false
    }

    private fun launchMain() = ActivityScenario.launch(MainActivity::class.java).also { MainState.navGo(Page.Home) } // past the guide

    /** MainActivity's menu, Settings: Main is paused, then stopped under it, as Android does. */
    private fun openSettings(main: ActivityScenario<MainActivity>): ActivityScenario<Activity> {
        rule.onNodeWithContentDescription("more").performClick()
        rule.onNodeWithText("Settings").performClick()
        // MainActivity is paused before Settings starts and stopped only after, in the order
        // Android uses.
        main.moveToState(Lifecycle.State.STARTED)
        return next().also { main.moveToState(Lifecycle.State.CREATED) }
    }

    @Test fun enableSetPasswordInTheTrialThenTheCalculatorCoversTheAppWhenComingBack() {
        val main = launchMain()
        val settings = openSettings(main)
        // Settings scrolls, so the row is brought on screen before the click.
        rule.onNodeWithText("Reset calculator password").performScrollTo().performClick()
        val page = next()
        rule.onAllNodes(isToggleable()).onLast().performClick() // the page's switch, below Settings' ones
        // Turning the disguise on enables AliasPro and disables AliasDefault.
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, alias(".AliasPro"))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, alias(".AliasDefault"))
        rule.onNodeWithText("24-hour free trial", substring = true).assertExists()
        press("1", "2", "3", "4", "=")
        rule.onNodeWithText("Enter the password again").assertExists()
        // The same four digits twice store the password in the preferences.
        press("1", "2", "3", "4", "=")
        assertEquals("1234", OptionsPref.getString("calc_password", ""))
        // Closing both pages and resuming MainActivity stands for coming back to the app.
        page.close(); settings.close(); main.moveToState(Lifecycle.State.RESUMED)

        assertTrue("the calculator covers the app", covered())
        press("1", "2", "3", "4", "=")
        assertFalse(covered())
        // A trip to Settings and back leaves the app unlocked and starts no lock screen.
        openSettings(main).close(); main.moveToState(Lifecycle.State.RESUMED)
        assertTrue("a page of the app is no leave", CalcData.isVerify)
        assertNull(shadowOf(app).nextStartedActivity)

        main.moveToState(Lifecycle.State.CREATED) // leave the app, timeout 0: verify on every return
        // pauseTime is moved 2 s back, so the time away is more than the timeout of 0.
        CalcData.pauseTime -= 2_000
        main.moveToState(Lifecycle.State.RESUMED)
        assertTrue(covered())
        // The relock started CalcLockActivity, which is launched here from its recorded intent.
        val lock = next()
        lock.onActivity { assertTrue(it is CalcLockActivity) }
        // The lock screen still works as a calculator: 2×3 shows 6 without unlocking.
        press("2", "×", "3", "=")
        rule.onAllNodesWithText("6").onLast().assertExists()
        // A wrong password 4321 keeps the lock.
        press("C", "4", "3", "2", "1", "=")
        assertFalse(CalcData.isVerify)
        press("C", "1", "2", "3", "4", "=")
        // Lets the unlock run through the UI, so the lock activity has finished before the check.
        rule.waitForIdle()
        assertTrue(CalcData.isVerify)
        lock.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun afterTheTrialAPasswordAsksForPremiumAndNormalModeClearsTheLock() {
        // The disguise was first enabled 25 hours ago, so the trial is already over.
        OptionsPref.setLong("first_enable_calc_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L)
        val main = launchMain()
        val settings = openSettings(main)
        rule.onNodeWithText("Reset calculator password").performScrollTo().performClick()
        val page = next()
        rule.onAllNodes(isToggleable()).onLast().performClick() // the page's switch, above Settings' ones
        rule.onNodeWithText("Trial has expired").assertExists()
        rule.onAllNodesWithText("Unlock all features").onLast().performClick()
        rule.onNodeWithText("Purchase").assertExists()
        assertFalse(BillingState.isPremium.value)
        // Clears the alert flag that Unlock all features raised, since BillingState is global.
        BillingState.showBillingAlert = false
        page.close(); settings.close(); main.moveToState(Lifecycle.State.RESUMED)

        // The password is set directly, as if it had been set inside the trial.
        CalcData.password.value = "1234" // set inside the trial
        press("1", "2", "3", "4", "=")
        // With the trial over, unlocking offers normal mode. Normal mode clears the password,
        // re-enables AliasDefault and removes the calculator.
        rule.onNodeWithText("Switch to normal mode").performClick()
        assertEquals("", CalcData.password.value)
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, alias(".AliasDefault"))
        assertFalse(covered())
        main.close()
    }
}
