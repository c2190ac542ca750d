package com.torrovia.cal

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.video.activity.CalcLockActivity
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.components.browser.calc.CalcNotPremiumTips
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The calculator jobs as the user does them: the set-password page, the lock screen, the premium tip. */
@RunWith(AndroidJUnit4::class)
class CalcLockJobTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context get() = RuntimeEnvironment.getApplication()
    private fun aliasState(name: String) =
        context.packageManager.getComponentEnabledSetting(ComponentName(context, context.packageName + name))
    private fun press(vararg k: String) = k.forEach { rule.onAllNodesWithText(it).onLast().performClick() }
    private fun host(content: @androidx.compose.runtime.Composable () -> Unit) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)

    @Before fun reset() {
        CalcData.isVerify = false
        CalcData.password.value = ""
        OptionsGet.enableCalc.value = false
    }

    @After fun closeAlert() {
        BillingState.showBillingAlert = false
    }

    @Test fun enableAndSetPasswordInsideTheTrial() {
        host { SetCalcPasswordPage() }
        rule.onNode(isToggleable()).performClick()
        assertTrue(OptionsGet.enableCalc.value)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(".AliasPro"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(".AliasDefault"))
        rule.onNodeWithText("24-hour free trial", substring = true).assertIsDisplayed()
        press("1", "2", "3", "4", "=")
        rule.onNodeWithText("Enter the password again", substring = true, ignoreCase = true).assertExists()
        press("1", "2", "3", "4", "=")
        rule.onNodeWithText("Calculator password set").assertIsDisplayed()
        assertEquals("1234", OptionsPref.getString("calc_password", ""))
    }

    @Test fun lockScreenComputesAndOpensOnlyOnThePassword() {
        OptionsGet.enableCalc.value = true
        CalcData.password.value = "1234"
        val scenario = ActivityScenario.launch(CalcLockActivity::class.java)
        press("2", "×", "3", "=")
        rule.onAllNodesWithText("6").onFirst().assertIsDisplayed()
        press("C", "4", "3", "2", "1", "=")
        assertFalse(CalcData.isVerify)
        press("C", "1", "2", "3", "4", "=")
        rule.waitForIdle()
        assertTrue(CalcData.isVerify)
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun afterTheTrialPremiumIsAskedAndNormalModeClearsTheLock() {
        CalcData.onEnableCalc(true)
        OptionsPref.setLong("first_enable_calc_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L)
        host { SetCalcPasswordPage() }
        rule.onNodeWithText("Trial has expired").assertIsDisplayed()
        rule.onNodeWithText("Unlock all features").performClick()
        rule.onNodeWithText("Lifetime premium").assertIsDisplayed()
        BillingState.showBillingAlert = false

        CalcData.password.value = "1234"
        CalcData.isVerify = true
        host { CalcNotPremiumTips() }
        rule.onNodeWithText("Switch to normal mode").performClick()
        assertFalse(OptionsGet.enableCalc.value)
        assertEquals("", CalcData.password.value)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(".AliasDefault"))
    }
}
