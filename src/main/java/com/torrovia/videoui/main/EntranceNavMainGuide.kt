/*
 * Suspend lambda that routes to the Guide page whenever the is_shown_guide preference is false or
 * has not been set.
 */
package com.torrovia.videoui.main

import com.torrovia.videoui.state.MainState
import com.torrovia.videolib.pref.OptionsPref as Pref
import kotlinx.coroutines.CoroutineScope

val checkGuideShown: suspend CoroutineScope.() -> Unit = {
    if (!Pref.getBoolean("is_shown_guide", false)) {
        MainState.navGo(Page.Guide)
    }
}
