/*
 * Puts RemoveFeatureNotifyCard into a lazy list, forwarding the isShowRemoveFeatureNotify
 * MutableState unchanged, together with the animated color state and the fixed card background
 * color.
 */
package com.torrovia.videoui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

class RemoveFeatureItem(

    private val isShowRemoveFeatureNotify: MutableState<Boolean>,
    private val colorAni: State<Color>,
    private val cardBgColor: Color

) {

    @Composable
    fun invoke(scope: LazyItemScope) {

        RemoveFeatureNotifyCard(isShowRemoveFeatureNotify, colorAni, cardBgColor)
    }
}
