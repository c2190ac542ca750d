package com.torrovia.videolib.core

/**
 * 下载所有任务
 */
 internal suspend fun startAllForUserBlock(
    startList: List<DownloadItem>,
    ) {
    //将列表加入下载池
    DownloadController.addListToPool(startList)
}
