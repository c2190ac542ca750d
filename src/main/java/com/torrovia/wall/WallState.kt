/*
 * Keeps the app's wallpaper state in one singleton: search results in wallList, downloaded
 * wallpapers in wallDownloadList and the selected currentWallPaper, all Compose state, so UI that
 * reads them recomposes when they change. initWall must run first, because it sets appContext and
 * rebuilds wallDownloadList from the subfolders of dataDir/wall; each subfolder is named by
 * wallpaper id and holds ori.jpg plus thumbnails. Search results come from the JSON API at
 * apiHost. downloadWallPaper writes a chosen result into its folder, makes a thumbnail and adds it
 * to wallDownloadList. The crop helpers build UCrop intents and record executeIngWallPaperId and
 * cropOutPath, which onCropSuccess reads afterwards to register the cropped picture.
 */
package com.torrovia.wall

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.palette.graphics.Palette
import com.torrovia.videolib.RR
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.ImageKit
import com.torrovia.videolib.kit.ScreenKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.wall.pref.Pref
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object WallState {
    // The API host; a run or test points it at the local stand-in (stubs/cc/wallhaven) with -Dwall.api.host.
    var apiHost = System.getProperty("wall.api.host") ?: "https://wallhaven.cc"
    /**
     * This is a getter, so the URL is rebuilt on each access and a change to apiHost takes effect
     * on the next load.
     */
    private val searchUrl get() =
        "$apiHost/api/v1/search?purity=110&topRange=1y&sorting=toplist&ratios=9x16,10x16,9x18&q=animal%20girls+boobs"
    /**
     * lateinit: any method that reads appContext before initWall assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Application
    var cacheDelOnStartFolder = "del_on_start"

    /**
     * Output file of the most recently prepared crop; onCropSuccess does nothing unless this file
     * exists.
     */
    var cropOutPath: File? = null

    /**
     * Latest search results; loadWallHavenPic replaces the whole list on the main thread, and only
     * when a response has at least one item.
     */
    var wallList = mutableStateListOf<WallPaper>()

    /**
     * Wallpapers with a local folder. Previous, next and random selection move through this list
     * in its current order, and isDownload checks ids against it.
     */
    var wallDownloadList = mutableStateListOf<WallPaper>()

    /**
     * The id "default" maps to the folder that initDefaultWall fills from the bundled asset
     * wall-default.jpg. initWall reuses this instance for that folder, so it never gets a second
     * object.
     */
    val defaultWallPaper = WallPaper("default", "", "")

    var currentWallPaper by mutableStateOf(defaultWallPaper)

    var isLoading by mutableStateOf(false)

    var isDisableWallPaper by mutableStateOf(false)

    /**
     * Holds a fraction from 0 to 1. initWall loads it from wall_toolbar_opacity, which is stored
     * as a percent, so 60 becomes 0.6f.
     */
    var toolBarOpacity by mutableFloatStateOf(0.6f)

    var wallTabIndex by mutableIntStateOf(0)

    /**
     * Copies the bundled asset to wall/default/ori.jpg only when the default folder is missing, so
     * an existing folder is left untouched. It then initialises the default wallpaper and may
     * start the first online download.
     */
    private suspend fun initDefaultWall(wallFolder: File) {
        val f = File(wallFolder, "default")
        if (!f.exists()) {
            FileKit.mkdirsIfNotExist(f)
            val inputStream: InputStream = appContext.assets.open("wall-default.jpg")
            FileOutputStream(File(f, "ori.jpg")).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        defaultWallPaper.initData()
        downloadInitWall()
    }

    /**
     * Guarded by is_download_init_wall. Until that flag is true, each call launches a background
     * search and downloads the first result without making it current. The flag is set only when
     * that download succeeds, so a failed attempt is tried again on the next initWall.
     */
    private fun downloadInitWall() {
        val isInit = Pref.getBoolean("is_download_init_wall", false)
        if (!isInit) {
            ioLaunch {
                loadWallHavenPic()
                wallList.firstOrNull()?.let {
                    // A fresh state object is passed because no list needs hiding, and false
                    // leaves the current wallpaper unchanged.
                    if (downloadWallPaper(it, mutableStateOf(false), false)) {
                        Pref.setBoolean("is_download_init_wall", true)
                    }
                }
            }
        }
    }

    /**
     * Fetches one wallpaper by id and returns null when the request yields no text. data.path
     * fills the image slot and data.thumbs.original fills the thumbnail slot. A JSON error here
     * reaches the caller, because this method catches nothing.
     */
    suspend fun getWall(id: String): WallPaper? {
        val resp = HttpGetSuspend.getText(OkUrl("$apiHost/api/v1/w/$id", null, null))
        resp?.respText?.let { respText ->
            RR.e(respText)
            val data = JSONObject(respText).getJSONObject("data")
            val wallId = data.optString("id")
            val imgUrl = data.optString("path")
            val thumbUrl = data.getJSONObject("thumbs").optString("original")
            val wallPaper = WallPaper(wallId, imgUrl, thumbUrl)
            wallPaper.downloaded = isDownload(wallPaper.id)
            return wallPaper
        }
        return null
    }

    suspend fun initWall(appContext: Application) {
        WallState.appContext = appContext
        toolBarOpacity = (Pref.getLong("wall_toolbar_opacity", 60L).toFloat() / 100)
        val wallFolder = File(appContext.dataDir, "wall")
        FileKit.mkdirsIfNotExist(wallFolder)
        initDefaultWall(wallFolder)
        // Falls back to the default id when nothing is stored, so the default wallpaper becomes
        // current if its folder passes the checks below.
        val currentWallId = Pref.getString("current_wall_id", null) ?: "default"
        isDisableWallPaper = Pref.getBoolean("is_disable_wall", false)

        // File.listFiles returns null for a non-directory or on an I/O error; that ends
        // initialisation with an empty downloaded list.
        val files = File(appContext.dataDir, "wall").listFiles() ?: return
        if (files.size > 1) {
            files.sortWith(OriJpgLastModifiedComparator<File>())
        }

        // Each entry becomes a WallPaper named after its folder. Plain files, and folders with no
        // image at localPath, are deleted, so broken downloads are cleared at startup.
        for (file in files) {
            val wp = if (file.name == "default") defaultWallPaper else WallPaper(file.name, "", "")
            wp.initData()
            val f = File(wp.localPath)
            if (!file.isDirectory || !f.exists()) {
                file.deleteRecursively()
                continue
            }
            wallDownloadList.add(wp)
            // Only the entry whose id matches the stored id becomes current. If none matches,
            // currentWallPaper keeps its initial value, defaultWallPaper.
            if (wp.id == currentWallId)
                setCurrentWallPaperAndSyncPref(wp)
        }
    }

    fun setDisableWall(isDisable: Boolean) {
        isDisableWallPaper = isDisable
        Pref.setBoolean("is_disable_wall", isDisable)
    }

    /**
     * Linear scan by id; it is called once per parsed result, so the cost grows with the result
     * count times the download count.
     */
    private fun isDownload(id: String): Boolean {
        wallDownloadList.forEach {
            if (it.id == id) {
                return true
            }
        }
        return false
    }

    /**
     * Sets isLoading on the main thread around the request. A null response is logged and the
     * method returns early. Otherwise each item in data[] becomes a WallPaper, flagged if already
     * downloaded. A parse failure is caught and printed, leaving wallList as it was, and isLoading
     * is cleared in every path.
     */
    private suspend fun loadWallHavenPic(url: String = searchUrl) {
        withMain { isLoading = true }
        val resp = HttpGetSuspend.getText(OkUrl(url, null, null))
        if (resp == null) {
            withMain { isLoading = false }
            RR.e("获取壁纸列表失败")
            return
        }

        resp.respText?.let { respText ->
            try {
                val data = JSONObject(respText)
                val imgDataArr = data.getJSONArray("data")
                val list = arrayListOf<WallPaper>()
                RR.d("获取到${imgDataArr.length()}张壁纸")
                for (i in 0..<imgDataArr.length()) {
                    val item = imgDataArr.getJSONObject(i)
                    val id = item.optString("id")
                    val previewUrl = item.optString("path")
                    // Whatever the local names say, path goes into the same constructor slot that
                    // getWall fills with the image URL, and thumbs.original into the thumbnail
                    // slot.
                    val downloadUrl = item.getJSONObject("thumbs").optString("original")
                    val width = item.optInt("dimension_x")
                    val height = item.optInt("dimension_y")
                    val fileSize = item.optLong("file_size")
                    val fileType = item.optString("file_type")
                    val wallPaper = WallPaper(id, previewUrl, downloadUrl, fileSize)
                    wallPaper.downloaded = isDownload(wallPaper.id)
                    list.add(wallPaper)
                }
                // An empty result keeps the previous list on screen instead of clearing it.
                if (list.isNotEmpty()) {
                    withMain {
                        wallList.clear()
                        wallList.addAll(list)
                    }
                    // Entries that are already downloaded load their local data off the main
                    // thread after the list has been published.
                    ioLaunch {
                        list.filter { it.downloaded }.forEach { it.initData() }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        withMain { isLoading = false }
    }

    /**
     * URL-encodes the tag as UTF-8, so "red car" becomes red+car. It reuses the range, sorting and
     * purity parameters of the default search but drops the ratio filter.
     */
    suspend fun search(tag: String) {
        val encodedTag = withContext(Dispatchers.IO) { URLEncoder.encode(tag, "UTF-8") }
        val s =
            "$apiHost/api/v1/search?topRange=1y&sorting=toplist&purity=110&q=$encodedTag"
        loadWallHavenPic(s)
    }

    /**
     * Returns true when wall/<id>/ori.jpg exists at the end. If the file is already there, it is
     * only recompressed when needed and, if isSetCurrent, made current with isShowWallList set to
     * false; that branch does not add it to wallDownloadList again. Otherwise imgUrl is downloaded
     * there with progress, then a thumbnail is set up and the data initialised before the entry is
     * marked downloaded.
     */
    suspend fun downloadWallPaper(
        wallPaper: WallPaper,
        isShowWallList: MutableState<Boolean>?,
        isSetCurrent: Boolean = true,
    ): Boolean {
        val folder = File(appContext.dataDir, "wall").resolve(wallPaper.id).also {
            FileKit.mkdirsIfNotExist(it)
        }
        val target = folder.resolve("ori.jpg")
        if (target.exists()) {
            ImgKit.compressIfTooLarge(target)
            withMain {
                if (isSetCurrent) {
                    setCurrentWallPaperAndSyncPref(wallPaper)
                    isShowWallList?.value = false
                }
            }
            return true
        }
        wallPaper.downloadStatus = "downloading"
        val start = System.currentTimeMillis()
        // Progress is the callback value divided by fileSize; for example, 512000 against a
        // fileSize of 2048000 gives 0.25.
        val success = HttpGetSuspend.downloadAll(
            OkUrl(wallPaper.imgUrl, null, null),
            target.absolutePath,
            downloadCallback = {
                wallPaper.downloadProgress = it * 1.0f / wallPaper.fileSize
            },
        )
        // On failure the status changes on the main thread and the method returns false; the
        // folder created above is left in place.
        if (!success) {
            withMain { wallPaper.downloadStatus = "failed" }
            return false
        }
        ImgKit.compressIfTooLarge(target)
        RR.e("下载用时:${System.currentTimeMillis() - start}ms")
        // Picks the thumbnail source in this order: an existing local thumb file copied to
        // thumbDefault; otherwise a background download when thumbUrl starts with http; otherwise
        // one built from the image. The elvis branch applies the last two choices when there is no
        // local thumb path.
        wallPaper.thumbLocalPathState?.let { localThumb ->
            val file = File(localThumb)
            if (file.exists()) {
                file.copyTo(wallPaper.thumbDefault, overwrite = true)
                withMain { wallPaper.setThumbSync(wallPaper.thumbDefault) }
            } else if (wallPaper.thumbUrl.startsWith("http")) {
                // Launched rather than awaited, so the method can return before the thumbnail is
                // ready.
                ioLaunch { downloadThumb(wallPaper) }
            } else {
                createThumb(wallPaper)
            }
        } ?: if (wallPaper.thumbUrl.startsWith("http")) {
            ioLaunch { downloadThumb(wallPaper) }
        } else {
            createThumb(wallPaper)
        }
        val s = System.currentTimeMillis()
        wallPaper.initData()
        RR.e("初始化用时:${System.currentTimeMillis() - s}ms")

        // These writes touch Compose state read by the UI, so they run on the main thread.
        withMain {
            wallPaper.downloaded = true
            wallDownloadList.add(wallPaper)
            if (isSetCurrent) {
                setCurrentWallPaperAndSyncPref(wallPaper)
                isShowWallList?.value = false
            }
        }
        return true
    }

    // 下载缩略图，失败时从原图生成
    private suspend fun downloadThumb(wallPaper: WallPaper) {
        val ok = HttpGetSuspend.downloadAll(
            OkUrl(wallPaper.thumbUrl, null, null),
            wallPaper.thumbDefault.absolutePath,
        )
        if (ok) {
            wallPaper.setThumbSync(wallPaper.thumbDefault)
        } else {
            createThumb(wallPaper)
        }
    }

    /**
     * Builds a scaled copy of the image at localPath, or of oriLocalFile when that file is
     * missing. If thumbDefault already exists, a new thumb_<millis>.jpg is written instead of
     * overwriting it, and the written file becomes the thumbnail. A null bitmap leaves the
     * thumbnail unchanged.
     */
    suspend fun createThumb(wallPaper: WallPaper) {
        suspend fun compress(file: File) {
            val bitmap = ImageKit.compressImageKeepRatio(
                file.absolutePath
            )
            if (bitmap != null) {
                val dest = if (wallPaper.thumbDefault.exists()) {
                    wallPaper.dir.resolve("thumb_${System.currentTimeMillis()}.jpg")
                } else {
                    wallPaper.thumbDefault
                }
                ImageKit.saveBitmapToFile(bitmap, dest.absolutePath)
                wallPaper.setThumbSync(dest)
            }
        }

        val f = File(wallPaper.localPath)
        if (f.exists()) {
            compress(f)
        } else {
            compress(wallPaper.oriLocalFile)
        }
    }

    /**
     * Within this object, currentWallPaper is assigned only here. The id also goes to
     * current_wall_id, which initWall reads to restore the selection.
     */
    fun setCurrentWallPaperAndSyncPref(wallPaper: WallPaper) {
        RR.i("设置壁纸:${wallPaper.id},${wallPaper.localPath}")
        currentWallPaper = wallPaper
        Pref.setString("current_wall_id", wallPaper.id)
    }

    /**
     * Steps back one place with wrap-around; from index 0 in a list of 4 it returns index 3.
     * Returns null when there are fewer than two entries or when currentWallPaper is not in the
     * list.
     */
    private fun getPreWall(): WallPaper? {
        if (wallDownloadList.size > 1) {
            val i = wallDownloadList.indexOf(currentWallPaper)
            if (i != -1) {
                val i1 = i - 1
                return wallDownloadList.getOrElse(
                    if (i1 < 0) wallDownloadList.size - 1 else i1
                ) {
                    null
                }
            }
        }
        return null
    }

    /**
     * Same rules as getPreWall but forward, so from the last index, 3 of 4, it wraps to 0.
     */
    private fun getNextWall(): WallPaper? {
        if (wallDownloadList.size > 1) {
            val i = wallDownloadList.indexOf(currentWallPaper)
            if (i != -1) {
                val i1 = i + 1
                return wallDownloadList.getOrElse(
                    if (i1 >= wallDownloadList.size) 0 else i1
                ) {
                    null
                }
            }
        }
        return null
    }

    fun showPre() {
        val preWall = getPreWall()
        if (preWall != null) {
            setCurrentWallPaperAndSyncPref(preWall)
        }
    }

    /**
     * Draws again until the pick differs from currentWallPaper; the size check ensures there is
     * another entry to draw.
     */
    fun random() {
        if (wallDownloadList.size > 1) {
            var cur: WallPaper
            do {
                cur = wallDownloadList.random()
            } while (cur == currentWallPaper)
            setCurrentWallPaperAndSyncPref(cur)
        }
    }


    fun showNext() {
        val nextWall = getNextWall()
        if (nextWall != null) {
            setCurrentWallPaperAndSyncPref(nextWall)
        }
    }

    /**
     * Switches the text colour between white and black; iconColorToTxt is set to true exactly when
     * the new colour is white.
     */
    fun changeWallDarkMode(wallPaper: WallPaper) {
        if (wallPaper.fontColor == Color.White) {
            wallPaper.iconColorToTxt = false
            wallPaper.fontColor = Color.Black
        } else {
            wallPaper.iconColorToTxt = true
            wallPaper.fontColor = Color.White
        }
    }

    /**
     * Takes the index before delWallResetPaper runs. If the deleted wallpaper was current, the
     * entry at that index of wallDownloadList is selected, or index 0 when the index is no longer
     * inside the list. An index of -1 selects nothing. The folder is deleted in the background
     * afterwards.
     */
    suspend fun delWall(wallPaper: WallPaper) {
        var index = wallDownloadList.indexOf(wallPaper)
        withMain {
            delWallResetPaper(wallPaper)
        }
        if (wallPaper == currentWallPaper) {
            if (index >= wallDownloadList.size) {
                index = 0
            }
            withMain {
                wallDownloadList.getOrNull(index)?.let { setCurrentWallPaperAndSyncPref(it) }
            }
        }
        ioLaunch {
            wallPaper.dir.deleteRecursively()
        }
    }

    /**
     * Relies on a crop intent helper having set cropOutPath and executeIngWallPaperId first. It
     * reuses the downloaded entry with that id, or creates one for a new folder, then reloads its
     * data and thumbnail. Last, it adds the entry if absent and makes it current.
     */
    fun onCropSuccess() {
        ioLaunch {
            if (cropOutPath?.exists() != true) return@ioLaunch
            val paper = wallDownloadList.firstOrNull { it.id == executeIngWallPaperId }
                ?: WallPaper(executeIngWallPaperId, "", "")
            paper.initData()
            createThumb(paper)
            withMain {
                if (!wallDownloadList.contains(paper)) {
                    wallDownloadList.add(paper)
                }
                setCurrentWallPaperAndSyncPref(paper)
            }
        }
    }

    /**
     * Id of the wallpaper the pending crop belongs to: either an existing id or a millisecond
     * timestamp for a picked image.
     */
    var executeIngWallPaperId = ""

    /**
     * Returns null when the wallpaper has no ori.jpg. Otherwise the crop writes a new
     * crop_<millis>.jpg in the wallpaper's own folder, and the aspect ratio is locked to the
     * screen size, for example 1080 by 2400.
     */
    fun getCropWallPaperIntent(wallPaper: WallPaper, activity: Activity): Intent? {
        val ori = if (wallPaper.oriLocalFile.exists()) Uri.fromFile(wallPaper.oriLocalFile) else null
        if (ori != null) {
            executeIngWallPaperId = wallPaper.id
            val (screenW, screenH) = ScreenKit.getScreenWidthHeight(activity)
            cropOutPath = wallPaper.dir.resolve("crop_${System.currentTimeMillis()}.jpg")
            val crop = UCrop.of(ori, Uri.fromFile(cropOutPath))
            val options = UCrop.Options().apply {
                setCompressionFormat(Bitmap.CompressFormat.JPEG) // 设置压缩格式
                setCompressionQuality(100) // 设置压缩质量（0-100）
            }
            return crop.withOptions(options)
                .withAspectRatio(screenW.toFloat(), screenH.toFloat())
                .getIntent(activity)
        } else {
            return null
        }
    }

    /**
     * PNG and JPEG URIs are used directly. Other types are first converted into
     * cacheDir/converted_image.jpg; if that fails, a toast is shown and null returned. The picture
     * is copied as ori.jpg into a new folder named by the current time and compressed if too
     * large. The crop then reads that copy and writes crop.jpg beside it.
     */
    fun getCropPicUriIntent(imageUri: Uri, mainActivity: Activity): Intent? {
        val type = mainActivity.contentResolver.getType(imageUri) ?: ""
        val ori = if (type == "image/png" || type == "image/jpeg") {
            imageUri
        } else {
            // 转换为 JPEG 格式
            val jpegFile = File(mainActivity.cacheDir, "converted_image.jpg")
            ImageKit.convertImageToJpeg(imageUri, jpegFile, mainActivity)
            if (jpegFile.exists()) Uri.fromFile(jpegFile) else null
        }
        if (ori != null) {
            executeIngWallPaperId = System.currentTimeMillis().toString()
            val folder = File(
                appContext.dataDir,
                "wall"
            ).resolve(executeIngWallPaperId).also { folder ->
                FileKit.mkdirsIfNotExist(folder)
            }
            val target = folder.resolve("ori.jpg")
            if (!target.exists()) {
                FileKit.copyUriDataToPath(mainActivity, ori, folder.resolve("ori.jpg").absolutePath)
            }
            if (ImgKit.compressIfTooLarge(target)) {
                RR.e("图片过大，已压缩")
            } else {
                RR.e("图片未过大")
            }
            val (screenW, screenH) = ScreenKit.getScreenWidthHeight(mainActivity)
            FileKit.mkdirsIfNotExist(File(mainActivity.dataDir, "wall"))
            cropOutPath = File(folder, "crop.jpg")
            val crop = UCrop.of(Uri.fromFile(target), Uri.fromFile(cropOutPath))
            val options = UCrop.Options().apply {
                setCompressionFormat(Bitmap.CompressFormat.JPEG) // 设置压缩格式
                setCompressionQuality(100) // 设置压缩质量（0-100）
            }
            return crop.withOptions(options)
                .withAspectRatio(screenW.toFloat(), screenH.toFloat())
                .getIntent(mainActivity)
        } else {
            Toast.makeText(mainActivity, "图片不支持", Toast.LENGTH_SHORT).show()
        }
        return null
    }

    /**
     * Prepares the same folder, ori.jpg copy and cropOutPath as getCropPicUriIntent. It differs in
     * two ways: the crop is built from the source URI rather than the copy, and nothing is
     * returned.
     */
    fun cropPicUri(imageUri: Uri, mainActivity: Activity) {
        val type = mainActivity.contentResolver.getType(imageUri) ?: ""
        val ori = if (type == "image/png" || type == "image/jpeg") {
            imageUri
        } else {
            // 转换为 JPEG 格式
            val jpegFile = File(mainActivity.cacheDir, "converted_image.jpg")
            ImageKit.convertImageToJpeg(imageUri, jpegFile, mainActivity)
            if (jpegFile.exists()) Uri.fromFile(jpegFile) else null
        }
        if (ori != null) {
            executeIngWallPaperId = System.currentTimeMillis().toString()
            val folder = File(
                appContext.dataDir,
                "wall"
            ).resolve(executeIngWallPaperId).also { folder ->
                FileKit.mkdirsIfNotExist(folder)
            }
            if (!folder.resolve("ori.jpg").exists()) {
                FileKit.copyUriDataToPath(mainActivity, ori, folder.resolve("ori.jpg").absolutePath)
            }
            val (screenW, screenH) = ScreenKit.getScreenWidthHeight(mainActivity)
            FileKit.mkdirsIfNotExist(File(mainActivity.dataDir, "wall"))
            cropOutPath = File(folder, "crop.jpg")
            val crop = UCrop.of(ori, Uri.fromFile(cropOutPath))
            val options = UCrop.Options().apply {
                setCompressionFormat(Bitmap.CompressFormat.JPEG) // 设置压缩格式
                setCompressionQuality(100) // 设置压缩质量（0-100）
            }
            crop.withOptions(options)
                .withAspectRatio(screenW.toFloat(), screenH.toFloat())
                .getIntent(mainActivity)
        } else {
            Toast.makeText(mainActivity, "图片不支持", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 计算图片的主题色
     * @param bitmap 要分析的图片
     * @return 图片的主题色Color对象
     */
    fun calculateDominantColor(bitmap: Bitmap): Color {
        // Palette.getDominantColor returns the given default, 0xFFFFFF, when the palette has no
        // dominant swatch.
        val palette = Palette.from(bitmap).generate()

        val dominantColor = palette.getDominantColor(0xFFFFFF) // 主要颜色

        // 返回主要颜色（也可以根据需要返回其他颜色）
        return Color(dominantColor)
    }

    // 生成与之对比的颜色
    fun generateContrastColor(color: Color): Color {
        // 使用亮度公式计算颜色的感知亮度
        val brightness = (0.299 * (color.red * 255) + 0.587 * (color.green * 255) + 0.114 * (color.blue * 255))

        // 如果背景颜色较亮，返回深色；如果背景颜色较暗，返回浅色
        return if (brightness > 128) {
            Color(0xFF000000) // 返回深色（黑色）
        } else {
            Color(0xFFFFFFFF) // 返回浅色（白色）
        }
    }
}
