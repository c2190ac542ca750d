// Stand-in for media3-exoplayer-hls's androidx.media3.exoplayer.hls.HlsMediaSource.Factory: it hands the media item on
// to ProgressiveMediaSource with the same data source factory. A URL whose bytes are a single media file (mp4, ts, ...)
// plays; an m3u8 playlist is not parsed, so the player reports an error for it (no extractor reads the stream).
package androidx.media3.exoplayer.hls

import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

@UnstableApi
class HlsMediaSource private constructor() {
    class Factory(dataSourceFactory: DataSource.Factory) {
        private val progressive = ProgressiveMediaSource.Factory(dataSourceFactory)

        /** Nothing to prepare chunklessly here: kept so the caller's chain stands. */
        fun setAllowChunklessPreparation(allowChunklessPreparation: Boolean): Factory = this

        fun createMediaSource(mediaItem: MediaItem): MediaSource = progressive.createMediaSource(mediaItem)
    }
}
