package com.torrovia.videoui.guide

// Passes alone and with ThemeTest/MainStateTest/VerifyKitTest/SearchStateTest/AdStateTest/BillingStateTest, but in the
// full run Compose never gets idle (AppNotIdle after 60 s): some earlier test leaves work behind. Kept out until found.
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowInsetsControllerCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.main.checkGuideShown
import com.torrovia.videoui.state.MainState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class GuidePageTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After fun reset() = MainState.navGo(Page.Home)

    @Test fun guideOnFirstStartOnlyUntilRead() {
        ShadowLooper.idleMainLooper() // MyApp.onCreate queued the first-run check
        assertEquals(Page.Guide, MainState.currentPage)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        activity.setContent { if (MainState.currentPage == Page.Guide) GuidePage(controller) }
        rule.onNodeWithText("Next page").performClick()
        rule.onNodeWithText("Previous page").assertExists()
        rule.onNodeWithText("Next page").performClick()
        rule.onNodeWithText("Got it").performClick()
        rule.waitForIdle()
        assertEquals(Page.Home, MainState.currentPage)
        assertTrue(OptionsPref.getBoolean("is_shown_guide", false))

        runBlocking { checkGuideShown(this) } // the next start
        assertEquals(Page.Home, MainState.currentPage)
    }
}
