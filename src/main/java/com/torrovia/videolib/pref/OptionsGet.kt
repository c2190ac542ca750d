/*
 * Keeps the app's user options in one singleton, loading most fields once from OptionsPref when
 * the object is first touched and wrapping most of them in Compose state so the UI recomposes on
 * change. Setters follow one pattern: update the in-memory field, then write the same persisted
 * key. A download destination is stored per media type as three pieces: a location kind, an in-app
 * folder id, and an external document-tree URI. saveLocationAll routes one user choice to the
 * matching setters, and stored URIs are restored only while their permission and tree are still
 * valid.
 */
package com.torrovia.videolib.pref

import android.net.Uri
import android.webkit.CookieManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.ext.isDocumentTreeUriValid
import com.torrovia.videolib.ext.showName
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.UriKit
import kotlinx.coroutines.flow.MutableStateFlow

object OptionsGet {

    // download
    var lastUseLocationVideo by mutableStateOf<DownloadLocation>(initLastLocationVideo())
    var lastUseLocationAudio by mutableStateOf<DownloadLocation>(initLastLocationAudio())
    var lastUseLocationImage by mutableStateOf<DownloadLocation>(initLastLocationImage())
    /**
     * Read once at start-up; assignments to this field are kept in memory only.
     */
    var lastExportLocation by mutableStateOf<DownloadLocation>(DownloadLocation.fromIntValue(
        OptionsPref.getInt("export_location_last_time", 2)))
    /**
     * These URI fields are plain vars, not snapshot state, so changing them alone does not
     * recompose anything; downloadLocationChangeFlag is what observers can watch.
     */
    var lastUseUriVideo: Uri? = initLastUseVideoUri()
    /**
     * Declaration order matters here: object properties initialize top to bottom, so
     * lastUseUriVideo must already be set for this fallback. Moving these lines would make the
     * fallback read null.
     */
    var lastUseUriAudio: Uri? = initLastUseAudioUri() ?: lastUseUriVideo
    var lastUseUriImage: Uri? = initLastUseUriImage() ?: lastUseUriVideo
    /**
     * Defaults to 3 concurrent tasks when nothing has been stored.
     */
    var maxDownloadTasks by mutableIntStateOf(OptionsPref.getInt("max_download_tasks", 3))


    // list
    var sortMethod  = SortMethod.fromInt(OptionsPref.getInt("sort_method", 0))
    var sortDesc = OptionsPref.getBoolean("sort_order_desc", true)

    // 播放列表第二种视图: true 按域名分组的网格 (GridMode), false 瀑布流 (FlowMode)
    val isPlaylistViewShowType0 = true
    /**
     * Falls back to ListMode when no mode was saved; setMyPlaylistViewMode keeps this and the
     * stored value in step.
     */
    var playlistViewMode by mutableStateOf(ViewMode.fromInt(OptionsPref.getInt("play_list_view_mode",
        ViewMode.ListMode.intValue)))
    var downloadedViewMode by mutableStateOf(ViewMode.fromInt(OptionsPref.getInt("downloaded_view_mode",
        ViewMode.ListMode.intValue)))


    // setting
    var showDownloadDetails by mutableStateOf(OptionsPref.getBoolean("show_download_details", true))
    var justWifiDownload by mutableStateOf(OptionsPref.getBoolean("just_wifi_download", false))
    var playFastSpeed by mutableIntStateOf(OptionsPref.getInt("play_fast_speed", 1))
    var allowBrowserOpenOtherApp by mutableStateOf(OptionsPref.getBoolean("allow_open_other_app", true))
    var openAdBlock by mutableStateOf(OptionsPref.getBoolean("ad_block_enable", true))
    var isShowPlayHistory by mutableStateOf(OptionsPref.getBoolean("is_show_play_history", true))
    /**
     * Starts false on every launch because it is never persisted; disableCookie is the only writer
     * here that also changes CookieManager.
     */
    var isDisableCookie by mutableStateOf(false) // DisableCookie 不保存
    var imageSlideDirection by mutableIntStateOf(OptionsPref.getInt("image_slide_direction", 0))
    var isSaveDownloadHistory by mutableStateOf(OptionsPref.getBoolean("is_save_download_history", true))
    var isSaveBrowserHistory by mutableStateOf(OptionsPref.getBoolean("is_save_browser_history", true))
    var isSaveSearchHistory by mutableStateOf(OptionsPref.getBoolean("is_save_search_history", true))
    /**
     * Exposed as a flow, so consumers collect it rather than read Compose state.
     */
    var enableCalc = MutableStateFlow(OptionsPref.getBoolean("is_enable_calc", false))

    // 下载位置变化时翻转的标记
    var downloadLocationChangeFlag by mutableStateOf(false)

    /**
     * Memory first, then storage, so readers of the state see the new value even before the
     * preference write lands.
     */
    fun enableSaveBrowserHistory(enable: Boolean) {
        isSaveBrowserHistory = enable
        OptionsPref.setBoolean("is_save_browser_history", enable)
    }

    fun enableSaveSearchHistory(enable: Boolean) {
        isSaveSearchHistory = enable
        OptionsPref.setBoolean("is_save_search_history", enable)
    }

    /**
     * Always records the location kind, then stores only the piece that kind uses. Example: Audio
     * with OutFolder and a null uri saves the location but leaves the previous audio URI in place.
     * For InApp only folderState.id is stored and uri is ignored.
     */
    fun saveLocationAll(
        mediaTypeEnum: MediaTypeEnum,
        location: DownloadLocation,
        uri: Uri?,
        folderState: FolderState,
    ) {

        when (mediaTypeEnum) {
            MediaTypeEnum.Video -> {
                setLastLocationVideo(location)
                when (location) {
                    DownloadLocation.InApp -> {
                        setLastFolderVideo(folderState)
                    }
                    DownloadLocation.OutFolder -> {
                        if (uri != null) {
                            setLastUriVideo(uri)
                        }
                    }
                    else -> {
                    }
                }
            }
            MediaTypeEnum.Audio -> {
                setLastLocationAudio(location)
                when (location) {
                    DownloadLocation.InApp -> {
                        setLastFolderAudio(folderState)
                    }
                    DownloadLocation.OutFolder -> {
                        if (uri != null) {
                            setLastUriAudio(uri)
                        }
                    }
                    else -> {
                    }
                }
            }
            MediaTypeEnum.Image -> {
                setLastLocationImage(location)
                when (location) {
                    DownloadLocation.InApp -> {
                        setLastFolderImage(folderState)
                    }
                    DownloadLocation.OutFolder -> {
                        if (uri != null) {
                            setLastUriImage(uri)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        // The flag's value carries no meaning; only the flip matters. It toggles on every call,
        // even when the chosen location did not change.
        downloadLocationChangeFlag = !downloadLocationChangeFlag

    }

    // 尝试读取上次选中的文件夹URI
    private fun  initLastUseVideoUri(): Uri? {
        // Runs during object initialization, so DownloadEngine.appContext must be usable before
        // OptionsGet is first accessed. Returns null when no string was saved, when the
        // persistable grant is gone, or when the tree no longer validates.
        val uriString = OptionsPref.getString("uri_download_last_time")
        if( uriString!= null){
            val uri = Uri.parse(uriString)
            RR.i("最后的URI:" + uri)
            if (UriKit.hasPersistableUriPermission(uri)){
                RR.i("最后的URI1:" + uri)
                if(uri.isDocumentTreeUriValid(DownloadEngine.appContext)){
                    RR.i("最后的URI3:" + uri)
                    return uri
                }
            }
        }
        RR.i("没有找到最后使用的URI")
        return null
    }

    // 尝试读取上次选中的文件夹URI
    private fun  initLastUseAudioUri():Uri?{
        // Same checks as the video version, without logging; a null here makes lastUseUriAudio
        // fall back to the video URI.
        val uriString = OptionsPref.getString("uri_download_last_time_audio")
        if(uriString!= null){
            val uri = Uri.parse(uriString)
            if (UriKit.hasPersistableUriPermission(uri)){
                if(uri.isDocumentTreeUriValid(DownloadEngine.appContext)){
                    return uri
                }
            }
        }
        return null
    }
    /**
     * Recomputed on every read. InApp asks FolderRepository each time; OutFolder yields an empty
     * string when there is no URI or showName returns null. The when has no else, so these three
     * cases cover every DownloadLocation.
     */
    val videoLocationDesc: String get() {
        return when(lastUseLocationVideo){
            DownloadLocation.InApp -> {
                getLastDownloadFolderVideo().folderName
            }
            DownloadLocation.OutFolder -> {
                val uri = lastUseUriVideo
                if(uri!=null){
                    uri.showName(DownloadEngine.appContext)?:""
                }else ""
            }
            DownloadLocation.PhotoAlbum -> {
                "Movies"
            }
        }
    }

    /**
     * Same resolution as videoLocationDesc, using the audio fields and the fixed label "Music".
     */
    val audioLocationDesc: String get() {
        return when(lastUseLocationAudio){
            DownloadLocation.InApp -> {
                getLastDownloadAudioFolder().folderName
            }
            DownloadLocation.OutFolder -> {
                val uri = lastUseUriAudio
                if(uri!=null){
                    uri.showName(DownloadEngine.appContext)?:""
                }else ""
            }
            DownloadLocation.PhotoAlbum -> {
                "Music"
            }
        }
    }

    /**
     * Same resolution as videoLocationDesc, using the image fields and the fixed label "Pictures".
     */
    val imageLocationDesc: String get() {
        return when(lastUseLocationImage){
            DownloadLocation.InApp -> {
                getLastDownloadImageFolder().folderName
            }
            DownloadLocation.OutFolder -> {
                val uri = lastUseUriImage
                if(uri!=null){
                    uri.showName(DownloadEngine.appContext)?:""
                }else ""
            }
            DownloadLocation.PhotoAlbum -> {
                "Pictures"
            }
        }
    }

    private fun  initLastUseUriImage(): Uri? {
        // Same validation as the video URI; a null here makes lastUseUriImage fall back to the
        // video URI.
        val uriString = OptionsPref.getString("uri_download_last_time_image")
        if(uriString!= null){
            val uri = Uri.parse(uriString)
            if (UriKit.hasPersistableUriPermission(uri)){
                if(uri.isDocumentTreeUriValid(DownloadEngine.appContext)){
                    return uri
                }
            }
        }
        return null
    }

    fun getLastUseLocationFor(mediaTypeEnum: MediaTypeEnum): DownloadLocation {
        return when(mediaTypeEnum){
            MediaTypeEnum.Video -> {
                lastUseLocationVideo
            }
            MediaTypeEnum.Audio -> {
                lastUseLocationAudio
            }
            MediaTypeEnum.Image -> {
                lastUseLocationImage
            }
        }
    }

    /**
     * Always reads the id from storage, so a setLastFolder call is visible here right away.
     */
    fun getLastUseFolderFor(mediaTypeEnum: MediaTypeEnum) : FolderState{
        return  when(mediaTypeEnum){
            MediaTypeEnum.Video -> getLastDownloadFolderVideo()
            MediaTypeEnum.Audio -> getLastDownloadAudioFolder()
            MediaTypeEnum.Image -> getLastDownloadImageFolder()
        }
    }

    /**
     * Audio and image may return the video URI, because of the fallback applied at start-up.
     */
    fun getLastUseUriFor(mediaTypeEnum: MediaTypeEnum): Uri? {
        return when(mediaTypeEnum){
            MediaTypeEnum.Video -> lastUseUriVideo
            MediaTypeEnum.Audio -> lastUseUriAudio
            MediaTypeEnum.Image -> lastUseUriImage
        }
    }

    fun setMyPlaylistViewMode(mode: ViewMode){
        this.playlistViewMode = mode
        OptionsPref.setInt("play_list_view_mode", mode.intValue)
    }

    /**
     * CookieManager is process-wide, so this affects every WebView in the app. Only the flag is
     * stored in memory; the setting is not saved across launches.
     */
    fun disableCookie(disable: Boolean) {
        isDisableCookie = disable
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(!disable)

    }

    // =================== save last使用的值 ===================
    fun getLastDownloadFolderVideo(): FolderState {
        // Passes 0 when no folder was ever saved; what that id resolves to is up to
        // FolderRepository.
        return FolderRepository.getFolderState(OptionsPref.getLong("folder_you_selected_last_time", 0))
    }
    fun getLastDownloadAudioFolder(): FolderState {
        return  FolderRepository.getFolderState(OptionsPref.getLong("folder_you_selected_last_time_audio", 0))
    }

    fun getLastDownloadImageFolder(): FolderState {
        return FolderRepository.getFolderState(OptionsPref.getLong("folder_you_selected_last_time_image", 0))
    }

    /**
     * Does not take a URI permission itself. On the next launch initLastUseVideoUri drops this URI
     * unless a persistable grant exists for it. Audio and image URIs that fell back to the old
     * video URI are not updated here.
     */
    fun setLastUriVideo(uri: Uri){
        lastUseUriVideo = uri
        OptionsPref.setString("uri_download_last_time", uri.toString())
    }

    fun setLastUriAudio(uri: Uri){
        lastUseUriAudio = uri
        OptionsPref.setString("uri_download_last_time_audio", uri.toString())
    }

    fun setLastUriImage(uri: Uri){
        lastUseUriImage = uri
        OptionsPref.setString("uri_download_last_time_image", uri.toString())
    }

    fun setLastLocationVideo(location: DownloadLocation){
        lastUseLocationVideo = location
        OptionsPref.setInt("download_location_last_time", location.intValue)
    }

    fun setLastLocationAudio(location: DownloadLocation){
        lastUseLocationAudio = location
        OptionsPref.setInt("download_location_last_time_audio", location.intValue)
    }

    fun setLastLocationImage(location: DownloadLocation){
        lastUseLocationImage = location
        OptionsPref.setInt("download_location_last_time_image", location.intValue)
    }

    /**
     * Stores only the id; there is no in-memory folder field to keep in sync.
     */
    fun setLastFolderVideo(folderState: FolderState) {
        OptionsPref.setLong("folder_you_selected_last_time", folderState.id)
    }

    fun setLastFolderAudio(folderState: FolderState) {
        OptionsPref.setLong("folder_you_selected_last_time_audio", folderState.id)
    }

    fun setLastFolderImage(folderState: FolderState) {
        OptionsPref.setLong("folder_you_selected_last_time_image", folderState.id)
    }

    private fun initLastLocationVideo(): DownloadLocation {
        // A missing key gives 0, which DownloadLocation.fromIntValue maps to a location. The same
        // int is written by setLastLocationVideo.
        val l = OptionsPref.getInt("download_location_last_time", 0)
        return DownloadLocation.fromIntValue(l)
    }

    private fun initLastLocationAudio(): DownloadLocation {
        val l = OptionsPref.getInt("download_location_last_time_audio", 0)
        return DownloadLocation.fromIntValue(l)
    }

    private fun initLastLocationImage(): DownloadLocation {
        val l = OptionsPref.getInt("download_location_last_time_image", 0)
        return DownloadLocation.fromIntValue(l)
    }

    // ============== 下载格式 ==============
    // 该视频类型下载后是否自动转换为MP4
    fun isAutoConvertToMp4(videoType: VideoType):Boolean{
        // The key is built from the video type's name, so each type keeps its own switch. Until
        // setAutoConvertToMp4 is called for that type, the type's own default is returned.
        return OptionsPref.getBoolean(
            "is_auto_convert_to_mp4_for_${videoType.toName()}",
            videoType.autoConvertToMp4Default())
    }

    // 设置该视频类型下载后是否自动转换为MP4
    fun setAutoConvertToMp4(videoType: VideoType, isAutoConvert:Boolean){
        // Once written, the stored value overrides autoConvertToMp4Default; nothing here removes
        // the key to restore the default.
        OptionsPref.setBoolean("is_auto_convert_to_mp4_for_${videoType.toName()}",isAutoConvert)
    }

}
