/*
 * Collects the download controller's last-completed-video flow and, for each non-null value, shows
 * a short snackbar with the video's name and a localized play action. If the user taps the action
 * and an activity was passed in, playback of that video starts.
 */
package com.torrovia.videoui.main

import android.app.Activity
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.player.PlayerEngine

suspend fun collectLastCompletedVideoState(snackBarHostState: SnackbarHostState, sideEffectActivity: Activity?) {
    // showSnackbar suspends until the snackbar closes, so each emitted value is handled only after
    // the previous snackbar ends.
    DownloadController.lastCompletedVideoState.collect { videoState ->
        videoState?.let {
            val result = snackBarHostState.showSnackbar(
                "☑️${it.nameState}",
                LangState.getString(R.string.play_video),
                duration = SnackbarDuration.Short
            )
            when (result) {
                SnackbarResult.ActionPerformed -> {
                    // With a null activity, tapping the action does nothing.
                    sideEffectActivity?.let { activity ->
                        PlayerEngine.startPlay(activity, it)
                    }
                }
                SnackbarResult.Dismissed -> {}
            }
        }
    }
}
