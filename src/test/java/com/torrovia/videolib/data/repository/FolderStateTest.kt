/*
 * Tests FolderState filtering and sorting and FolderAction's click handling on one fixed folder of
 * two videos and one audio. Filters and sort options are global fields on FolderAction and
 * OptionsGet, so filtered resets every filter after reading and sortBack restores the sort after
 * each test. calFilterFiles and sortFiles must run after a change, since results are read from
 * filterFilesFlow and allFiles. Entities are built without a database, each id taken from its
 * name's hash.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.videolib.components.downloaded.filter.CreateTimeEnum
import com.torrovia.videolib.components.downloaded.filter.DurationEnum
import com.torrovia.videolib.components.downloaded.filter.FileSizeEnum
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloaded.filter.QualityEnum
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.data.room.Folder
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.SortMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FolderStateTest {
    private val mb = 1024L * 1024
    /**
     * One day in milliseconds.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Fixed when the test instance is built, so every age below is relative to the same moment.
     */
    private val now = System.currentTimeMillis()

    /**
     * createTime is now minus age; e.g. b-short's 3600_000 makes it one hour old.
     */
    private fun entity(name: String, site: String, sec: Long, height: Long, size: Long, age: Long, type: String) =
        DownloadEntity(
            name.hashCode().toLong(), url = "", saveName = name, createTime = now - age, folderId = 0,
            fileSize = size, durationSec = sec, videoType = type, fromUrl = "https://$site/page", height = height
        )

    /**
     * b-short: a.example, 100 s, 720, 50 MB, one hour old; c-long: b.example, 700 s, 360, 600 MB,
     * ten days; a-song: a.example audio, 200 s, 5 MB, a hundred days.
     */
    private val folder = FolderState(Folder(0, "test")).apply {
        videosFlow.value = listOf(
            VideoState(entity("b-short", "a.example", 100, 720, 50 * mb, 3600_000, "mp4")),
            VideoState(entity("c-long", "b.example", 700, 360, 600 * mb, 10 * day, "mp4")),
        )
        audiosFlow.value = listOf(AudioState(entity("a-song", "a.example", 200, 0, 5 * mb, 100 * day, "mp3")))
        sortFiles()
    }

    /**
     * With no filter applied filterFilesFlow is null and allFiles is read instead; names are
     * sorted so only membership is checked.
     */
    private fun names() = (folder.filterFilesFlow.value ?: folder.allFiles.value).map { it.downloadEntity.saveName }.sorted()

    /**
     * Resets after reading so every call starts with all filters off: the empty string for the
     * site, null for the rest.
     */
    private fun filtered(set: () -> Unit): List<String> {
        set()
        folder.calFilterFiles()
        val rs = names()
        FolderAction.filterWebSite = ""
        FolderAction.filterDuration = null
        FolderAction.filterQuality = null
        FolderAction.filterFileSize = null
        FolderAction.filterCreateTime = null
        FolderAction.filterMediaType = null
        return rs
    }

    @After fun sortBack() {
        OptionsGet.sortMethod = SortMethod.Default
        OptionsGet.sortDesc = true
    }

    @Test fun eachFilterPicksItsItems() {
        // Both a-song and b-short come from a.example, so the audio passes the site filter too.
        assertEquals(listOf("a-song", "b-short"), filtered { FolderAction.filterWebSite = "https://a.example" })
        // b-short's 100 s passes Time0To3, while below c-long's 700 s is the only one to pass
        // Time10To30.
        assertEquals(listOf("b-short"), filtered { FolderAction.filterDuration = DurationEnum.Time0To3 })
        assertEquals(listOf("c-long"), filtered { FolderAction.filterDuration = DurationEnum.Time10To30 })
        assertEquals(listOf("b-short"), filtered { FolderAction.filterQuality = QualityEnum.Q720 })
        assertEquals(listOf("c-long"), filtered { FolderAction.filterFileSize = FileSizeEnum.FileSize500MbTo1Gb })
        assertEquals(listOf("b-short"), filtered { FolderAction.filterCreateTime = CreateTimeEnum.TIME_24H })
        // Only the hundred-day-old audio passes, not the ten-day-old video.
        assertEquals(listOf("a-song"), filtered { FolderAction.filterCreateTime = CreateTimeEnum.TIME_3M_LATER })
        assertEquals(listOf("a-song"), filtered { FolderAction.filterMediaType = MediaTypeEnum.Audio })
        // Filters add up.
        assertEquals(listOf("b-short"), filtered {
            FolderAction.filterWebSite = "https://a.example"
            FolderAction.filterMediaType = MediaTypeEnum.Video
        })
        // With no filter set, all three items come back.
        assertEquals(listOf("a-song", "b-short", "c-long"), filtered { })
    }

    /**
     * Sets the global sort options and re-sorts; the order of allFiles is returned as it is.
     */
    private fun sorted(method: SortMethod, desc: Boolean): List<String> {
        OptionsGet.sortMethod = method
        OptionsGet.sortDesc = desc
        folder.sortFiles()
        return folder.allFiles.value.map { it.downloadEntity.saveName }
    }

    @Test fun eachSortOrdersItems() {
        // Default descending puts the newest first: one hour, ten days, a hundred days.
        assertEquals(listOf("b-short", "c-long", "a-song"), sorted(SortMethod.Default, true))
        assertEquals(listOf("a-song", "b-short", "c-long"), sorted(SortMethod.Name, false))
        // Descending by size: 600 MB, 50 MB, 5 MB.
        assertEquals(listOf("c-long", "b-short", "a-song"), sorted(SortMethod.FileSize, true))
        // Ascending by duration, videos and audio together: 100 s, 200 s, 700 s.
        assertEquals(listOf("b-short", "a-song", "c-long"), sorted(SortMethod.Duration, false))
    }

    @Test fun checkModeClicksCheckInsteadOfOpening() {
        // Id -5, with parent id 0, the test folder's id.
        val sub = FolderState(Folder(-5, "sub", 0))
        folder.subFoldersFlow.value = listOf(sub)
        FolderAction.currentFolderState = folder
        val opened = mutableListOf<FolderState>()
        // Outside check mode a click hands the navigation to onVerify, which here runs it at once,
        // so sub is opened.
        FolderAction.onClick(sub, onVerify = { it() }, onNavToFolder = { opened += it })
        assertEquals(listOf(sub), opened)

        // A long click enters check mode and checks sub.
        FolderAction.onLongClick(sub)
        assertEquals(1, folder.checkedCount)
        // In check mode the same click unchecks sub instead of opening it, so opened is unchanged.
        FolderAction.onClick(sub, onVerify = { it() }, onNavToFolder = { opened += it })
        assertEquals(listOf(sub), opened)
        assertEquals(0, folder.checkedCount)

        FolderAction.setAllCheck(folder, true)
        // Four items: one sub folder, two videos and one audio.
        assertEquals(4, folder.checkedCount)
        // Leaving check mode also clears every check.
        FolderAction.closeCheckedMode()
        assertFalse(FolderAction.isCheckMode)
        assertEquals(0, folder.checkedCount)
    }
}
