package com.torrovia.videolib.components.exoplayer

// Default contentType: every item has a null content type
val SubsManageNullContentType = { _: Any? -> null }
