package com.torrovia.videolib.core.webview.hidewebview

/** FIND_NEW: sniff a page for a new video; UPDATE: refresh a saved link; FIND_LINKS: collect a page's links. */
enum class TaskType { FIND_NEW, UPDATE, FIND_LINKS }
