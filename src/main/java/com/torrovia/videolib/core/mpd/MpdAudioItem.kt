package com.torrovia.videolib.core.mpd

import com.torrovia.videolib.core.videoitem.SubAudioItem

/** mpd中的一个音频表示，label为语言、码率或编码 */
class MpdAudioItem(label: String) : SubAudioItem(label)
