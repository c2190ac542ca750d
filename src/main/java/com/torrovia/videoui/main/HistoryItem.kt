/*
 * Shows HistoryListCard as a lazy-list item, built from the given WebViewEngine, color state and
 * background color. It wires onClickMore to open Page.History through ComposeActivity.
 */
package com.torrovia.videoui.main

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.torrovia.video.activity.ComposeActivity
import com.torrovia.videolib.components.browser.home.HistoryListCard
import com.torrovia.videolib.core.webview.WebViewEngine

class HistoryItem(

    private val webViewEngine: WebViewEngine,
    private val colorAni: State<Color>,
    private val cardBgColor: Color,
    private val activity: Activity?

) {

    @Composable
    fun invoke(scope: LazyItemScope) {

        // Remembered per activity, so recomposition reuses one lambda until the activity changes;
        // when activity is null, a click on more is ignored.
        val onClickMore = remember(activity) {
            {
                if (activity != null) {
                    ComposeActivity.toPage(activity, Page.History)
                }
            }
        }

        HistoryListCard(
            webViewEngine,
            colorAni,
            cardBgColor,
            onClickMore,
        )
    }
}
