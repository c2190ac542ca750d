/*
 * Renders BookMarkListCard, an extension on WebViewEngine, as a lazy-list item, and supplies an
 * onClickMore that opens Page.BookMark through ComposeActivity.
 */
package com.torrovia.videoui.main

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.torrovia.video.activity.ComposeActivity
import com.torrovia.videolib.components.browser.home.BookMarkListCard
import com.torrovia.videolib.core.webview.WebViewEngine

class BookMarkItem(

    private val webViewEngine: WebViewEngine,
    private val colorAni: State<Color>,
    private val cardBgColor: Color,
    private val activity: Activity?,

) {

    @Composable
    fun invoke(scope: LazyItemScope) {

        // Keyed on activity, so recomposition keeps the same lambda until the activity reference
        // changes; with a null activity the click does nothing.
        val onClickMore = remember(activity) {
            {
                if (activity != null) {
                    ComposeActivity.toPage(activity, Page.BookMark)
                }
            }
        }

        webViewEngine.BookMarkListCard(colorAni, cardBgColor, onClickMore)
    }
}
