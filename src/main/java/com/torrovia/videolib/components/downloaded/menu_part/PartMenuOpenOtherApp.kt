/*
 * Builds a menu entry that opens a file in another app only while its URI is still readable, and
 * otherwise shows a localized missing-file toast; in both cases the click closes the menu.
 */
package com.torrovia.videolib.components.downloaded.menu_part

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.images.ImageMenuItem
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.UriKit

@Composable
fun PartMenuOpenOtherApp(
	uri: Uri,
	isShowMenu: MutableState<Boolean>,
	onOpen: ()->Unit
) {
	// Keyed on all three parameters so the click lambda is rebuilt when the URI, menu state or
	// callback changes, rather than keeping stale captures.
	val function = remember(uri, isShowMenu, onOpen) {
		{
			if(UriKit.canReadUri(uri)) {  //如果文件存在，直接打开，如果文件不存在，弹窗提示文件丢失
				onOpen()
			}else {
				SysKit.toast(
					LangState.getString(
						R.string.file_is_missing
					)
				)  //提示文件丢失
			}
			isShowMenu.value = false
		}
	}

	ImageMenuItem(
		text = LangState.getString(R.string.open_with_another_app),
		leadingIcon = ImageVector.vectorResource(R.drawable.folder_out),
		onClick = function
	)
}
