package com.torrovia.videolib.data.repository

/**
 * 文件夹及其所有子文件夹的统计值
 */
data class FolderInfo(
    val fileSize: Long,
    val videoCount: Int,
    val imageCount: Int,
    val audioCount: Int,
    val unReadCountVideo: Int,
    val unReadCountImage: Int,
    val unReadCountAudio: Int
)
