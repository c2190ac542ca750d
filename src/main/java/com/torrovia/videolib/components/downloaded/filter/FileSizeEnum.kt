package com.torrovia.videolib.components.downloaded.filter

/**
 * 文件大小区间
 */
enum class FileSizeEnum {
    /**
     * Ranges ascend without gaps; the last entry has no upper bound.
     */
    FileSize0To100Mb,//0-100MB
    FileSize100MbTo500Mb,//100-500MB
    FileSize500MbTo1Gb,//500MB-1G
    FileSize1GbTo5Gb,//1G-5G
    FileSize5GbPlus,//5G+
}
