/*
 * Wraps page content in slide animations that show or hide it according to the navigation state in
 * MainState. AnimatedPage slides horizontally and keeps a page shown while it sits anywhere in
 * MainState.pageStack. AnimatedPageVertically slides vertically and shows a page only while it
 * equals MainState.currentPage. Both read the layout direction on each composition to flip the
 * sign of the slide offset, and both animate over 220 ms.
 */
package com.torrovia.videoui.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.torrovia.videoui.state.MainState

object PageNav {

    @Composable
    fun AnimatedPage(
        page: Page,
        pageFunc : @Composable () -> Unit
    ) {

        var visible by remember { mutableStateOf(false) }
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // Stack membership, not top position, decides visibility, so a page stays shown under any
        // page pushed above it and slides out only once it is removed from the stack.
        val isCurrentPage = MainState.pageStack.contains(page)

        // Mirror the slide direction in right-to-left layouts
        AnimatedVisibility(
            visible = isCurrentPage,
            enter = slideInHorizontally ( animationSpec = tween(220) ) { w -> if(isRtl) -w else w },
            exit  = slideOutHorizontally( animationSpec = tween(220) ) { w -> if(isRtl) -w else w },
        ) {
            // Content is composed only while visible or while its exit slide is still running.
            pageFunc()
        }

        LaunchedEffect(Unit) {
            visible = true
        }

    }


    @Composable
    fun AnimatedPageVertically(
        page: Page,
        pageFunc : @Composable () -> Unit
    ) {

        var visible by remember { mutableStateOf(false) }
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // Equality with the current page hides this page as soon as any other page becomes
        // current.
        val isCurrentPage = MainState.currentPage == page

        // Mirror the slide direction in right-to-left layouts
        AnimatedVisibility(
            visible = isCurrentPage,
            enter = slideInVertically ( animationSpec = tween(220) ) { h -> if(isRtl) -h else h },
            exit  = slideOutVertically( animationSpec = tween(220) ) { h -> if(isRtl) -h else h },
        ) {
            pageFunc()
        }

        LaunchedEffect(Unit) {
            visible = true
        }

    }

}
