/*
 * Places DisclaimerCard as a lazy-list item, passing it the isShowDisclaimer MutableState itself
 * rather than its current value, along with the color state and card background.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

class DisclaimerItem (

    private val isShowDisclaimer: MutableState<Boolean>,
    private val colorAni: State<Color>,
    private val cardBgColor: Color

) {

    @Composable
    fun invoke(scope: LazyItemScope) {

        DisclaimerCard(isShowDisclaimer, colorAni, cardBgColor)
    }
}
