/*
 * Draws the search engine card as a lazy-list item. It calls SearchEngineCard as an extension on
 * the supplied WebViewEngine, passing the color state and card background color.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.torrovia.videolib.components.browser.home.SearchEngineCard
import com.torrovia.videolib.core.webview.WebViewEngine

class SearchEngineItem(

    private val webViewEngine: WebViewEngine,
    private val colorAni: State<Color>,
    private val cardBgColor: Color

) {

    @Composable
    fun invoke(scope: LazyItemScope) {

        webViewEngine.SearchEngineCard(colorAni, cardBgColor)
    }
}
