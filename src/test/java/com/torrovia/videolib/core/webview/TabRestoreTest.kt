/*
 * Writes a tabInfo.txt with two tabs, the second incognito and current, sets the resume_tab
 * option, starts MainActivity under Robolectric and reads the tab list from
 * DownloadEngine.webViewEngine. With the option on, both tabs come back in order with their modes
 * and the second is current; with it off, a single blank tab opens.
 */
package com.torrovia.videolib.core.webview

import android.os.Looper
import com.torrovia.video.activity.MainActivity
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.pref.OptionsPref
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The browser's tabs at start: those saved in tabInfo.txt while "resume_tab" is on, else one new tab. */
@RunWith(RobolectricTestRunner::class)
class TabRestoreTest {
    private fun start(resumeTab: Boolean): WebViewEngine {
        DownloadEngine.appContext.dataDir.resolve("tabInfo.txt").writeText("""{"currentIndex":1,"windowViewList":[
            {"index":0,"tabId":"a","url":"http://127.0.0.1:9/a.html","incognitoMode":false},
            {"index":1,"tabId":"b","url":"http://127.0.0.1:9/b.html","incognitoMode":true}]}""")
        OptionsPref.setBoolean("resume_tab", resumeTab)
        // the download button's endless shake: frames only as the clock is advanced
        ShadowChoreographer.setPaused(true)
        // setup runs the activity through create, start and resume; the second of idling lets
        // main-looper work queued at start run before the engine is read.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return DownloadEngine.webViewEngine!!
    }

    @Test fun savedTabsReopen() {
        val engine = start(true)
        assertEquals(listOf("http://127.0.0.1:9/a.html" to false, "http://127.0.0.1:9/b.html" to true),
            engine.windowViewList.map { it.url to it.incognitoMode })
        // currentIndex 1 in the file selects the second tab.
        assertEquals(engine.windowViewList[1].tagId, engine.currentWebViewFragmentTag)
    }

    @Test fun optionOffOpensOneTab() {
        assertEquals(listOf("about:blank"), start(false).windowViewList.map { it.url })
    }
}
