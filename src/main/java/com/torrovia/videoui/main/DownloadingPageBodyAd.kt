/*
 * Shows the list of in-progress downloads, with an optional banner ad after the last entry. Each
 * entry from DownloadingData.downloadingList renders as a video or audio row, chosen by the
 * wrapped item's type. Ad eligibility is recomputed on each recomposition, while a LaunchedEffect
 * keyed on AdState.bannerAdLoaded asks Appodeal whether a banner is ready and sets hasAd. The
 * banner row, with a button that raises the billing prompt, is added only when both hold.
 */
package com.torrovia.videoui.main

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.appodeal.ads.Appodeal
import com.torrovia.video.ads.AdState
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloading.DownloadingAudioItem
import com.torrovia.videolib.components.downloading.DownloadingVideoItem
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.DownloadingData

/**
 * 下载中页面内容
 */
@Composable
fun DownloadingPageBodyAd(it: PaddingValues, listState: LazyListState) {
    Box(modifier = Modifier.padding(it)) {
        // collectAsState recomposes this body whenever downloadingList emits a new list.
        val list by DownloadingData.downloadingList.collectAsState()
        val activity = LocalActivity.current
        // All three conditions must hold, so for example a premium user never gets the ad,
        // whatever the other two checks return.
        val isShowAd = AdState.isInstall1DayAfter() && !BillingState.isPremium.value && AdState.isShowBannerAd()
        //是否有广告
        var hasAd by remember { mutableStateOf(false) }
        val bannerAdLoaded = AdState.bannerAdLoaded
        //广告加载
        LaunchedEffect(bannerAdLoaded) {
            RR.i("isShowAd:$isShowAd")
            if (isShowAd&&activity!=null) {
                if (Appodeal.isLoaded(Appodeal.BANNER_VIEW)) {
                    RR.d("横幅广告已加载")
                    try {
                        hasAd = true
                    } catch (e: Exception) {
                    }
                } else {
                    // Resetting the flag to false means a later load that sets it true again is a
                    // change of key and restarts the effect.
                    if (AdState.bannerAdLoaded) {
                        AdState.bannerAdLoaded = false
                    }
                    RR.d("横幅广告未加载")
                }
            }
        }
        LazyColumn(
            state = listState,
        ) {
            // The uuid keys tie each row's state to its download when the list reorders or
            // shrinks; duplicate uuids make LazyColumn throw.
            items(list, key = { it.uuid }) { item ->
                when {
                    // Entries that are neither VideoItem nor AudioItem fall to the empty branch
                    // and render nothing.
                    item.item is VideoItem -> {
                        DownloadingVideoItem(item, item.item as VideoItem)
                    }
                    item.item is AudioItem -> {
                        DownloadingAudioItem(item, item.item as AudioItem)
                    }
                    else -> {

                    }
                }

            }
            // The ad is a single extra item after all download rows, so it scrolls with the list.
            if(isShowAd&&hasAd) {
                item {
                    Column(Modifier
                        .fillMaxWidth()
                    ) {
                        Spacer(Modifier.height(8.dp))
                        // The factory runs when the view is first created, so show is called only
                        // then; the empty update leaves the banner untouched on recomposition.
                        AndroidView(
                            factory = {
                                RR.i("显示横幅广告。。")
                                @Suppress("DEPRECATION")
                                val adView = Appodeal.getBannerView(it)
                                if (activity!=null){
                                    Appodeal.show(activity,Appodeal.BANNER_VIEW)
                                }
                                RR.i("广告:${adView}")
                                adView
                            },
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            update = {}
                        )
                        Spacer(Modifier.height(4.dp))
                        // Tapping only sets BillingState.showBillingAlert; the prompt itself is
                        // shown by whatever observes that flag.
                        TextButton(
                            onClick = {
                                BillingState.showBillingAlert = true
                            },
                            modifier = Modifier.align(Alignment.End)
                        ) {
                            Text("移除广告")
                        }
                    }
                }
            }
        }
    }
}
