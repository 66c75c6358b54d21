/*
 * Shows a two-column grid of articles fetched page by page from repoApiServices.getListBerita,
 * sending page size, sort id, search text and page number. A fresh load through initBerita fills
 * the list in one of two ways, chosen by isFirst: either the first article goes into a separate
 * featured card and the rest into the grid, or every article goes into the grid. Scrolling near
 * the end calls initMoreBerita, which appends the next page. Search submit, the search close
 * button and a changed sort from SortActivity each reset curPage and endPage before starting a
 * fresh load, and resultSet ties each appended page to the fresh load it belongs to.
 */
package app.welritix.com.activity.berita

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.berita.item.ListBeritaItem
import app.welritix.com.activity.berita.item.ListBeritaListener
import app.welritix.com.activity.helper.SortActivity
import app.welritix.com.activity.helper.SortActivity.SORT_TYPE
import app.welritix.com.model.ListBeritaResponse
import app.welritix.com.model.ListBeritaResponse.Data.Article
import app.welritix.com.utils.EndlessRecyclerViewScrollListener
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleListActivity : BaseActivity() {
    private var panelNotFound : View? = null
    private var scrollView : View? = null


    /**
     * Sent to the server as its id; only a result from SortActivity changes it.
     */
    private var sortType = SORT_TYPE.DEFAULT
    private var searchQuery = ""

    /**
     * Page number sent with each request; fresh loads reset it to 0 first, and the scroll listener
     * overwrites it with the page it wants.
     */
    private var curPage = 0
    /**
     * While true, initMoreBerita sends nothing; every path that starts a fresh load sets it back
     * to false.
     */
    private var endPage = false

    private var beritaAdapter = GroupAdapter<ViewHolder>()
    private lateinit var beritaLayoutManager : GridLayoutManager
    /**
     * Page size, sent as a string with every request.
     */
    private val limit = 30
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /** Counts fresh loads, so that a page asked for by an earlier result set is not added to a later one. */
    private var resultSet = 0

    /**
     * True means the next fresh load shows the featured card; it starts true, refreshBerita sets
     * it true, and search submit and sort change set it false.
     */
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_list)
        Utils.setToolbar(this)
        // Moves focus to another view so the SearchView does not start focused.
        findViewById<LinearLayout>(R.id.article_another_focus).requestFocus()

        //Load dan Create Adapter
        // Retain an instance so that you can call `resetState()` for fresh searches
        beritaLayoutManager = GridLayoutManager(this, 2)

        // Kept in a field so fresh loads can call resetState on the same instance the RecyclerView
        // uses.
        scrollListener = object:
            EndlessRecyclerViewScrollListener(beritaLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // curPage must be set before initMoreBerita, because that method reads it to build
                // the request.
                curPage = page
                initMoreBerita()
            }
        }

        initBerita()

        findViewById<SearchView>(R.id.article_search).setQuery("", false)
        findViewById<SearchView>(R.id.article_search)
            .setOnQueryTextListener(object: SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // A submitted search restarts paging and shows all results in the grid, since
                    // isFirst becomes false.
                    curPage = 0
                    endPage = false
                    isFirst = false
                    searchQuery = query
                    initBerita()
                    return true
                }

                // Typing alone loads nothing; only a submit starts a request.
                override fun onQueryTextChange(newText: String): Boolean {
                    return true
                }
            })

        // Finds the SearchView's own close button by its framework resource name so its click
        // handler can be replaced.
        val mSearchCloseIconId : Int = findViewById<SearchView>(R.id.article_search).context.resources.getIdentifier("android:id/search_close_btn",null, null)
        val closeButton = findViewById<SearchView>(R.id.article_search)
            .findViewById<View>(mSearchCloseIconId) as ImageView
        // Set on click listener
        closeButton.setOnClickListener {
            // The query is cleared before refreshBerita so the fresh load asks for the unfiltered
            // list, and the featured card comes back because refreshBerita sets isFirst to true.
            searchQuery = ""
            findViewById<SearchView>(R.id.article_search).setQuery("", true)
            refreshBerita()
            mFirebaseAnalytics.logEvent(
                "click_action",
                Utils.createActionBundle("CloseSearchButton")
            )
        }

        // These are assigned after initBerita has been started, and showNotFound and
        // showListBerita use safe calls, so they skip any view that is still null.
        panelNotFound = findViewById(R.id.error_not_found)
        scrollView = findViewById(R.id.article_scroll_view)

        mFirebaseAnalytics.logEvent("BeritaList",
            Utils.createBundle("Berita"))
    }

    fun hiddenFirstBerita() {
        gone(findViewById<LinearLayout>(R.id.berita_first))
    }

    fun showFirstBerita() {
        visible(findViewById<LinearLayout>(R.id.berita_first))
    }

    fun initBerita() {
        // Only fresh loads toggle the progress indicator; appended pages load without it.
        showProgress(true)

        repoApiServices.getListBerita(
            limit.toString(),
            sortType.id.toString(),
            searchQuery,
            curPage.toString()
        )
            .enqueue(object : Callback<ListBeritaResponse> {
                override fun onResponse(
                    call: Call<ListBeritaResponse>,
                    response: Response<ListBeritaResponse>
                ) {
                    showProgress(false)

                    if (response.isSuccessful) {
                        val listBeritaResponse = response.body()

                        // The body carries its own status code, checked separately from the HTTP
                        // success above.
                        if (listBeritaResponse?.status == 200) {

                            // A null or empty list shows the not-found panel and sets endPage, so
                            // scrolling asks for no further pages.
                            if (listBeritaResponse.data?.article.isNullOrEmpty()) {
                                //News Not Found
                                endPage = true
                                showNotFound()
                            } else {

                                // When isFirst is true, article 0 goes to the featured card;
                                // otherwise every article goes into the grid.
                                if (isFirst) {
                                    prosesListWithFirstBerita(listBeritaResponse)
                                } else {
                                    prosesListBerita(listBeritaResponse)
                                }

                            }


                        } else {
                            showToast(listBeritaResponse?.message)
                        }

                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<ListBeritaResponse>, error: Throwable) {
                    showProgress(false)
                    showToast("Terjadi kesalahan, ${error.message}")
                }

            })
    }

    fun initMoreBerita() {
        if (!endPage) {
            // Captures which fresh load this page belongs to, to be compared when the reply
            // arrives.
            val requestedFor = resultSet
            repoApiServices.getListBerita(
                    limit.toString(),
                    sortType.id.toString(),
                    searchQuery,
                    curPage.toString()
                )
                .enqueue(object : Callback<ListBeritaResponse> {
                    override fun onResponse(
                        call: Call<ListBeritaResponse>,
                        response: Response<ListBeritaResponse>
                    ) {
                        // Example: resultSet is 1 when page 2 is requested; a search reply then
                        // raises it to 2, so the late page-2 reply sees 1 != 2 and is dropped
                        // instead of being mixed into the new results.
                        if (requestedFor != resultSet) return
                        if (response.isSuccessful) {
                            val listBeritaResponse = response.body()

                            if (listBeritaResponse?.status == 200) {

                                // Only a null list ends paging here; an empty list goes to
                                // populateMoreBerita and appends nothing.
                                if (listBeritaResponse.data?.article == null) {
                                    //Berita Not Found
                                    endPage = true
                                } else {
                                    populateMoreBerita(listBeritaResponse)
                                }


                            } else {
                                showToast(listBeritaResponse?.message)
                            }

                        } else {
                            catchErrorRetrofit(response.code())
                        }
                    }

                    override fun onFailure(call: Call<ListBeritaResponse>, error: Throwable) {
                        // A failure changes neither curPage nor endPage.
                        showToast("Terjadi kesalahan, ${error.message}")
                    }

                })
        }
    }

    fun populateMoreBerita(listBeritaResponse: ListBeritaResponse) {
        // Each article must be non-null, because the !! throws on a null element.
        listBeritaResponse.data?.article?.map {
            beritaAdapter.add(
                ListBeritaItem(
                    it!!,
                    object : ListBeritaListener {
                        override fun onBeritaClicked(berita: Article) {
                            gotoDetailBerita(berita)
                        }
                    }
                )
            )
        }

        beritaAdapter.notifyDataSetChanged()
    }

    fun prosesListWithFirstBerita(listBeritaResponse: ListBeritaResponse) {
        showListBerita()
        prosesFirstBerita(
            listBeritaResponse
        )

        // Clear previous results when search text changes
        scrollListener.resetState()
        resultSet++

        if (beritaAdapter.itemCount > 0) {
            beritaAdapter.clear()
            beritaAdapter.notifyDataSetChanged()
        }

        findViewById<RecyclerView>(R.id.rv_berita).apply {
            layoutManager = beritaLayoutManager
            adapter = beritaAdapter
            isNestedScrollingEnabled = false

            addOnScrollListener(scrollListener)
        }

        // Index 0 is already in the featured card, so a page of 30 articles gives 1 featured card
        // and 29 grid items.
        listBeritaResponse.data?.article?.forEachIndexed { index, article ->

            if (index != 0) {
                beritaAdapter.add(
                    ListBeritaItem(
                        article!!,
                        object : ListBeritaListener {
                            override fun onBeritaClicked(berita: Article) {
                                gotoDetailBerita(berita)
                            }
                        }
                    )
                )

            }
        }
        beritaAdapter.notifyDataSetChanged()
    }

    fun prosesListBerita(
        listBeritaResponse: ListBeritaResponse
    ) {
        // Hides the featured card so that article 0 is not shown twice, because here it also goes
        // into the grid.
        hiddenFirstBerita()
        showListBerita()
        scrollListener.resetState()
        resultSet++

        if (beritaAdapter.itemCount > 0) {
            beritaAdapter.clear()
            beritaAdapter.notifyDataSetChanged()
        }

        findViewById<RecyclerView>(R.id.rv_berita).apply {
            layoutManager = beritaLayoutManager
            adapter = beritaAdapter
            isNestedScrollingEnabled = false

            addOnScrollListener(scrollListener)
        }

        listBeritaResponse.data?.article?.forEach { article ->

                beritaAdapter.add(
                    ListBeritaItem(
                        article!!,
                        object : ListBeritaListener {
                            override fun onBeritaClicked(berita: Article) {
                                gotoDetailBerita(berita)
                            }
                        }
                    )
                )
        }
        beritaAdapter.notifyDataSetChanged()
    }

    fun prosesFirstBerita(listBeritaResponse: ListBeritaResponse) {
        showFirstBerita()

        // Throws if the list is null; callers only get here after checking that the list is
        // non-empty.
        val berita = listBeritaResponse.data?.article ?: throw NullPointerException()
        if (berita.isNotEmpty()) {
            //Load First
            berita[0]?.urlGambar?.let {
                if (it.isNotEmpty()) {
                    Picasso.get()
                        .load(it)
                        .error(R.drawable.ico_toko)
                        .into(findViewById<ImageView>(R.id.img_berita_list_first))
                } else {
                    Picasso.get()
                        .load(R.drawable.no_image)
                        .into(findViewById<ImageView>(R.id.img_berita_list_first))
                }
            }

            // The video marker is shown only for a non-empty video URL; a null URL leaves its
            // visibility as it was.
            berita[0]?.urlVideo?.let {
                if (it.isNotEmpty()) {
                    visible(findViewById<ImageView>(R.id.img_video))
                } else {
                    gone(findViewById<ImageView>(R.id.img_video))
                }
            }

            findViewById<TextView>(R.id.tv_berita_list_first_judul).text = berita[0]?.judul

            //Listener
            findViewById<CardView>(R.id.card_first).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    mFirebaseAnalytics.logEvent(
                        "click_action",Utils.createActionBundle("BeritaPertama"))
                    gotoDetailBerita(berita[0]!!)
                }
            })
        }
    }

    fun showNotFound() {
        panelNotFound?.let { visible(it) }
        scrollView?.let { gone(it) }
    }

    fun showListBerita() {
        panelNotFound?.let { gone(it) }
        scrollView?.let { visible(it) }
    }

    /**
     * Used by the close button: resets paging and restores the featured-card layout before a fresh
     * load.
     */
    fun refreshBerita() {
        curPage = 0
        endPage = false
        isFirst = true
        initBerita()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort_option, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.sort_action -> {
                showSortOption()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showSortOption() {
        val intent = Intent(this, SortActivity::class.java)
        // Sends the current sort id under the same key that onActivityResult reads back.
        intent.putExtra("sort_result", sortType.id)
        startActivityForResult(intent, Konstanta.SORT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A null Intent skips handling, even when the result is RESULT_OK.
        data?.let {
            if (requestCode == Konstanta.SORT_REQUEST) {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    //Sort Result
                    val prevSort = sortType
                    // The current id is the fallback, so a missing extra counts as no change and
                    // causes no reload.
                    val sort = it.getIntExtra("sort_result", sortType.id)
                    // An id that getSortCode does not map throws NullPointerException.
                    sortType = SORT_TYPE.getSortCode(sort) ?: throw NullPointerException()
                    if (sortType != prevSort) {
                        curPage = 0
                        endPage = false
                        // After a sort change, results fill the grid with no featured card, the
                        // same as a search.
                        isFirst = false
                        initBerita()
                    }
                }
            }
        }
    }
}
