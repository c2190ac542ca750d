/*
 * For each wallpaper in turn, makes sure cacheDir/cacheDelOnStartFolder/<id>/thumb.jpg exists,
 * downloading it from thumbUrl when it is absent, then sets thumbLocalPathState to that path on
 * the main thread.
 */
package com.torrovia.wall

import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain

class DownloadWallThumbs(private val list:List<WallPaper>) {
    suspend operator fun invoke(){

        list.forEach { wallPaper->
            val file = WallState.appContext.cacheDir.resolve(WallState.cacheDelOnStartFolder).resolve(wallPaper.id)
            FileKit.mkdirsIfNotExist(file)
            val out = file.resolve("thumb.jpg").absolutePath
            if (!file.resolve("thumb.jpg").exists()){
                val isDone = HttpGetSuspend.downloadAll(OkUrl(wallPaper.thumbUrl, null, null), out)
                // A failed download leaves thumbLocalPathState unchanged for that wallpaper.
                if (isDone){
                    withMain {
                        wallPaper.thumbLocalPathState = out
                    }
                }
            }else{
                withMain {
                    wallPaper.thumbLocalPathState = out
                }
            }
        }

    }
}
