/*
 * Main screen of the app. onCreate writes orientation-dependent layout values into the shared
 * AppSettings object, builds a MainController, sets the Compose content, checks login, starts a
 * startup coroutine, requests a consent info update and opens a guide screen while a saved flag is
 * unset. Pause and resume hand off to the current session's web view, and resume also consumes a
 * pending deep link. Storage permission works in two steps: requestStoragePermission stores a
 * callback, and onRequestPermissionsResult later calls it with the combined grant result.
 */
package com.torrovia.video

import A6.ConsentCallback
import A6.WindowInsetsHelper

import F5.ConsentRequest

import F7.ConfirmDialog

import H0.MainController

import H7.AppHolder
import H7.NavigationState

import I7.Prompts
import I7.SessionState

import N7.o0_2

import P7.A1_2

import R1.BackPressedCallback
import R1.ResultContract
import R1.ThemeSettings

import V5.Analytics

import W.W_2

import android.app.ActivityManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope

import c5.L_2

import c7.MediaPickCallback

import com.torrovia.video.setting.GuideActivity

import C6.ConsentErrorCallback

import g5.UmpConsentManager

import kotlinx.coroutines.launch

import u7.AppSettings
import u7.DeepLinkHandler
import u7.EdgeToEdgeContent
import u7.OverlayResultHandler
import u7.StartupRoutine

import X4.AppContext

import B7.AnalyticsHolder

class MainActivity : AppCompatActivity() {

    var pendingResume = false
    var mainController: MainController? = null
    var permissionCallback: ((Boolean) -> Unit)? = null
    var uiState: W_2? = null
    var navigationState: NavigationState? = null
    /**
     * Result launchers are created as fields during construction because registerForActivityResult
     * must be called before the activity reaches STARTED.
     */
    val pickMediaLauncher = registerForActivityResult(ResultContract(3), MediaPickCallback(this))
    val overlayPermissionLauncher = registerForActivityResult(ResultContract(1), OverlayResultHandler.handler)
    val storagePermissionLauncher = registerForActivityResult(ResultContract(1), UmpConsentManager(
        20, this
    ))
    val settingsLauncher = registerForActivityResult(ResultContract(3), OverlayResultHandler.handler2)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The same -50 value is passed to both offsets as in onCreate, so a configuration change
        // handled without recreating the activity applies it again.
        AppSettings.offsetX.h(-50.0f)
        AppSettings.offsetY.h(-50.0f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cpuCount = Runtime.getRuntime().availableProcessors()
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val outInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(outInfo)
        AppSettings.launched = true
        AppSettings.offsetX.h(-50.0f)
        AppSettings.offsetY.h(-50.0f)
        // also returns the controller itself, so init() runs only after the activity reference and
        // the mainController field are set.
        MainController().also {
            it.activity = this
            mainController = it
        }.init()
        Analytics.instance().logEvent("app_open", null)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(Int.MIN_VALUE)
        val view = resources.configuration
        // Orientation 2 is landscape and gives uiScale 1.5. Portrait or undefined orientation
        // falls to 0.85.
        if (view.orientation == 2) {
            AppSettings.isLandscape = true
            AppSettings.uiScale = 1.5f
        } else {
            AppSettings.uiScale = 0.85f
            AppSettings.isLandscape = false
        }
        val window = window
        val view2 = window.decorView
        val windowInsetsHelper = WindowInsetsHelper(window, view2)
        // The cast throws if Providers.settings is not a ThemeSettings.
        AppSettings.themeColor = (Providers.settings as ThemeSettings).themeColor
        // These global holders keep a reference to this activity and its scope, and they are
        // filled before setContent runs.
        AppHolder.lifecycleScope = lifecycleScope
        AppHolder.context = this
        setContent {
            EdgeToEdgeContent(this, windowInsetsHelper)
        }
        // A logged-out user gets SessionState.isActive set to false and a confirmation dialog.
        // loggedIn is only ever set to true here, never to false.
        if (!AppSettings.isLoggedIn()) {
            SessionState.isActive.value = false
            ConfirmDialog.show(AppSettings.loginPrompt, this, Prompts.promptTitle, Prompts.promptMessage)
        } else {
            AppSettings.loggedIn.value = true
        }
        // Tying the callback to this lifecycle owner means it is active only while the activity is
        // at least started.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this))
        // StartupRoutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before it finishes.
        lifecycleScope.launch {
            StartupRoutine(this@MainActivity).start()
        }
        val umpConsent = AppContext.get().ump
        val params = ConsentRequest(7)
        val information = umpConsent.consentInfo as L_2
        val consentCallback = ConsentCallback(this, 16, umpConsent)
        val errorCallback = ConsentErrorCallback(28, umpConsent)
        // Request a consent info update on the consent SDK's background executor
        synchronized(information.d) {
            information.f = true
        }
        information.h = params
        val consentManager = information.b
        (consentManager.J as o0_2).execute(A1_2(consentManager, this, params, consentCallback, errorCallback, 2, false))
        // The update above is handed to an executor, so this check reads the consent state as it
        // stands now, before that request completes.
        if (information.a()) {
            AppContext.get().initAds()
        }
        val analyticsManager = AnalyticsHolder.manager
        val prefs = AppContext.get().getSharedPreferences("pref_private_video_downloader", 0)
        // A missing key reads as false, so a fresh install opens GuideActivity on top of this
        // screen.
        val isGuideShown = prefs.getBoolean("is_shown_guide", false)
        if (!isGuideShown) {
            val it = Intent(this, GuideActivity::class.java)
            startActivity(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Either the session or its webView may be null, and then nothing is paused.
        val session = DeepLinkHandler.currentSession()
        if (session != null) {
            var h = session.webView
            h?.onPause()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage request from requestStoragePermission uses code 1002. Access counts as
        // granted only if there is at least one result and every result is 0 (PERMISSION_GRANTED).
        if (requestCode == 1002) {
            var granted = grantResults.isNotEmpty()
            for (result in grantResults) {
                if (result != 0) {
                    granted = false
                    break
                }
            }
            val callback = permissionCallback
            if (callback != null) {
                callback(granted)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The web view is resumed only when selectedPage is 0, unlike onPause, which pauses it on
        // every page.
        if (AppSettings.selectedPage.state() == 0) {
            val session = DeepLinkHandler.currentSession()
            if (session != null) {
                var h = session.webView
                h?.onResume()
            }
        }
        val app = AppContext.get()
        // Re-read on each resume so a change made in system settings while the app was away shows
        // up.
        val enabled = NotificationManagerCompat.from(app).areNotificationsEnabled()
        AppSettings.notificationsEnabled.value = enabled
        if (DeepLinkHandler.pending) {
            if (DeepLinkHandler.pendingUrl.length > 0) {
                DeepLinkHandler.handle()
            }
            // The flag is cleared even when pendingUrl is empty, so an empty pending link is
            // dropped, not retried.
            DeepLinkHandler.pending = false
        }
    }

    fun requestStoragePermission(callback: ((Boolean) -> Unit)?) {
        // Each call replaces the earlier callback, so only the latest caller hears the result. A
        // null callback means the result is ignored.
        permissionCallback = callback
        ActivityCompat.requestPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), 1002)
    }
}
