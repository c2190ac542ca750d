/*
 * Shared setup for the player tests: completed downloads backed by real mp4 files, online items, a
 * host activity, a player model built the way the player screen builds one, and a PlaybackService
 * that a MediaController binds to. The helpers act on process-wide objects such as PlayerState and
 * FolderRepository. downloadedVideos therefore clears them first, and tests close whatever they
 * open.
 */
package com.torrovia.videolib.player

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.media3.session.MediaSessionService
import androidx.media3.ui.PlayerView
import com.torrovia.videolib.activity.PlaybackService
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.core.mp4.Mp4Info
import com.torrovia.videolib.core.mp4.Mp4VideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.data.room.LibDatabase
import com.torrovia.videolib.httpkit.OkUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Downloaded videos in the root folder (rows in the database, then completed), each with its mp4 in place. */
fun downloadedVideos(n: Int, durationSec: Long = 2): List<VideoState> {
    // Start-up loading is finished before the folder is reset and rows are added.
    awaitStartUpLoads()
    // objects outlive a test: start from an empty root folder and a closed player
    FolderRepository.root.videosFlow.value = emptyList()
    PlayerState.pipData = null
    // Main runs unconfined meanwhile, so work posted to Main runs at once on this thread inside
    // runBlocking; resetMain in finally undoes this even when a step throws.
    Dispatchers.setMain(Dispatchers.Unconfined)
    try {
        return runBlocking {
            (1..n).map { i ->
                val e = DownloadEntity(0, url = "http://127.0.0.1/v$i.mp4", saveName = "video $i", createTime = 1L,
                    folderId = 0, fileSize = 0, durationSec = durationSec, videoType = "mp4", fromUrl = "http://127.0.0.1/")
                // Id 0 lets the database assign one, and the returned id is written back because
                // the folder and file names use it.
                e.id = LibDatabase.getDatabase().downloadDao().insert(e)
                // Completes the download for this id; its file is put in place on the next step.
                VideoRepository.onCompleteVideo(e.id)
                // where a finished mp4 download lies: downloadFolder/<id>/<id>.mp4
                makeMp4(DownloadEngine.downloadFolder.resolve("${e.id}/${e.id}.mp4").also { it.parentFile!!.mkdirs() })
                // The video state must exist once completed; durationSec defaults to 2 s, which
                // the near-the-end test relies on.
                VideoRepository.getVideoState(e.id)!!
            }
        }
    } finally {
        Dispatchers.resetMain()
    }
}

/**
 * An online mp4 item whose Mp4Info reports success with video and audio; the same headers go into
 * both the OkUrl and the info.
 */
fun onlineItem(url: String, headers: Map<String, String>): VideoItem =
    Mp4VideoItem(OkUrl(url, headers), Mp4Info(2, 48, 0, url, headers, isSuccess = true, hasVideo = true, hasAudio = true))

/**
 * A plain ComponentActivity taken through create, start and resume, used to start other activities
 * or to host a PlayerView.
 */
fun hostActivity(): Activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

/** What the player screen does: a PlayerView and a model for PlayerState.playItem, then autoPlay. */
fun openModel(activity: Activity): PlayerModel =
    PlayerState.buildPlayerModel(activity, CoroutineScope(SupervisorJob() + Dispatchers.Main), PlayerView(activity))
        .also { it.autoPlay() }

/** A created PlaybackService that a MediaController binds to, as Android would. */
fun playbackService(): PlaybackService {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(PlaybackService::class.java).create().get()
    // From here on, a bind to PlaybackService returns this instance's binder from onBind with the
    // session service action, so tests can read this service's sessions.
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, PlaybackService::class.java), service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
    )
    return service
}
