/*
 * Filter categories of the downloaded list; declaration order is the filtering order.
 */
package com.torrovia.videolib.data.user_action.folder

/**
 * 文件列表的过滤类别
 */
enum class FilterName {
    Website, Duration, Quality, FileSize, CreateTime, MediaType
}
