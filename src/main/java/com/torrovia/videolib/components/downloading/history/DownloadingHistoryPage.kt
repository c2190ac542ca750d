/*
 * Shows the download history screen. When saving history is on, it collects the repository's
 * history flow, keeps a grouped and sorted copy of it in sync for the sticky header, and draws
 * each record as a card. When saving is off, it shows a disabled view instead. One enable callback
 * is shared by the top bar actions and the disabled view. Each card picks its icon from the
 * record's type, shows its links, status, size and time, and deletes the record on an IO
 * coroutine.
 */
package com.torrovia.videolib.components.downloading.history

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.color.colorFail
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.components.dialog.ShowLinkCanCopy
import com.torrovia.videolib.components.playlist.WebIcon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.img.ImageType
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.TimeKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

/**
 * 下载历史页面
 * @param onClose 关闭页面回调
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun DownloadingHistoryPage(onClose: () -> Unit) {

  // Sets the in-memory option that the body reads below, saves the same value under the
  // "is_save_download_history" key, and then shows a localized toast.
  val enableDownloadHistory = {
    OptionsGet.isSaveDownloadHistory = true
    OptionsPref.setBoolean("is_save_download_history", true)
    SysKit.toast(LangState.getString(R.string.download_history_enabled))
  }

  Scaffold(
    topBar = {
      TopAppBar(
        title = { downloadingHistoryTitle() },
        navigationIcon = { downloadingHistoryNavigationIcon(onClose) },
        actions = { downloadingHistoryActions(enableDownloadHistory) },
      )
    },
  ) { innerPadding ->

    val isSaveDownloadHistory = OptionsGet.isSaveDownloadHistory

    // This branch decides whether the page shows the live history list or the disabled-state
    // content.
    if (isSaveDownloadHistory) {
      // Starts from an empty list, so the first frame has no rows until the repository flow emits.
      val historyList by VideoRepository.downloadHistoryFlow.collectAsState(initial = emptyList())

      /** 当前吸顶标题的状态 */
      val stickyTitleInfo = remember { mutableStateOf<Any?>(null) }

      /** 吸顶栏使用的列表 */
      val sortedDownloadList = remember { mutableStateListOf<Any>() }

      /** 用于,分组header顺序 */
      val groupInfoMap = remember { mutableMapOf<Any, Any>() }

      // Keyed on historyList, so the effect restarts on every emission and cancels any sync still
      // running. groupInfoMap is a plain map, not snapshot state, so writing to it does not by
      // itself cause recomposition.
      LaunchedEffect(historyList) {
        syncDownloadHistory(
          downloadHistory = historyList,
          groupInfoMap = groupInfoMap,
          sortedList = sortedDownloadList,
        )
      }

      // Applies the Scaffold's inner padding so the list starts below the top bar.
      Box(
        modifier = Modifier.padding(innerPadding),
        contentAlignment = Alignment.TopStart,
      ) {
        LazyColumn {

          /** 吸顶容器 */
          stickyHeader {
            // 吸顶栏内容
            stickyHeaderContent(groupInfoMap, stickyTitleInfo, sortedDownloadList)
          }

          // 列表内容
          items(historyList.size, key = { historyList[it].id }) {
            // Rows are keyed by entity id, so ids must be unique, because LazyColumn rejects
            // duplicate keys. Each row gets the whole list and its index rather than just one
            // entity.
            downloadHistoryItemContent(historyList, stickyTitleInfo, it)
          }
        }
      }

    } else {
      // Gets the same enable callback as the top bar, so both places turn history saving on the
      // same way.
      DownloadHistoryDisableContent(innerPadding, enableDownloadHistory)
    }
  }
}

/**
 * 下载历史节点
 * @param downloadEntity 下载实体类
 */
@Composable
internal fun DownloadHistoryItem(downloadEntity: DownloadEntity) {

  // The videocam icon is the default and stays unless the record's type matches an image or audio
  // type name.
  var iconRes by remember { mutableIntStateOf(R.drawable.videocam) }

  // Builds name sets from the ImageType and AudioType enums and compares them with videoType.
  // Image is checked first, so a name found in both sets gets photo_album. For example, a
  // videoType equal to some AudioType name but to no ImageType name gets audiotrack.
  LaunchedEffect(Unit) {
    val imageTypes = ImageType.entries.map { it.toName() }.toSet()
    val audioTypes = AudioType.entries.map { it.toName() }.toSet()
    val fileType = downloadEntity.videoType
    if (imageTypes.contains(fileType)) {
      iconRes = R.drawable.photo_album
    } else if (audioTypes.contains(fileType)) {
      iconRes = R.drawable.audiotrack
    }
  }

  Card(
    modifier = Modifier.padding(8.dp),
  ) {
    Row(
      modifier = Modifier.padding(8.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // 信息区域
      Column(
        modifier = Modifier.weight(1f),
      ) {
        // 名字行
        Row(
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The type icon is tinted with the theme's primary color so it stands out from the plain
          // link icons below.
          Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
          )
          Spacer(modifier = Modifier.width(8.dp))
          // 保存名称
          Text(
            text = downloadEntity.saveName,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            modifier = Modifier.weight(1f),
          )
          // 删除按钮 删除下载历史纪录
          Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier
              .size(18.dp)
              .clickable {
                // Deletion runs on an IO coroutine. The card is drawn from the history flow, so it
                // leaves the list only when that flow emits a list without this record.
                ioLaunch { deleteDownloadEntity(downloadEntity) }
              },
          )
        }

        // 链接
        Row(
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Icon(
            painter = painterResource(R.drawable.link),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
          )
          // 播放链接
          ShowLinkCanCopy(
            downloadEntity.url,
            1,
          )
        }

        // 来源链接
        Row(
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The site icon is based on the page the download came from, not on the media URL shown
          // in the row above.
          WebIcon(downloadEntity.fromUrl)
          // 播放页面链接
          ShowLinkCanCopy(
            downloadEntity.fromUrl,
            1,
          )
        }

        Row(
          verticalAlignment = Alignment.Top,
        ) {
          // 下载有效或者已经删除
          if (downloadEntity.status == 1) {
            // Status 1 shows the downloaded label in the success color. Status -1 shows the
            // deleted label in the fail color. Any other status shows no label, but the spacer
            // after it is still added.
            Text(
              text = LangState.getString(R.string.downloaded),
              color = colorSuccess,
              fontSize = 12.sp,
            )
          } else if (downloadEntity.status == -1) {
            Text(
              text = LangState.getString(R.string.has_del),
              color = colorFail,
              fontSize = 12.sp,
            )
          }
          Spacer(modifier = Modifier.width(4.dp))
          // 文件大小
          if (downloadEntity.fileSize > 0) {
            Text(
              text = downloadEntity.fileSize.toFileSizeStr(),
              color = MaterialTheme.colorScheme.primary,
              fontSize = 12.sp,
            )
          }
        }

        // 下载时间
        if (downloadEntity.createTime > 0) {
          // 下载记录创建时间
          Row(
            verticalAlignment = Alignment.Top,
          ) {
            // The absolute timestamp sits on the left. The weighted spacer pushes the relative
            // "time ago" text to the right edge. Both are shown at half alpha and only when
            // createTime is positive.
            Text(
              text = TimeKit.formatTimestamp(downloadEntity.createTime),
              color = LocalContentColor.current.copy(alpha = 0.5f),
              fontSize = 12.sp,
              lineHeight = 16.sp,
              maxLines = 1,
            )
            Spacer(modifier = Modifier.weight(1f))
            // 距离创建多久
            Text(
              text = TimeKit.getTimeAgo(downloadEntity.createTime),
              color = LocalContentColor.current.copy(alpha = 0.5f),
              fontSize = 12.sp,
              lineHeight = 16.sp,
              maxLines = 1,
            )
          }
        }
      }
    }
  }
}
