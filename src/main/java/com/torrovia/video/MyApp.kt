/*
 * Starts the app: stores a global instance, wires the download engine, its ad listener and theme,
 * applies the saved language, and starts the guide and wallpaper loading on the main scope. It
 * also acts as its own activity-lifecycle listener. Started and stopped callbacks keep a count
 * that tells whether any activity is visible. Resumed and destroyed callbacks keep a weak
 * reference to the activity in front.
 */
package com.torrovia.video

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Bundle
import com.torrovia.video.ads.AppAdShowListener
import com.torrovia.videolib.VideoLibOption
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.VideoUiInit
import com.torrovia.videoui.main.checkGuideShown
import com.torrovia.videoui.theme.VDownloadTheme
import com.torrovia.wall.WallState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Locale

class MyApp : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        @JvmStatic
        lateinit var instance: MyApp

        /**
         * Returns the lateinit instance; calling it before onCreate has run throws.
         */
        fun applicationContext(): MyApp = instance
    }

    /**
     * Weak, so holding it never keeps a finished activity in memory; it is null before the first
     * resume and after that activity is destroyed.
     */
    var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Incremented on each start and decremented on each stop. Two activities overlapping during a
     * transition briefly give 2, then 1.
     */
    private var startedCount = 0

    fun isForeground(): Boolean = startedCount > 0

    override fun onCreate() {
        super.onCreate()
        // Set first, so everything initialised below can already use applicationContext().
        instance = this
        registerActivityLifecycleCallbacks(this)
        DownloadEngine.init(this)
        DownloadEngine.adShowListener = AppAdShowListener()
        VideoUiInit.appContext = this
        // 库里的二级页面（M3u8 详情、图片预览）用应用的主题
        DownloadEngine.themeParent = { controller, content -> VDownloadTheme(controller, content) }
        // Passes true for debuggable builds, read from the manifest flag.
        VideoLibOption.init((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // "system" or a blank value stores null; any other code stores a context built for that
        // locale.
        LangState.langContext.value = langContext(OptionsPref.getString("lang", "system"))
        // 首次启动：打开引导页（is_shown_guide）
        MainScope().launch(block = checkGuideShown)
        // 壁纸：先给上下文（首屏就读壁纸路径），再载入已下载的壁纸
        WallState.appContext = this
        // Runs on the main-thread scope, after WallState has its context.
        MainScope().launch { WallState.initWall(this@MyApp) }
    }

    /**
     * A context for the language chosen in the settings ("es-rES" style codes), null for "system".
     */
    private fun langContext(lang: String): Context? {
        if (lang == "system" || lang.isBlank()) return null
        // "es-rES" splits into ["es", "ES"] and gives Locale("es", "ES"); "pt" has no "-r", stays
        // one part and gives Locale("pt").
        val parts = lang.split("-r")
        val locale = if (parts.size == 2) Locale(parts[0], parts[1]) else Locale(lang)
        // Copies the current configuration, so only the locale differs in the new context.
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        return createConfigurationContext(config)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the one held, so a later resumed activity is
        // not dropped.
        if (currentActivityRef?.get() == activity) currentActivityRef = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
