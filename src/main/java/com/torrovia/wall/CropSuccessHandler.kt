/*
 * After a crop, gives the wallpaper whose id is WallState.executeIngWallPaperId the crop output
 * path, reusing its download-list entry or adding a new one with empty URLs, builds its thumbnail
 * and makes it the current wallpaper.
 */
package com.torrovia.wall

import com.torrovia.videolib.RR

class CropSuccessHandler {

    suspend operator fun invoke(){
        RR.e("onCropSuccess")
        val wp = WallState.wallDownloadList.find {
            it.id == WallState.executeIngWallPaperId
        } //已下载列表中不存在时需要新建
        // With no crop output path it returns early, so no list entry is added and the current
        // wallpaper stays as it was.
        val outPath = WallState.cropOutPath ?: return
        val targetWallPaper = if (wp!=null){
            RR.e("onCropSuccess：wallPaper！=null")
            //全局记录下载列表有
            wp.setLocalPathSync(outPath)
            WallState.createThumb(wp)
            wp
        }else{
            RR.e("onCropSuccess：wallPaper==null")
            val w =  WallPaper(WallState.executeIngWallPaperId,"","")
            w.setLocalPathSync(outPath)
            WallState.createThumb(w)
            WallState.wallDownloadList.add(w)
            w
        }
        targetWallPaper?.let {
            WallState.currentWallPaper = it
        }
    }

}
