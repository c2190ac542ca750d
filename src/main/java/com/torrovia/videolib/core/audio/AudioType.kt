/*
 * Lists the supported audio formats, each with a lowercase name and a file suffix, and resolves a
 * type from a path ending or a name.
 */
package com.torrovia.videolib.core.audio

import java.util.Locale

enum class AudioType {
    Mp3, Aac, M4a, AudioMp4, AudioOgg, Wav, Flac, Opus, AudioM3u8, AudioWebm;

    fun toName(): String = name.lowercase(Locale.ROOT)

    fun suffixName(): String {
        return when (this) {
            Mp3 -> ".mp3"
            Aac -> ".aac"
            M4a -> ".m4a"
            AudioMp4 -> ".mp4"
            Wav -> ".wav"
            AudioOgg -> ".ogg"
            AudioM3u8 -> ".m3u8"
            Flac -> ".flac"
            Opus -> ".opus"
            AudioWebm -> ".webm"
        }
    }

    companion object{
        fun parseAudioType(lastPathSegment: String): AudioType? {
            // Takes the first entry in declaration order whose suffix ends the string. "song.mp3"
            // gives Mp3. The match is case-sensitive, so "SONG.MP3" gives null.
            return entries.firstOrNull {lastPathSegment.endsWith(it.suffixName())  }
        }

        fun fromName(name: String): AudioType? {
            // Case-insensitive, so "AudioM3u8" and "audiom3u8" both give AudioM3u8.
            return entries.firstOrNull { it.toName() == name.lowercase(Locale.ROOT) }
        }
    }

}
