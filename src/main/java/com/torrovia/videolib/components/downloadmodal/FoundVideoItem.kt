/*
 * Draws one detected video in the download list as a Compose card. FoundVideoItem reads the item's
 * isMainVideo state and picks either a full card or a compact one. The full card shows the
 * thumbnail, an editable title, type, quality and size, a quality chip row when there are child
 * variants, audio and subtitle sections, the link, m3u8 segment details and the download or play
 * buttons. Tapping a chip calls onChildVideoSelected on the parent item, and the chip whose index
 * equals videoIndex is drawn brighter. The composables keep little state of their own beyond
 * remembered dialog flags and tooltip text, and mostly write back into VideoItem fields.
 */
package com.torrovia.videolib.components.downloadmodal

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.activity.M3u8DetailData
import com.torrovia.videolib.activity.M3u8DetailsActivity
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.color.colorWarn
import com.torrovia.videolib.components.common.SmallVideoItemCommon
import com.torrovia.videolib.components.dialog.MyEditText
import com.torrovia.videolib.components.dialog.ShowTextCanCopy
import com.torrovia.videolib.components.img.ThumbFoundVideo
import com.torrovia.videolib.components.radar.RadarIcon
import com.torrovia.videolib.components.radar.RadarModel
import com.torrovia.videolib.components.radar.RadarRadarSwapTitleIcon
import com.torrovia.videolib.components.text.QualityUi
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.HideWebViewState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.ext.toFileSizeIntStr
import com.torrovia.videolib.ext.toFileSizeStr
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch

import kotlinx.coroutines.launch

@Composable
fun FoundVideoItem(
  urlParser: UrlParser,
  videoItem: VideoItem,
  onPlayClick: (VideoItem) -> Unit,
  onDownload: (VideoItem) -> Unit,
  onPlayVideoState: (VideoState) -> Unit,
  onAddedDownload: () -> Unit,
) {
  // The choice depends on isMainVideo.value read during composition. Main items get the full card,
  // which is the only one given onAddedDownload. Other items get the compact card, which is the
  // only one given onDownload.
  if (videoItem.isMainVideo.value) {
    MainVideoItem(urlParser, videoItem, onPlayClick, onPlayVideoState, onAddedDownload)
  } else {
    SmallVideoItem(videoItem, onDownload, onPlayClick, onPlayVideoState)
  }
}


@Composable
fun MainVideoItem(
  urlParser: UrlParser,
  videoItem: VideoItem,
  onPlayClick: (VideoItem) -> Unit,
  onPlayVideoState: (VideoState) -> Unit,
  onAddedDownload: () -> Unit,
) {
  Card(
    modifier = Modifier
      .padding(8.dp)
      .fillMaxWidth(),
  ) {
    Column(
      modifier = Modifier.fillMaxWidth(),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // A null childVideoList means the item has one variant, so the header is laid out inline.
      // Otherwise MultiVideoItem draws the same header and adds the quality chip row.
      if (videoItem.childVideoList == null) {
        Row(
          modifier = Modifier.padding(8.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top
        ) {
          ThumbFoundVideo(videoItem, true)

          Column(
            modifier = Modifier
              .weight(1f)
              .padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.Start
          ) {
            Row(
              verticalAlignment = Alignment.CenterVertically,
            ) {
              // A no-op is passed, so the swap icon's two-argument event does nothing in this
              // card.
              RadarRadarSwapTitleIcon(videoItem, false) { _, _ -> }

              VideoItemTitle(videoItem)
            }
            VideoInfo(videoItem)
          }

          Column(
            horizontalAlignment = Alignment.End
          ) { ClearVideoItemIcon(videoItem) }
        }
      } else {
        // This branch runs only when childVideoList was non-null at the check above.
        MultiVideoItem(videoItem, videoItem.childVideoList!!)
      }

      // The warning row sits between the header and the audio section, and appears only when
      // hasAudio is false.
      if (!videoItem.hasAudio) {
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {
          Icon(
            Icons.Filled.Info, null,
            modifier = Modifier.size(18.dp),
            tint = colorWarn
          )
          Text(text = LangState.getString(R.string.no_audio), color = colorWarn, fontSize = 12.sp)
        }
      }

      FoundAudioItem(videoItem)

      FoundSubTitleItem(videoItem)

      FoundLink(videoItem.okUrl.url)

      M3u8Detail(videoItem)

      // Every callback except onDownload ends up here. This button row is the only way the main
      // card reports play or download actions.
      DownloadPlayBtn(urlParser, onPlayClick, onPlayVideoState, onAddedDownload, videoItem)
    }
  }
}


@Composable
fun MultiVideoItem(
  videoItem: VideoItem,
  childList: List<VideoItem>
) {
  Row(
    modifier = Modifier.padding(8.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    ThumbFoundVideo(videoItem, true)

    Column(
      modifier = Modifier
        .weight(1f)
        .padding(horizontal = 8.dp),
      horizontalAlignment = Alignment.Start
    ) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
      ) {
        RadarRadarSwapTitleIcon(videoItem, false) { _, _ -> }
        VideoItemTitle(videoItem)
      }
      
      Spacer(modifier = Modifier.height(4.dp))
      VideoInfo(videoItem)
    }

    Column(
      horizontalAlignment = Alignment.End
    ) { ClearVideoItemIcon(videoItem) }
  }
  
  
  // Emitted after the Row, so inside the caller's Column the chips land below the header.
  QualitySelector(childList, videoItem)
}


@Composable
fun QualitySelector(
  childList: List<VideoItem>,
  videoItem: VideoItem
) {
  LazyRow(
    modifier = Modifier
      .padding(horizontal = 8.dp)
      .fillMaxWidth()
  ) {
    // The uuid keys keep each chip's identity when the list changes. Lazy lists reject duplicate
    // keys, so every child needs a distinct uuid.
    itemsIndexed(
      items = childList,
      key = { _, v -> v.uuid }
    ) { index, childItem -> QualitySelectorItem(videoItem, index, childItem) }
  }

}

/**
 * Draws one quality chip. Its alpha comes from comparing the parent's videoIndex with this chip's
 * position. For example, with videoIndex 1, the chip at index 1 gets 0.9 and all others get 0.5.
 * The clickable comes after both paddings, so the touch area excludes the outer 4dp margin and the
 * inner horizontal padding.
 */
@Composable
fun QualitySelectorItem(
  videoItem: VideoItem,
  index: Int,
  childItem: VideoItem
) {
  // 选择时 突出显示
  val backgroundColor = MaterialTheme.colorScheme.primary.copy(
    alpha = if (videoItem.videoIndex == index) .9f else .5f
  )

  Column(
    modifier = Modifier
      .padding(4.dp)
      .widthIn(min = 60.dp)
      .clip(RoundedCornerShape(4.dp))
      .background(color = backgroundColor)
      .padding(horizontal = 4.dp)
      .clickable {
        // Passes the position in childList, not the child itself. The parent decides what
        // selecting that index does.
        videoItem.onChildVideoSelected(index)
      },
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Row(
      verticalAlignment = Alignment.CenterVertically
    ) {
      Text(
        text = "${childItem.quality}P",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
      )
      
      
      // The done check prefers the downloadedId flow value. If that is null, it falls back to the
      // active task's downloadId, but only when the task's stop status is Complete. Any non-null
      // result shows the tick.
      val downloadingTask = childItem.downloadingTask
      // 最优化的 完成 图标显示
      val done  = childItem.downloadedId.collectAsState().value
        ?: if(downloadingTask?.stopFlag?.dlStatus == DlStatus.Complete) downloadingTask.downloadId else null
  
      if (done != null) {
        Icon(
          painter = painterResource(id = R.drawable.download_done),
          tint = colorSuccess,
          contentDescription = "",
          modifier = Modifier.size(18.dp)
        )
      }
    }

    // A fileSize of 0 shows "--". Any other value is shown as an approximate whole-unit size with
    // a ≈ prefix.
    Text(
      text = if(childItem.fileSize==0L) "--" else "≈" + childItem.fileSize.toFileSizeIntStr(),
      color = Color(0xFFEEEEEE),
      fontSize = 12.sp
    )
  }
}


/**
 * Shows the same chips in a grid instead of a row. The column count is floor((width + 8) / (60 +
 * 8)), with a minimum of 1. For example, a 300dp grid loses 16dp to content padding, leaving
 * 284dp, so (284 + 8) / 68 gives 4 columns.
 */
@Composable
fun QualitySelectorGrid(
  childList: List<VideoItem>,
  videoItem: VideoItem
) {
  LazyVerticalGrid(
    columns = GridCells.Adaptive(60.dp),
    modifier = Modifier.fillMaxWidth(),
    contentPadding = PaddingValues(8.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    itemsIndexed(
      items = childList,
      key = { _, v -> v.uuid }
    ) { index, childItem -> QualitySelectorItem(videoItem, index, childItem) }
  }
}

@Composable
fun ClearVideoItemIcon(videoItem: VideoItem) {
  Icon(
    Icons.Filled.Close, null,
    modifier = Modifier
      .size(16.dp)
      .clickable {
        // Only sets the flag. Nothing in this composable removes the card; whatever builds the
        // list has to act on it.
        videoItem.isHideOnFoundList = true
      }
  )
}

@Composable
fun WebRadarIcon(urlParser: UrlParser, videoItem: VideoItem) {
  val radarItem = videoItem.radarItem.collectAsState().value
  val activity = LocalActivity.current
  // The inject is passed on only when the hosting activity implements WebViewInject; otherwise
  // webRadarIconTask receives null.
  var inject: HideWebViewState.WebViewInject? = null
  if(activity is HideWebViewState.WebViewInject) inject = activity

  // The scope is tied to this composable, so a running radar task is cancelled when the icon
  // leaves composition.
  val scope = rememberCoroutineScope()

  RadarIcon(radarItem) { scope.launch { webRadarIconTask(urlParser, inject, videoItem) } }

  // Restarts the chosen radar item for this video via clearAndReStart.
  RadarModel({}) { item -> item.clearAndReStart(videoItem) }
}


@Composable
fun PlayListIconImpl(videoItem: VideoItem) {
  // Status 0 shows the add button and status 2 shows the remove button. Any other value shows a
  // spinner whose click does nothing.
  if (videoItem.addPlayListStatus == 0) {
    IconButton(
      onClick = {
        if (videoItem.isReadyToAllPlayList()) {
          // Status 1 is set before the background add starts, so the next composition shows the
          // spinner straight away.
          videoItem.addPlayListStatus = 1
          videoItem.getDownloadVideoItem()
          // addToPlayListTask runs through ioLaunch, so the click handler returns before the add
          // finishes.
          ioLaunch(addToPlayListTask(videoItem))
          SysKit.toast(LangState.getString(R.string.added_to_playlist))
        } else {
          SysKit.toast(LangState.getString(R.string.parsing_video_file))
        }
      }
    ) {
      addToPlaylistIcon()
    }
  } else if (videoItem.addPlayListStatus == 2) {
    IconButton(
      onClick = {
        PlayListState.del(videoItem)
        videoItem.addPlayListStatus = 0
      }
    ) {
      Icon(
        Icons.Filled.DoneAll,
        null,
        tint = colorSuccess
      )
    }
  } else {
    IconButton(
      onClick = {}
    ) {
      Box(modifier = Modifier.size(20.dp)) {
        ProgressContainedComponent(radius = 7.dp, strokeWidth = 4.dp)
      }
    }
  }
}

@Composable
fun PlayListIcon(videoItem: VideoItem) {

  // The text starts empty and is filled by the effect after the first composition.
  val text = remember { mutableStateOf("") }


  // The effect is keyed on the status, so the text is recomputed whenever the status changes. Only
  // status 2 gives the delete text; 0, 1 and any other value give the add text.
  LaunchedEffect(videoItem.addPlayListStatus) {
    text.value = if (videoItem.addPlayListStatus == 2)
      LangState.getString(R.string.delete_from_playlist)
    else
      LangState.getString(R.string.add_to_playlist)
  }

  val tooltipState = rememberTooltipState()

  TooltipBox(
    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
    tooltip = {
      PlainTooltip {
        Text(text.value)
      }
    },
    state = tooltipState
  ) {
    PlayListIconImpl(videoItem)
  }


}


@Composable
fun VideoInfo(videoItem: VideoItem) {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start
  ) {
    VideoTypeUI(videoItem.videoType)

    // A quality of 0 or less hides the quality label and its spacer.
    if(videoItem.quality>0) {
      Spacer(Modifier.width(8.dp))
      QualityUi(videoItem.quality)
    }

    if (videoItem.fileSize > 0) {
      Spacer(Modifier.width(8.dp))

      val content = videoItem.fileSize.toFileSizeStr()
      Text(
        text = if(videoItem.videoType == VideoType.M3u8) "≈"+content else content,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp
      )
    }
  }
}


/**
 * Draws text that opens a copy dialog on tap. The line height is the font size plus 4, so a 14sp
 * title gets 18sp lines.
 */
@Composable
fun Title(text: String, maxLines: Int, fontSize: Int) {
  val show = remember { mutableStateOf(false) }

  ShowTextCanCopy(text, show)

  Text(
    text = text,
    modifier = Modifier.clickable {
      show.value = true
    },
    fontSize = fontSize.sp,
    lineHeight = (fontSize + 4).sp,
    overflow = TextOverflow.Ellipsis,
    maxLines = maxLines
  )
}

@Composable
fun VideoItemTitle(videoItem: VideoItem, maxLines: Int = 2) {
  // 可修改的 文件名
  val fileNameState = remember{ mutableStateOf(videoItem.fileName.value) }
  var showEdit = remember{ mutableStateOf(false)}

  // A confirmed edit is written to userEditName. The visible title below still reads
  // fileName.value.
  MyEditText(fileNameState, showEdit, null){ videoItem.userEditName = it }


  val inlineContent = mapOf(
    "edit" to InlineTextContent(
      placeholder = Placeholder(
        18.sp,
        18.sp,
        PlaceholderVerticalAlign.Center
      )
    ) {
      Icon(
        Icons.Filled.Edit, null,
        modifier = Modifier.size(16.dp)
      )
    },
    "format" to InlineTextContent(
      placeholder = Placeholder(
        (videoItem.videoType.toName().length * 11).sp,
        18.sp,
        PlaceholderVerticalAlign.Center
      )
    ) {
      Box(modifier = Modifier.fillMaxHeight()) {
        VideoTypeUI(videoItem.videoType)
      }
    }
  )

  val title = buildAnnotatedString {
    // The placeholder id must match the "edit" key in inlineContent for the icon to show. Because
    // it is appended first, the icon comes before the name.
    appendInlineContent("edit", "[edit]")
    append(videoItem.fileName.value)
  }

  Text(
    text = title,
    modifier = Modifier.clickable {
      // Tapping anywhere on the title, not just the icon, opens the edit dialog.
      showEdit.value = true
    },
    fontSize = 14.sp,
    overflow = TextOverflow.Ellipsis,
    maxLines = maxLines,
    inlineContent = inlineContent,

  )
}


@Composable
fun SmallVideoItem(
  videoItem: VideoItem,
  onDownloadClick: (VideoItem) -> Unit,
  onPlayClick: (VideoItem) -> Unit,
  onPlayVideoState: (VideoState) -> Unit
) {
  // The thumbnail, info and link come from the first child when there are children. The title,
  // play, hide and common actions use the parent item.
  val realItem = videoItem.childVideoList?.get(0) ?: videoItem

  Card(
    modifier = Modifier
      .padding(8.dp)
      .fillMaxWidth(),
  ) {
    Column(
      modifier = Modifier,
      horizontalAlignment = Alignment.Start
    ) {

      Row(
        modifier = Modifier.padding(
          start = 8.dp, top = 8.dp
        ),
        verticalAlignment = Alignment.Top
      ) {

        ThumbFoundVideo(realItem, false)

        Spacer(Modifier.width(8.dp))

        Column(
          modifier = Modifier.weight(1f),
          horizontalAlignment = Alignment.Start
        ) {
          VideoItemTitle(videoItem)

          VideoInfo(realItem)
        }

        Row(
          verticalAlignment = Alignment.CenterVertically,
        ) {
          IconButton(
            onClick = { onPlayClick(videoItem) },
          ) {

            Icon(
              Icons.Filled.PlayArrow,
              null,
            )
          }
          // The trailing callback is a no-op here.
          SmallVideoItemCommon(videoItem) { }
        }

        ClearVideoItemIcon(videoItem)
      }

      FoundLink(realItem.okUrl.url)

    }

  }

}


/**
 * Shows a segment count and a details button. This only happens for M3u8 items whose download item
 * is an M3u8IndexVideoItem with a parsed playlist.
 */
@Composable
fun M3u8Detail(videoItem: VideoItem) {
  if (videoItem.videoType == VideoType.M3u8) {
    val downloadVideoItem = videoItem.getDownloadVideoItem()
    if (downloadVideoItem is M3u8IndexVideoItem) {
      downloadVideoItem.m3u8?.let { m3u8Master ->
        Row(
          modifier = Modifier.padding(horizontal = 8.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {

          val m3u8 = m3u8Master

          Text(
            text = LangState.getString(
              R.string.contains_n_video_segments,
              m3u8.extInfList.size.toString()
            ),
            modifier = Modifier.weight(1f),
            fontSize = 12.sp
          )


          val activity = LocalActivity.current
          IconButton(
            onClick = {
              if (activity != null) {
                val intent = Intent(activity, M3u8DetailsActivity::class.java)

                // Master items also pass the master text, the master URL and a name built from the
                // resolved variant's quality, such as "720P".
                if (videoItem is MasterVideoItem) {
                  M3u8DetailData.m3u8MasterText = videoItem.master.masterText
                  intent.putExtra("master_url", videoItem.okUrl.url)
                  intent.putExtra("name", "${downloadVideoItem.quality}P")
                }

                // The playlist text is handed over through M3u8DetailData fields, while only URLs
                // and the name travel as extras. These fields must be set before startActivity.
                M3u8DetailData.m3u8DetailText = m3u8.text
                intent.putExtra("url", downloadVideoItem.okUrl.url)
                activity.startActivity(intent)
              }
            },
            modifier = Modifier.size(30.dp)
          ) {
            Icon(
              Icons.Filled.OpenInNew, null,
              modifier = Modifier.size(16.dp)
            )
          }
        }
      }
    }
  }

}
