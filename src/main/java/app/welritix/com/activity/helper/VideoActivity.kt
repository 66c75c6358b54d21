/*
 * Plays a YouTube video whose watch URL arrives in the "urlVideo" extra. onCreate ties the player
 * view to the activity lifecycle and loads the video once the player reports ready. Entering or
 * leaving full screen also switches the screen orientation. An empty URL gets a toast instead. An
 * analytics event is logged either way, and onDestroy releases the player.
 */
package app.welritix.com.activity.helper

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.utils.Utils

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class VideoActivity : BaseActivity() {
    private var urlVideo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        urlVideo = intent.getStringExtra("urlVideo")!!
        // An empty string skips all player setup and only shows the toast.
        if (urlVideo.isNotEmpty()) {
            // Registering the view as a lifecycle observer lets the player follow the activity's
            // lifecycle events.
            lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.video_player))
            findViewById<YouTubePlayerView>(R.id.video_player).addYouTubePlayerListener(object: AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.loadVideo(urlVideo.replace("https://www.youtube.com/watch?v=", "", true), 0f)
                }
            });
            findViewById<YouTubePlayerView>(R.id.video_player).addFullScreenListener(object : YouTubePlayerFullScreenListener {
                override fun onYouTubePlayerEnterFullScreen() {
                    // Landscape is requested before the view enters full screen, and exiting
                    // restores portrait first.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    findViewById<YouTubePlayerView>(R.id.video_player).enterFullScreen()
                }

                override fun onYouTubePlayerExitFullScreen() {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    findViewById<YouTubePlayerView>(R.id.video_player).exitFullScreen()
                }
            });
        } else {
            showToast("Maaf terjadi kesalahan pada saat load video.")
        }
        // Event names take letters, digits and underscores only, so the URL stays out of it. It is
        // logged even when the URL is empty.
        mFirebaseAnalytics.logEvent("ResepVideo", Utils.createBundle("Resep"))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes straight to onBackPressed, which only finishes the activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player after super.onDestroy, looking the view up again by id.
        findViewById<YouTubePlayerView>(R.id.video_player).release()
    }
}
