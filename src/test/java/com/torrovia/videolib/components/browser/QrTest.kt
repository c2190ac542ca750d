/*
 * Tests the two QR features of MainActivity, which is built directly with Robolectric so its
 * shadow records started activities and can receive results. A local server answers every path
 * with a tiny HTML page, and that page's URL serves as both the scanned text and the encoded text.
 * Setup marks the guide as shown and sets the page to Home before the activity is built, so tests
 * start on the main screen. The web engine behind the browser is global and is reached through
 * DownloadEngine.
 */
package com.torrovia.videolib.components.browser

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sun.net.httpserver.HttpServer
import com.torrovia.video.R
import com.torrovia.video.activity.MainActivity
import com.torrovia.videolib.activity.MyCaptureActivity
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.MainState
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The top bar's QR scan (result handed back as zxing's scanner does) and the main menu's QR code of the page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: HttpServer
    private lateinit var activity: MainActivity
    private val page get() = "http://127.0.0.1:${server.address.port}/qr.html"

    @Before fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same 200 response, so the test URL always loads.
        server.createContext("/") { ex ->
            val b = "<html><title>qr</title></html>".toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.write(b); ex.close()
        }
        server.start()
        // Marking the guide as seen keeps the first-run guide from covering the main screen.
        OptionsPref.setBoolean("is_shown_guide", true)
        MainState.navGo(Page.Home)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the first composition finish before the tests look up nodes.
        rule.waitForIdle()
    }

    @After fun stop() = server.stop(0)

    /** The current tab's WebView (the hidden WebViews sit in the window too). */
    private fun webView(): WebView = DownloadEngine.webViewEngine!!.getCurrentWebViewFragment()!!.webView!!

    @Test fun scanResultHandedBackOpensFromTheSearchBar() {
        rule.onNodeWithText(activity.getString(R.string.search_or_web_url)).performClick()
        rule.onNodeWithContentDescription("search").performClick() // the scan button of the empty search box
        // The scan button starts the capture activity for a result. The test answers with a
        // SCAN_RESULT extra holding the page URL, as the scanner would.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MyCaptureActivity::class.java.name, scan.intent.component?.className)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", page))
        // The scanned URL appears in the search box, and tapping Visit loads it in the current
        // tab's WebView.
        rule.onNodeWithText(page).assertExists()
        rule.onNodeWithText(activity.getString(R.string.visit)).performClick()
        rule.waitForIdle()
        assertEquals(page, shadowOf(webView()).lastLoadedUrl)
    }

    @Test fun menuMakesAQrCodeOfTheCurrentPageToShare() {
        val engine = DownloadEngine.webViewEngine!!
        // onGo only asks the WebView to load, so the start of the page is reported by hand on the
        // next lines.
        engine.onGo(page)
        val web = webView()
        shadowOf(web).webViewClient.onPageStarted(web, page, null) // what the WebView reports as the page starts
        rule.onNodeWithContentDescription("more").performClick()
        rule.onNodeWithTag("menu qr code").performClick()
        rule.onNodeWithText(page).assertExists()
        val bmp = engine.qrCodeBitMap.value!!
        // Copies the bitmap into an array of ARGB ints, one per pixel, which RGBLuminanceSource
        // reads using the width and height.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // Decoding with zxing reads the QR code back, so the assert checks the code's content
        // rather than just that a bitmap exists.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px))))
        assertEquals(page, read.text)
        rule.onNodeWithText(activity.getString(R.string.share)).performClick()
        // Sharing opens the system chooser, and the engine then drops the bitmap, as the null
        // check confirms.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        assertNull(engine.qrCodeBitMap.value)
    }
}
