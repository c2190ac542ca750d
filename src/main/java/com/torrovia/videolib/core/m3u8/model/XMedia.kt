package com.torrovia.videolib.core.m3u8.model

//具体内容见#EXT-X-MEDIA
data class XMedia(
    val xMediaType: XMediaType,
    val groupId:String,
    val name:String?,
    val uri:String?,
    val language:String?,
    val autoSelect:Boolean,
    val default:Boolean,
    val forced:Boolean
)
