/*
 * Resolves localized strings and the locale tag from langContext when it is set, and otherwise
 * from DownloadEngine.appContext. Assigning another Context switches the language for later
 * lookups.
 */
package com.torrovia.videolib.core

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object LangState {
    var langContext: MutableState<Context?> = mutableStateOf<Context?>(null)

    fun getString(@StringRes res: Int): String {
        return langContext.value?.getString(res) ?: DownloadEngine.appContext.getString(res)
    }


    fun getString(@StringRes res: Int, vararg param: String): String {
       return langContext.value?.getString(res,*param) ?: DownloadEngine.appContext.getString(res,*param)
    }

    val langStr: String get() {
        // locales[0] is the primary locale, rendered like en_US.
        return (langContext.value ?: DownloadEngine.appContext).resources.configuration.locales[0].toString()
    }
}
