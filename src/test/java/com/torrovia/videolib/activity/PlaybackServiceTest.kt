/*
 * Runs PlaybackService under Robolectric and talks to it through a media3 MediaController, as a
 * client app would. The service's binder is registered for bindService so the controller's
 * connection reaches it, and each asynchronous step is awaited with idleUntil. The stop action,
 * sent as a start command, must stop the service and release its sessions.
 */
package com.torrovia.videolib.activity

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import com.torrovia.videolib.player.idleUntil
import com.torrovia.videolib.player.makeMp4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun controllerPlaysThroughTheSessionAndStopActionEndsIt() {
        val app = RuntimeEnvironment.getApplication()
        val mp4 = makeMp4(tmp.root.resolve("a.mp4"))
        val service = Robolectric.buildService(PlaybackService::class.java).create()
        val component = ComponentName(app, PlaybackService::class.java)
        // Without this registration, Robolectric has no service to bind the controller's
        // SessionToken to.
        shadowOf(app).setComponentNameAndServiceForBindService(
            component, service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        )
        val future = MediaController.Builder(app, SessionToken(app, component)).buildAsync()
        idleUntil("controller") { future.isDone }
        val controller = future.get()
        // Playback starts 1500 ms into the file, and the position check below expects it to begin
        // no earlier.
        controller.setMediaItem(MediaItem.fromUri(Uri.fromFile(mp4)), 1500L)
        controller.prepare()
        idleUntil("duration") { controller.duration > 0 }
        // The service holds one session, and its player is the one the controller drives.
        val player = service.get().sessions.single().player
        assertEquals(Uri.fromFile(mp4), player.currentMediaItem?.localConfiguration?.uri)
        // The duration must be within 100 ms of two seconds.
        assertTrue(player.duration in 1900L..2100L)
        assertTrue(player.currentPosition >= 1500L)

        service.withIntent(Intent(app, PlaybackService::class.java).putExtra("action", "background_playback_stop"))
            .startCommand(0, 1)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(service.get().sessions.isEmpty())
    }
}
