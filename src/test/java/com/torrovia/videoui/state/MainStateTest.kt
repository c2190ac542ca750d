/*
 * Checks MainState's page navigation. After Home, pages are pushed onto pageStack, and a page
 * opened again moves to the top instead of being added twice. navBack pops until the stack is
 * empty, which shows Home, and further pops do nothing.
 */
package com.torrovia.videoui.state

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrovia.videoui.main.Page
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainStateTest {
    @Test fun pagesStackOverHomeAndPopBack() {
        MainState.navGo(Page.Home)
        assertEquals(Page.Home, MainState.currentPage)
        MainState.navGo(Page.Tab)
        MainState.navGo(Page.Guide)
        MainState.navGo(Page.Tab)          // opened again: moves to the top, not twice in the stack
        // Home is not in the stack; it is what shows once the stack is empty.
        assertEquals(listOf(Page.Guide, Page.Tab), MainState.pageStack.toList())
        MainState.navBack()
        assertEquals(Page.Guide, MainState.currentPage)
        MainState.navBack()
        MainState.navBack()                // nothing left to pop
        assertEquals(Page.Home, MainState.currentPage)
    }
}
