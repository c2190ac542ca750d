/*
 * Checks the order of two start locks under one process. These are the calculator disguise and a
 * custom PIN whose md5 is stored in preferences. MainActivity first shows only the calculator,
 * with no PIN dialog. The PIN dialog appears after the calculator password is entered, and typing
 * the PIN then gives way to the app's own screen.
 */
package com.torrovia.cal

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.video.activity.MainActivity
import com.torrovia.videolib.core.folder_password.PinKit
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.MainState
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The calculator disguise and the app-start PIN both on (its own JVM: the start lock is once per process). */
@RunWith(AndroidJUnit4::class)
class CalcThenStartPinTest {
    @get:Rule val rule = createEmptyComposeRule()
    private fun press(vararg k: String) = k.forEach { rule.onAllNodesWithText(it).onLast().performClick() }

    @Test fun thePinIsAskedOnlyPastTheCalculator() {
        // "custom" selects the PIN check, and the PIN is stored as its md5, not as plain digits.
        OptionsPref.setString("setting_verify_method", "custom")
        OptionsPref.setString("setting_pin_md5", "2580".md5())
        OptionsGet.enableCalc.value = true
        CalcData.password.value = "1234"
        ActivityScenario.launch(MainActivity::class.java)
        MainState.navGo(Page.Home) // past the first-run guide
        rule.waitForIdle()
        // The ÷ key shows that the calculator covers the app on launch.
        rule.onAllNodesWithText("÷").onLast().assertExists()
        assertFalse("no PIN dialog above the calculator", PinKit.isShowPin.value)
        rule.onNodeWithText("Verify PIN").assertDoesNotExist()
        press("1", "2", "3", "4", "=")
        rule.onNodeWithText("Verify PIN").assertExists()
        // The PIN is four keys with no "=". The next click reaches the app's Downloading text.
        press("2", "5", "8", "0")
        rule.onNodeWithText("Downloading").performClick()
    }
}
