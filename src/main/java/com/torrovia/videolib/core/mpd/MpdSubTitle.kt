package com.torrovia.videolib.core.mpd

import com.torrovia.videolib.core.videoitem.SubtitleItem

/** mpd中的一个字幕表示，label为语言或编码 */
class MpdSubTitle(label: String) : SubtitleItem(label)
