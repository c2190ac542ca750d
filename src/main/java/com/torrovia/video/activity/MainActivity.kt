/*
 * Hosts the app's single Compose screen. On creation it starts the Appodeal ad SDK for users who
 * have not purchased, sets SettingsState.isPrivacyOptionsRequired from the consent status, and
 * sets AdState when a banner loads. It then builds a web view engine and sets content that stacks
 * the video app under an optional calculator lock screen. App() injects HideWebViewState and
 * VerifyKit before the main screens, which are composed only when VerifyKit allows entry.
 * Lifecycle callbacks keep MainState.activityPaused current and pause or resume the shared web
 * view through DownloadEngine.
 */
package com.torrovia.video.activity

import android.os.Bundle
import android.os.PersistableBundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.core.view.WindowInsetsControllerCompat
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerCallbacks
import com.appodeal.ads.initializing.ApdInitializationCallback
import com.appodeal.ads.initializing.ApdInitializationError
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.OnConsentFormLoadFailureListener
import com.appodeal.consent.OnConsentFormLoadSuccessListener
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.torrovia.cal.CalcData
import com.torrovia.cal.LifeCalc
import com.torrovia.video.R
import com.torrovia.video.ads.AdState
import com.torrovia.video.billing.BillingAll
import com.torrovia.video.billing.BillingState
import com.torrovia.videoui.state.SettingsState
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.browser.calc.CalcNotPremiumTips
import com.torrovia.videolib.components.exoplayer.ExoPlayerEntrance
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.folder_password.VerifyKit
import com.torrovia.videolib.core.webview.WebPageFullScreen
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState.WebViewBox
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.RateApp2
import com.torrovia.videoui.main.Entrance
import com.torrovia.videoui.main.MenuItem
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.state.MainState
import com.torrovia.videoui.theme.VDownloadTheme

/**
 * Implements WebViewInject because the composition calls HideWebViewState.Inject with this
 * activity, so hidden web view boxes are stored here.
 */
class MainActivity : MyBaseActivity(), HideWebViewState.WebViewInject {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Becomes true only once App() has composed. Until then onResume skips webViewResume, so the
     * first resume after creation does not touch the web view.
     */
    private var isReadyUi = false

    //引入了HideWebViewState，就必须实现WebViewInject接口
    private var webViewBoxList = mutableListOf<WebViewBox>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        RR.i("MainActivity创建.." + savedInstanceState)

        // BillingState.purchased is read only here at creation, so a purchase made later does not
        // undo ad setup done in this block.
        if(!BillingState.purchased){
            RR.i("非会员,需要显示广告")
            Appodeal.set728x90Banners(true)
            Appodeal.initialize(this,"YOUR_APPODEAL_APP_KEY", 67,object :
                ApdInitializationCallback{
                override fun onInitializationFinished(errors: List<ApdInitializationError>?) {
                    RR.i("Appodeal初始化完成："+ConsentManager.getStatus()+",能否显示广告:"+ConsentManager.canShowAds())
                    // Only ConsentStatus.NotRequired hides the privacy menu item. Every other
                    // status turns the item on, for example a status of Required.
                    if(ConsentManager.getStatus()==ConsentStatus.NotRequired){
                        SettingsState.isPrivacyOptionsRequired=false //不需要设置按钮
                    }else{
                        SettingsState.isPrivacyOptionsRequired=true
                    }
                    // Banner callbacks are registered only after initialization finishes. Of these
                    // callbacks, only onBannerLoaded changes shared state; the others just log.
                    Appodeal.setBannerCallbacks(
                        object : BannerCallbacks {
                            override fun onBannerLoaded(height: Int, isPrecache: Boolean) {
                                RR.i("Appodeal banner加载完成")
                                // Nothing in this class sets the flag back to false, so a later
                                // failure or expiry leaves it true.
                                AdState.bannerAdLoaded=true
                            }
                            override fun onBannerFailedToLoad() {
                                RR.i("Appodeal banner加载失败")
                            }
                            override fun onBannerShown() {
                               RR.i("Appodeal banner已显示")
                            }
                            override fun onBannerShowFailed() {
                               RR.i("Appodeal banner显示失败")
                            }
                            override fun onBannerClicked() {
                               RR.i("Appodeal banner已点击")
                            }
                            override fun onBannerExpired() {
                               RR.i("Appodeal banner已过期")
                            }
                        }
                    )
                }
            })
        }

        firebaseAnalytics = Firebase.analytics
        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)
        // The callback passed to the engine switches the bottom bar to index 0 whenever the engine
        // invokes it.
        val webViewEngine = DownloadEngine.createWebViewEngine(
            supportFragmentManager
        ) {
            MainState.bottomBarIndexSet(0)
        }
        setContent {
            // Both values are collected as Compose state, so a change to the option or to the
            // password recomposes this content.
            val enableCalc = OptionsGet.enableCalc.collectAsState().value
            val password = CalcData.password.collectAsState().value
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                //视频程序，入口在这里
                App(statusBarController= statusBarController, webViewEngine= webViewEngine)
                // The calculator is drawn after App inside the same Box, so it sits on top of the
                // app. It appears only when the option is on, a password is set and verification
                // has not happened. Example: enableCalc true, password "1234" and isVerify false
                // shows CalUi.
                if (enableCalc && !CalcData.isVerify && password.isNotEmpty()) {
                    //计算器界面
                    com.torrovia.cal.CalUi()
                }
                // Shown instead of the calculator once CalcData.isVerify is true, because the
                // previous condition then fails.
                if (CalcData.isVerify) {
                    CalcNotPremiumTips()
                }
            }
        }
        // Runs after setContent, but setContent only schedules the composition, so this call does
        // not wait for the UI to be drawn.
        HttpGetSuspend.initAcceptLanguage()
    }



    @Composable
    private fun App(statusBarController: WindowInsetsControllerCompat, webViewEngine: WebViewEngine) {
        // Privacy options menu item, shown only when consent is required
        val privacyOptionsRequired: @Composable (MutableState<Boolean>) -> Unit = { showDialog ->
            if(SettingsState.isPrivacyOptionsRequired){
                // The label, icon and click handler are built only while the consent menu is
                // required, so MenuItem is absent otherwise.
                val menuName = LangState.getString(R.string.privacy_policy)
                val menuIcon = ImageVector.vectorResource(R.drawable.security_settings)
                // Keyed on the activity, so the click lambda is created once per activity rather
                // than on every recomposition.
                val onClick = remember(this) {
                    {
                        // The form is loaded first and shown only from the success callback. A
                        // load failure is only logged, so the user sees nothing happen.
                        ConsentManager.load(this,
                            object : OnConsentFormLoadSuccessListener {
                                override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
                                    RR.i("Appodeal初始化ConsentForm成功")
                                    // The qualified this@MainActivity is needed because plain this
                                    // inside the listener object refers to the listener, not the
                                    // activity.
                                    consentForm.show(this@MainActivity,
                                        object : OnConsentFormDismissedListener {
                                            override fun onConsentFormDismissed(
                                                error: ConsentManagerError?
                                            ) {
                                                RR.i("Appodeal初始化ConsentForm 消失！~")
                                            }
                                        }
                                    )
                                }
                            },
                            object : OnConsentFormLoadFailureListener {
                                override fun onConsentFormLoadFailure(error: ConsentManagerError) {
                                    RR.i("Appodeal初始化ConsentForm失败："+error.message)
                                }
                            })
                    }
                }
                // The caller's showDialog state is passed through unchanged, so MenuItem shares
                // the dialog flag owned by Entrance.
                MenuItem(menuName, menuIcon, "privacy options", showDialog, onClick)
            }
        }

        VDownloadTheme(statusBarController = statusBarController) {

            //必须在 最前面 注入
            HideWebViewState.Inject(webViewInject = this)

            // Runs on every composition before canEnter is read, so VerifyKit can update its gate
            // first.
            VerifyKit.Inject()

            // Entrance, the player, the full-screen web page and the rate prompt are composed only
            // while the VerifyKit gate is open.
            if (VerifyKit.canEnter.value) {
                //视频程序，入口在这里
                Entrance(webViewEngine=webViewEngine, statusBarController = statusBarController, privacyOptionsRequired=privacyOptionsRequired)
                ExoPlayerEntrance()
                WebPageFullScreen(webViewEngine)

                RateApp2()
            }
            // Set outside the gate, so a locked screen still counts as ready for onResume.
            isReadyUi=true
            // Composed whether or not the gate is open.
            BillingAll()
        }
    }

    override fun onStop() {
        super.onStop()
        RR.i("MainActivity停止")
    }

    override fun onPause() {
        super.onPause()
        // Other code reads this shared flag. It is set before the web view and calculator are
        // paused.
        MainState.activityPaused = true
        DownloadEngine.webViewPause()
        LifeCalc.onPauseFromMainActivity()
    }

    override fun onResume() {
        super.onResume()
        MainState.activityPaused = false
        // The web view resumes only on the home page with bottom bar index 0. Example: a resume
        // while bottomBarIndex is 2 leaves the web view paused.
        if(isReadyUi==true && MainState.bottomBarIndex == 0 && MainState.currentPage == Page.Home) {
            DownloadEngine.webViewResume()
        }
        // A pending purchase is re-queried on every resume until BillingState.pending clears.
        if (BillingState.pending) {
            BillingState.queryPurchases()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RR.i("MainActivity销毁")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun addHideWebView(webView: WebViewBox) {
        // The box is appended without checking for duplicates, so adding the same box twice keeps
        // both entries.
        webViewBoxList.add(webView)
    }

    /**
     * Returns the backing list itself, so a caller that edits it changes the activity's own list.
     */
    override val hideWebViewList: MutableList<WebViewBox>
        get() = webViewBoxList


}
