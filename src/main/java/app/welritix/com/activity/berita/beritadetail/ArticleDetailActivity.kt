/*
 * Shows one news article whose id arrives in the launching intent. onCreate hides the root layout
 * and starts an asynchronous request. A successful response with status 200 goes to prosesBerita,
 * which fills the title, image, optional YouTube video, highlight and HTML body, then builds the
 * related-article list and only then reveals the root layout. Any other body status ends in a
 * toast, an HTTP error code goes to catchErrorRetrofit, and a network failure ends in a toast; on
 * all three paths the layout stays hidden.
 */
package app.welritix.com.activity.berita.beritadetail

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.berita.beritadetail.item.BeritaSejenisItem
import app.welritix.com.activity.berita.beritadetail.item.BeritaSejenisItemListener
import app.welritix.com.model.BeritaDetailResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.hide
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleDetailActivity : BaseActivity() {

    /**
     * Set once in onCreate from the "idBerita" extra before initDetailBerita reads it.
     */
    private var idBerita: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        Utils.setToolbar(this)
        val layout = findViewById<LinearLayout>(R.id.root)
        // Stays hidden until prosesBerita has filled the views, so half-loaded content is not
        // shown.
        layout.hide()
        // The !! throws if the activity is started without this extra.
        idBerita = intent.getStringExtra("idBerita")!!
        initDetailBerita()
    }

    fun initDetailBerita() {
        // Both callbacks turn the indicator off, so every outcome of the request clears it.
        showProgress(true)
        repoApiServices.getDetailBerita(idBerita).enqueue(object : Callback<BeritaDetailResponse>{
            override fun onResponse(
                call: Call<BeritaDetailResponse>,
                response: Response<BeritaDetailResponse>
            ) {
                showProgress(false)
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful HTTP reply can still carry another status in its body; only 200
                    // fills the screen, otherwise the body message, possibly null, is shown.
                    if (body?.status == 200)
                        prosesBerita(body)
                    else
                        showToast(body?.message)
                }
                else {
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<BeritaDetailResponse>, error: Throwable) {
                showProgress(false)
                showToast("Terjadi kesalahan, " + error.message)
            }
        })
    }

    fun prosesBerita(beritaDetailResponse: BeritaDetailResponse) {
        // Title and image accept a null article through safe calls, but the video step
        // dereferences it with !!, so a missing article throws there.
        val article = beritaDetailResponse.data?.article
        val title = findViewById<TextView>(R.id.tv_berita_detail_title)
        title.text = article?.judul

        val gambar = findViewById<ImageView>(R.id.article_img_main)
        Picasso.get()
                .load(article?.urlGambar)
                .into(gambar)

        // Video
        val urlVideo = article!!.urlVideo
        // A null urlVideo leaves the player in its layout default state; an empty one hides it
        // with gone.
        if (urlVideo != null) {
            if (urlVideo.isNotEmpty()) {
                findViewById<YouTubePlayerView>(R.id.article_detail_youtube_video).visible()
                // Observing the lifecycle lets the player follow the activity's pause and destroy
                // events.
                lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.article_detail_youtube_video))
                findViewById<YouTubePlayerView>(R.id.article_detail_youtube_video)
                        .addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                            override fun onReady(youTubePlayer: YouTubePlayer) {
                                youTubePlayer.loadVideo(urlVideo.replace("https://www.youtube.com/watch?v=", "", true), 0f)
                            }
                        })
            } else {
                findViewById<YouTubePlayerView>(R.id.article_detail_youtube_video).gone()
            }
        }

        val tvhigh = findViewById<TextView>(R.id.tv_berita_detail_highlight)
        tvhigh.text = article.teksHighlight

        val wv = findViewById<WebView>(R.id.wv_berita_detail_konten)
        // File and content access stay off while JavaScript and DOM storage are on for the article
        // markup.
        wv.settings.allowFileAccessFromFileURLs = false
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        wv.settings.allowUniversalAccessFromFileURLs = false
        wv.settings.allowFileAccess = false
        wv.settings.allowContentAccess = false
        // The prepended style fits inline images to the view width, and every "http:" in the body
        // becomes "https:"; a null teksKonten appends the text "null".
        wv.loadDataWithBaseURL(
                null,
                "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + article.teksKonten?.replace("http:", "https:"),
                "text/html",
                "utf-8",
                null
        )

        prosesBeritaSejenis(article)
        val layout = findViewById<LinearLayout>(R.id.root)
        layout.visible()
        // The event name joins "Berita" with the title, so a title "Banjir" gives "BeritaBanjir".
        mFirebaseAnalytics.logEvent(
                "Berita${article.judul}",
                Utils.createBundle("Berita")
        )
    }

    fun prosesBeritaSejenis(
            beritaDetailResponse: BeritaDetailResponse.Data.Article
    ) {
        // A new adapter is created on every call, replacing any earlier list.
        val beritaAdapter = GroupAdapter<GroupieViewHolder>()
        findViewById<RecyclerView>(R.id.rv_berita).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = beritaAdapter
            isNestedScrollingEnabled = false
        }

        // A null list adds no items; a null element throws through the !!. Tapping an item opens
        // that article through gotoDetailBerita.
        beritaDetailResponse.artikelLainnya
                ?.forEach { lainnya ->
                    beritaAdapter.add(BeritaSejenisItem(
                            lainnya!!, object : BeritaSejenisItemListener {
                        override fun onBeritaClicked(
                                berita: BeritaDetailResponse.Data.Article.ArtikelLainnya
                        ) {
                            gotoDetailBerita(berita)
                        }
                    }
                ))
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player view on every destroy.
        findViewById<YouTubePlayerView>(R.id.article_detail_youtube_video).release()
    }

}
