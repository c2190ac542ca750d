/*
 * Exports an AudioState's export file into the shared media collection by passing it to
 * VideoExportAlbumKit with the Audio file type, and returns null at once when that file is
 * missing.
 */
package com.torrovia.videolib.media_kit.audio_export

import android.net.Uri
import com.torrovia.videolib.RR
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.media_kit.video_export.ExportFileType
import com.torrovia.videolib.media_kit.video_export.VideoExportAlbumKit

object AudioExportAlbum {
    /**
     * 导出音频文件到系统相册.
     */
    fun exportAudioState(
        audioState: AudioState,
        progress: ((Long, Long) -> Unit)? = null,
    ): Uri? {
        val audioFile = audioState.getExportFile()
        if (!audioFile.exists()) {
            RR.e("音频文件不存在")
            return null
        }
        // The stored name comes from getOutputFileName rather than from the source file's own
        // name.
        return VideoExportAlbumKit.export(
            ExportFileType.Audio, audioFile, audioState.getOutputFileName(), progress
        )
    }
}
