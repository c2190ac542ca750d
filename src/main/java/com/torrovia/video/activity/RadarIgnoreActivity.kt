/*
 * Shows the radar ignore-rule editor in the app theme; as a MyBaseActivity it also feeds the
 * calculator lock.
 */
package com.torrovia.video.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.torrovia.videolib.components.radar.ignore.RadarIgnorePage
import com.torrovia.videoui.theme.PrivateVideoDownloaderTheme

/** Hosts the radar's ignore-rule editor. */
class RadarIgnoreActivity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            PrivateVideoDownloaderTheme {
                // The page's back action just finishes this activity.
                RadarIgnorePage(onBack = { finish() })
            }
        }
    }
}
