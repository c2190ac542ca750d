/*
 * Stores the colour animation, card background and engine for one Option card, so a lazy list can
 * hold the item and draw it later. invoke passes them straight to Option.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.torrovia.videolib.core.webview.WebViewEngine

/**
 * Holds the arguments for one Option card so it can be drawn inside a lazy list item.
 */
class FeatureNoticeItem(

    val colorAni: State<Color>,
    val cardBgColor: Color,
    val webViewEngine: WebViewEngine

) {

    @Composable
    fun invoke(scope: LazyItemScope) {

        Option(colorAni, cardBgColor, webViewEngine)
    }
}
