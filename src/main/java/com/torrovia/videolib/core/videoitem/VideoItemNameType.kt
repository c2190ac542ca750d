/*
 * Enum of naming sources; declaration order gives each its ordinal.
 */
package com.torrovia.videolib.core.videoitem

/** 自动取名的来源 */
enum class VideoItemNameType {
    WebTitle,//网页标题
    AHrefText,//指向本页的A标签文字
    HtmlH1Text,//H1标签
    AWithTitle,//A标签文字+网页标题
}
