package com.torrovia.videolib.core.webview.hidewebview

/** Life of one hidden-WebView task. */
enum class TaskStatus { BUILD, ADDED, RUNNING, FINISHED, CANCELED, ERROR, TIMEOUT }
