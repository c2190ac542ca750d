/*
 * Wraps the BillHomeBar composable as a lazy-list item, passing it a fixed card background color
 * and an observed color state.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.torrovia.video.billing.BillHomeBar

class BillHomeBarItem(

    private val cardBgColor: Color,
    private val colorAni: State<Color>,

) {

    @Composable
    fun invoke(scope: LazyItemScope) {

        BillHomeBar(cardBgColor, colorAni)
    }
}
