/*
 * Builds a rename menu entry. Clicking it opens a text-edit dialog seeded with the default name,
 * and submitting that dialog closes the menu and then passes the entered name to the caller.
 */
package com.torrovia.videolib.components.downloaded.menu_part

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.MyEditText
import com.torrovia.videolib.components.downloaded.images.ImageMenuItem
import com.torrovia.videolib.core.LangState

@Composable
fun PartMenuRename(
	isShowMenu: MutableState<Boolean>,
	defaultName: String,
	onRename: (newName: String) -> Unit  //修改文件名
) {
	val isShowCustomMultiSpeedDialog = remember { mutableStateOf(false) }
	// Remembered without a key, so the dialog keeps the first defaultName it received even if a
	// later recomposition passes a different one.
	val initText = remember { mutableStateOf(value = defaultName) }

	// The menu is hidden before onRename runs, so the callback always sees it closed.
	val onSubmit = remember(isShowMenu, onRename) {
		{
			newName:String ->
			isShowMenu.value = false
			onRename(newName)
		}
	}

	MyEditText(
		text = initText,
		isShow = isShowCustomMultiSpeedDialog,
		callBack = onSubmit
	)

	val onClick = remember {
		{
			isShowCustomMultiSpeedDialog.value = true
		}
	}

	ImageMenuItem(
		text = LangState.getString(R.string.rename),
		leadingIcon = Icons.Default.Edit,
		onClick = onClick
	)
}
