/*
 * Requests and releases system audio focus for AudioPlayerEngine and turns focus changes into
 * pause and resume calls on it. requestFocus asks the system only when no grant is recorded, and
 * abandonFocus releases focus and clears that record. The focus listener drives the engine, whose
 * pauseAudio and resumeAudio call back into these two methods.
 */
package com.torrovia.videolib.player.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.torrovia.video.MyApp
import com.torrovia.videolib.RR

object MyAudioManage {
    private val audioManager = MyApp.applicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Records whether the last request was granted. It stays true through a transient loss, so the
     * resumeAudio call on GAIN gets true back from requestFocus without a new system request.
     */
    private var isFocused = false
    private var focusRequest: AudioFocusRequest? = null

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // A permanent loss pauses and gives focus back through pauseAudio, which resets
                // isFocused.
                AudioPlayerEngine.pauseAudio(true)
                RR.i("音频永久失去，暂停")
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // A transient loss only pauses and keeps the listener registered, so the system
                // can later deliver AUDIOFOCUS_GAIN here.
                AudioPlayerEngine.pauseAudio(false)
                RR.i("音频临时失去，暂停")
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                AudioPlayerEngine.resumeAudio()
                RR.i("音频恢复")
            }
        }
    }

    /**
     * 核心占位方法：获取“播放权”
     */
    fun requestFocus(): Boolean {
        if (isFocused) return true //重入
        isFocused = requestFocusAll()
        return isFocused
    }

    private fun requestFocusAll() : Boolean{
        val result:Int

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            // A fresh request object replaces the stored one on each system request, and
            // abandonFocus releases whichever one was stored last.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build()

            result = audioManager.requestAudioFocus(focusRequest!!)
        } else {
            @Suppress("DEPRECATION")
            result = audioManager.requestAudioFocus(
                focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }

        // Any result other than granted leaves isFocused false, so the next requestFocus asks the
        // system again.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * 核心占位方法：释放“播放权”
     */
    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 以上必须释放同一个 Request 对象
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusChangeListener)
        }
        // The flag is cleared even when no request object was stored, so the next requestFocus
        // always goes to the system.
        isFocused = false
    }
}
