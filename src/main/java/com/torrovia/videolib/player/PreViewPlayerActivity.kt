/*
 * Shows a full-screen preview player, but only when the "video_url" intent extra is non-empty;
 * otherwise it closes at once. Compose hosts the inflated player layout through AndroidView. Its
 * factory passes the PlayerView, the activity and a composition-bound coroutine scope to
 * PlayerState.buildPlayerModel.
 */
package com.torrovia.videolib.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import com.torrovia.video.R
import com.torrovia.videolib.RR

class PreViewPlayerActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.getStringExtra("video_url")
        // A null or empty URL ends the activity before any content is set, so no player view is
        // ever inflated.
        if (uri == null || uri.isEmpty()){
            finish()
        }else{
            setContent {
                Box(modifier = Modifier.fillMaxSize()) {
                    // The remembered scope is cancelled when this content leaves the composition,
                    // so coroutines launched in it stop with the screen.
                    val coroutine = rememberCoroutineScope()
                    // The factory runs only when the view is first created, and the non-null
                    // assertion throws if the layout has no exo_player view.
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { mContext ->
                            RR.i("创建播放器视图")
                            val inflater = LayoutInflater.from(mContext)
                            val inflaterView: View = inflater.inflate(R.layout.activity_exo_player, null)
                            val playerView = inflaterView.findViewById<PlayerView>(R.id.exo_player)!!
                            PlayerState.buildPlayerModel(this@PreViewPlayerActivity, coroutine, playerView)
                            return@AndroidView inflaterView
                        },
                        update = {

                        }
                    )
                }
            }
        }
    }
}
