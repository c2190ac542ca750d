/*
 * Wraps Android system services behind one object, so callers pass a Context or nothing: toasts,
 * clipboard, vibration, a one-shot sound, image sharing, window brightness, opening a folder, and
 * the album storage-permission check. UI work and delayed work go through a single Handler bound
 * to the main looper, so toasts and the sound pool's release can be triggered from any thread.
 * Methods without a Context parameter use the application context from MyApp. Failures while
 * sharing or opening a folder are logged through RR instead of thrown.
 */
package com.torrovia.videolib.kit

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.DocumentsContract
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.torrovia.video.MyApp
import com.torrovia.video.R
import com.torrovia.videolib.RR

/**
 * System services: toast, clipboard, vibration, sound, sharing, permissions.
 */
object SysKit {

    /**
     * Shared by toast and playDingWithSoundPool; because it is bound to the main looper, posted
     * work always runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 相册导出在 Android 10 以下需要存储权限
    val REQUIRED_PERMISSIONS: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Callable from any thread: the toast is posted to the main looper.
     */
    fun toast(text: String) {
        mainHandler.post {
            Toast.makeText(MyApp.applicationContext(), text, Toast.LENGTH_SHORT).show()
        }
    }

    fun vibrate(context: Context, milliseconds: Long = 50) {
        // Android 12 (S) moved vibrators behind VibratorManager; older versions use the deprecated
        // single Vibrator service.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // Devices without vibration hardware return quietly instead of calling vibrate.
        if (!vibrator.hasVibrator()) return
        // Makes one pulse of the given length at the device's default strength; the 50 ms default
        // gives a short tick.
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    // toastText: shown after copying when given
    fun copyToClipboard(context: Context, text: String, toastText: String? = null) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces whatever was on the primary clip; the label is fixed and only the text varies.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        if (toastText != null) toast(toastText)
    }

    fun readClipboardText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Returns null when there is no primary clip, which on Android 10 and later also happens
        // while the app is not in focus.
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // Only the first item is read; coerceToText also turns a uri or intent item into text.
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }

    /**
     * Plays res/raw/ding once and frees the pool when done.
     */
    fun playDingWithSoundPool() {
        // Creates a new single-stream pool on every call, tagged as notification audio so the
        // system routes and mixes it like a notification sound.
        val soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
        // Loading is asynchronous, so playback starts from the load callback; status 0 means the
        // sample loaded.
        soundPool.setOnLoadCompleteListener { pool, sampleId, status ->
            if (status == 0) {
                pool.play(sampleId, 1f, 1f, 1, 0, 1f)
            }
            // Release is scheduled for every load result, success or not; the 3 second delay gives
            // the sound time to play before the pool is freed.
            mainHandler.postDelayed({ pool.release() }, 3000)
        }
        soundPool.load(MyApp.applicationContext(), R.raw.ding, 1)
    }

    fun shareBitmap(context: Context, bitmap: Bitmap) {
        try {
            // The file lives under cacheDir/share, which the FileProvider with authority
            // packageName + .fileprovider must expose; otherwise getUriForFile throws and the
            // catch logs it.
            val dir = context.cacheDir.resolve("share")
            FileKit.mkdirsIfNotExist(dir)
            val file = dir.resolve("share_${System.currentTimeMillis()}.png")
            // PNG is lossless, so the quality argument 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Grants the chosen receiving app temporary read access to the content uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // NEW_TASK lets a non-Activity context start the chooser.
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            RR.e("shareBitmap:${e.message}")
        }
    }

    /**
     * [brightness] 0..1 for this window only.
     */
    fun setWindowBrightness(activity: Activity, brightness: Float) {
        val window = activity.window
        val params = window.attributes
        // Clamped to 0..1, so 1.4 becomes 1.0 and any negative value becomes 0.
        params.screenBrightness = brightness.coerceIn(0f, 1f)
        // Reassigning the attributes is what makes the window apply the change; editing params
        // alone is not enough.
        window.attributes = params
    }

    /**
     * Opens the folder holding an exported audio in a file manager.
     */
    fun openFileInDirectoryAudio(context: Context, uri: Uri) {
        // A tree uri is turned into the document uri of its root directory so it can be viewed;
        // any other uri is used as given.
        val dirUri = if (DocumentsContract.isTreeUri(uri)) {
            DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
        } else uri
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(dirUri, DocumentsContract.Document.MIME_TYPE_DIR)
            // The read grant passes the caller's access on to the file manager, and NEW_TASK
            // allows starting from any context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // When no app handles the directory mime type, startActivity throws; the error is only
        // logged.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            RR.e("openFileInDirectoryAudio:${e.message}")
        }
    }

    /**
     * Saving into the album needs the storage permission only before Android 10.
     */
    fun needPermissionsAlbum(): Boolean {
        // From Android 10 (Q), MediaStore inserts need no storage permission, so the method
        // returns false without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return false
        val context = MyApp.applicationContext()
        // True when either the read or the write permission is still missing.
        return REQUIRED_PERMISSIONS.any {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
    }
}
