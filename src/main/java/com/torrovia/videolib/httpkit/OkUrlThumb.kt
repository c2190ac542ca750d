package com.torrovia.videolib.httpkit

import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.ext.md5
import java.io.File

/** The thumbnail cache file of this link, named by the md5 of its url. */
fun OkUrl.generateMd5ThumbFile(): File = DownloadEngine.cacheDelOnStart.resolve(url.md5() + ".jpg")
