/*
 * Hosts the secondary pages in one activity, picked by an enum name passed in the intent. toPage
 * writes the page name and an optional string argument, and onCreate reads them back. It finishes
 * at once when the name is missing, unknown, or names a main-screen page. Otherwise it sets
 * edge-to-edge content inside the app theme, and each page's close callback finishes the activity.
 * Because it extends MyBaseActivity, its resume and pause feed the calculator lock.
 */
package com.torrovia.video.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.cal.SetCalcPasswordPage
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.browser.bookmark.BrowserBookmarkPage
import com.torrovia.videolib.components.browser.history.BrowserHistoryPage
import com.torrovia.videolib.components.browser.history.HistoryPageForDomain
import com.torrovia.videolib.components.downloading.history.DownloadingHistoryPage
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.folder_password.VerifyKit
import com.torrovia.videoui.RateApp2
import com.torrovia.videoui.main.Page
import com.torrovia.videoui.setting.SettingPage
import com.torrovia.videoui.setting.download_location.DownloadPosGuidePage
import com.torrovia.videoui.theme.VDownloadTheme

/**
 * 二级页面的宿主：书签、历史（全部/某网站）、下载记录、下载位置说明、计算器密码、设置
 */
class ComposeActivity : MyBaseActivity() {

    companion object {
        private const val EXTRA_PAGE = "page"
        private const val EXTRA_ARG = "arg"

        /**
         * The page travels as its enum name, and arg may be null; only HistoryForDomain reads it.
         */
        fun toPage(activity: Activity, page: Page, arg: String? = null) {
            RR.i("打开页面:$page $arg")
            val intent = Intent(activity, ComposeActivity::class.java)
                .putExtra(EXTRA_PAGE, page.name)
                .putExtra(EXTRA_ARG, arg)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Matches by name against Page.entries, so an absent extra or an unknown name gives null
        // instead of throwing.
        val page = intent.getStringExtra(EXTRA_PAGE)?.let { name -> Page.entries.find { it.name == name } }
        val arg = intent.getStringExtra(EXTRA_ARG)
        // Home, Tab and Guide are rejected here, which is why their branch in PageContent below is
        // empty.
        if (page == null || page == Page.Home || page == Page.Tab || page == Page.Guide) {
            RR.i("ComposeActivity 没有页面:${intent.getStringExtra(EXTRA_PAGE)}")
            finish()
            return
        }
        // Built before setContent so the theme can set the status bar icons for this window.
        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)
        setContent {
            VDownloadTheme(statusBarController) {
                Surface {
                    PageContent(page, arg) { finish() }
                }
            }
        }
    }

    @Composable
    private fun PageContent(page: Page, arg: String?, onClose: () -> Unit) {
        // The when must cover every Page entry, so the main-screen pages keep an empty branch.
        when (page) {
            Page.BookMark -> BrowserBookmarkPage(onCloseBookmarkPage = onClose)
            Page.History -> BrowserHistoryPage(onCloseHistoryPage = onClose)
            // A missing arg is passed as an empty string.
            Page.HistoryForDomain -> HistoryPageForDomain(onClose, arg ?: "")
            Page.DownloadingHistory -> DownloadingHistoryPage(onClose)
            Page.DownloadPosGuide -> DownloadPosGuidePage(onClose)
            Page.SetCalcPasswordPage -> CalcPasswordPage(onClose)
            Page.Setting -> {
                SettingPage(onClose)
                // 密码方式、评分两行只改状态，弹窗由这里显示（主界面此时在后台）
                VerifyKit.Inject()
                RateApp2()
            }
            // 主界面上的页面不在这里打开（onCreate 已结束）
            Page.Home, Page.Tab, Page.Guide -> {}
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun CalcPasswordPage(onClose: () -> Unit) {
        // Wraps the password page in a top bar whose back arrow calls onClose. The Scaffold's
        // content padding is handed down so the page starts below the bar.
        Scaffold(topBar = {
            TopAppBar(
                title = { Text(LangState.getString(R.string.calculator)) },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "back")
                    }
                }
            )
        }) { padding ->
            SetCalcPasswordPage(padding)
        }
    }
}
