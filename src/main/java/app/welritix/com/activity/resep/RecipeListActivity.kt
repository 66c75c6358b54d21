/*
 * Shows a recipe screen with a row of category radio buttons from the server, a horizontal strip
 * of highlighted recipes, and a vertical recipe list filtered by category, search text and sort
 * type, fetched 30 at a time. onCreate starts three requests: categories, highlights and the first
 * page. Each fresh load runs through initResep and prosesListResep, which replace the list.
 * Scrolling near the end runs initMoreResep and populateMoreResep, which append to it. Both
 * request paths read the shared filter fields, and every trigger resets curPage and endPage before
 * calling initResep.
 */
package app.welritix.com.activity.resep

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SearchView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.helper.SortActivity
import app.welritix.com.activity.helper.SortActivity.SORT_TYPE
import app.welritix.com.activity.helper.VideoActivity
import app.welritix.com.activity.main.item.HomeResepItem
import app.welritix.com.activity.main.item.HomeResepListener
import app.welritix.com.activity.resep.item.ListResepItem
import app.welritix.com.activity.resep.item.ListResepListener
import app.welritix.com.model.ListResepResponse
import app.welritix.com.model.ResepKategoriResponse
import app.welritix.com.utils.EndlessRecyclerViewScrollListener
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import kotlinx.android.synthetic.main.activity_recipe_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecipeListActivity : BaseActivity() {

    /**
     * Sort order sent as sortType.id on every list request; it changes only through the sort
     * screen result.
     */
    private var sortType = SORT_TYPE.DEFAULT
    /**
     * Category id sent to the server. It equals the checked radio button id, because
     * prosesListKategori gives each button its category id. Zero is the default, and it also
     * decides whether the highlight section is shown.
     */
    private var idKategori = 0
    /**
     * Search text sent with every list request; an empty string is sent when nothing has been
     * searched.
     */
    private var searchQuery = ""
    private var panelNotFound: View? = null
    private var scrollView: View? = null

    private val resepAdapter = GroupAdapter<ViewHolder>()
    private val resepHighLightAdapter = GroupAdapter<ViewHolder>()
    private lateinit var resepLayoutManager: LinearLayoutManager

    /**
     * Page number sent to the server. Fresh loads reset it to 0, and onLoadMore overwrites it with
     * the page the scroll listener asks for.
     */
    private var curPage: Int = 0
    /**
     * Set only when a load-more response carries no data or no recipe list, and it stops further
     * page requests. Each fresh-load trigger clears it.
     */
    private var endPage: Boolean = false
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /** Counts fresh loads, so that a page asked for by an earlier result set is not added to a later one. */
    private var resultSet = 0
    /**
     * Page size sent as the limit parameter on both fresh and load-more requests.
     */
    private val limit: Int = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_list)
        Utils.setToolbar(this)

        // Moves the first focus onto this view, so the search field does not start out focused.
        recipe_another_focus.requestFocus()

        resepLayoutManager = LinearLayoutManager(this)
        // One listener instance lives for the whole activity. prosesListResep resets its state and
        // re-attaches it on each fresh load.
        scrollListener = object : EndlessRecyclerViewScrollListener(resepLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                curPage = page
                initMoreResep()
            }
        }

        // All three requests run at the same time, and their callbacks can arrive in any order.
        initKategori()
        initResepHighlight()
        initResep()

        // Clears the field without submitting it, so no request runs here.
        recipe_search.setQuery("",false)
        recipe_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A search hides the highlight section whatever category is selected. It restarts
                // from page 0 with the new text while the category and sort are kept.
                hiddenHidanganPilihan()
                curPage = 0
                endPage = false
                searchQuery = query
                initResep()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return true
            }
        })

        // Looks up the platform close-button id of the SearchView by name, so a click handler can
        // be attached to that inner view.
        val searchClose = recipe_search.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val close = recipe_search.findViewById<ImageView>(searchClose)
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the field drops the text filter. refreshResep then reloads from page 0
                // and shows the highlight section again only when category 0 is selected.
                searchQuery = ""
                recipe_search.setQuery("",true)
                refreshResep()
            }
        })

        panelNotFound = findViewById(R.id.error_not_found)
        scrollView = findViewById(R.id.recipe_scroll_view)

        // Fires when the user picks a category. The checked view id is used directly as the
        // category id sent to the server.
        rg_kategori.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                idKategori = checkedId
                curPage = 0
                endPage = false
                if (idKategori != 0) {
                    hiddenHidanganPilihan()
                } else {
                    showHidanganPilihan()
                }
                initResep()
            }
        })

        mFirebaseAnalytics.logEvent("ResepList", Utils.createBundle("Resep"))
    }

    fun hiddenHidanganPilihan() {
        recipe_recommend_title.gone()
        rv_resep_highlight.gone()
        recipe_complete_title.gone()
    }

    fun showHidanganPilihan() {
        recipe_recommend_title.visible()
        rv_resep_highlight.visible()
        recipe_complete_title.visible()
    }

    /**
     * The highlight strip is loaded once, in onCreate. A failed request leaves it empty, and an
     * empty list only shows the server message.
     */
    fun initResepHighlight() {
        repoApiServices.getHighlightResep().enqueue(object : Callback<ListResepResponse> {
            override fun onFailure(call: Call<ListResepResponse>, error: Throwable) {
                showToast("Terjadi kesalahan, " + error.message)
            }

            override fun onResponse(call: Call<ListResepResponse>, response: Response<ListResepResponse>) {
                if (response.isSuccessful) {
                    val listResepResponse = response.body()
                    if (listResepResponse != null && listResepResponse.status == 200) {
                        val data = listResepResponse.data
                        val recipe = data?.recipe
                        if (recipe != null && recipe.isNotEmpty()) {
                            prosesHighlightResep(listResepResponse)
                        } else {
                            showToast(listResepResponse.message)
                        }
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }
        })
    }

    /**
     * Rebuilds the whole strip, clearing any earlier items. It sets a horizontal layout manager
     * each time and adds one HomeResepItem per recipe.
     */
    fun prosesHighlightResep(listResepResponse: ListResepResponse) {
        if (resepHighLightAdapter.itemCount > 0) {
            resepHighLightAdapter.clear()
        }

        rv_resep_highlight.layoutManager = LinearLayoutManager(rv_resep_highlight.context, RecyclerView.HORIZONTAL, false)
        rv_resep_highlight.adapter = resepHighLightAdapter
        // Turns off nested scrolling, so this inner list does not take part in the outer scroll
        // view's scrolling.
        rv_resep_highlight.isNestedScrollingEnabled = false

        listResepResponse.data?.let {
            it.recipe?.forEach { rr ->
                val listener = object : HomeResepListener {
                    override fun onResepClicked(resep: ListResepResponse.Data.Recipe) {
                        gotoDetailResep(resep)
                    }

                    override fun onVideoClicked(url: String) {
                        val i = Intent(this@RecipeListActivity, VideoActivity::class.java)
                        i.putExtra("urlVideo", url)
                        startActivity(i)
                    }
                }
                // A null element in the recipe list throws here.
                resepHighLightAdapter.add(HomeResepItem(rr!!, listener))
            }
        }

        resepHighLightAdapter.notifyDataSetChanged()
    }

    /**
     * Fresh load that uses the current filter fields and curPage. Callers set curPage to 0 first.
     * A non-empty result replaces the list, an empty or missing one shows the not-found panel, and
     * a non-200 status shows the server message.
     */
    fun initResep() {
        repoApiServices.getListResep(idKategori.toString(), sortType.id.toString(), searchQuery, limit.toString(), curPage.toString()).enqueue(object : Callback<ListResepResponse> {
            override fun onFailure(call: Call<ListResepResponse>, error: Throwable) {
                showToast("Terjadi kesalahan, " + error.message)
                showProgress(false)
            }

            override fun onResponse(call: Call<ListResepResponse>, response: Response<ListResepResponse>) {
                // Hides the progress shown by initKategori; success and network failure both hide
                // it.
                showProgress(false)
                if (response.isSuccessful) {
                    val listResepResponse = response.body()
                    if (listResepResponse != null && listResepResponse.status == 200) {
                        val data = listResepResponse.data
                        val recipe = data?.recipe
                        if (recipe != null && recipe.isNotEmpty()) {
                            prosesListResep(listResepResponse)
                        } else {
                            showNotFound()
                        }
                    } else {
                        showToast(listResepResponse?.message)
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }
        })
    }

    /**
     * Appends the page in curPage, unless endPage is set. No progress indicator is shown for these
     * requests.
     */
    fun initMoreResep() {
        if (!endPage) {
            // Captures the current result-set count. A reply that arrives after a newer fresh list
            // has been shown is dropped. Example: a request made when resultSet is 2 is ignored
            // once a new search result has raised it to 3.
            val requestedFor = resultSet
            repoApiServices.getListResep(idKategori.toString(), sortType.id.toString(), searchQuery, limit.toString(), curPage.toString()).enqueue(object : Callback<ListResepResponse> {
                override fun onFailure(call: Call<ListResepResponse>, error: Throwable) {
                    showToast("Terjadi kesalahan, " + error.message)
                }

                override fun onResponse(call: Call<ListResepResponse>, response: Response<ListResepResponse>) {
                    if (requestedFor != resultSet) return
                    if (response.isSuccessful) {
                        val listResepResponse = response.body()
                        if (listResepResponse != null && listResepResponse.status == 200) {
                            val data = listResepResponse.data
                            // Only missing data or a missing list ends paging. A present but empty
                            // list goes to populateMoreResep, adds nothing and leaves endPage
                            // false.
                            if (data != null && data.recipe != null) {
                                populateMoreResep(listResepResponse)
                            } else {
                                endPage = true
                            }
                        } else {
                            showToast(listResepResponse?.message)
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }
            })
        }
    }

    /**
     * Called only with a non-empty result. It makes the list visible, clears the scroll listener's
     * paging state and bumps resultSet before swapping in the new items.
     */
    fun prosesListResep(listResepResponse: ListResepResponse) {
        showListResep()
        scrollListener.resetState()
        resultSet++

        if (resepAdapter.itemCount > 0) {
            resepAdapter.clear()
            resepAdapter.notifyDataSetChanged()
        }

        // The adapter and layout manager are set again on each fresh load. The same instances are
        // reused.
        rv_resep.layoutManager = resepLayoutManager
        rv_resep.adapter = resepAdapter
        rv_resep.isNestedScrollingEnabled = false
        // Avoid registering the same listener again on every reload
        rv_resep.removeOnScrollListener(scrollListener)
        rv_resep.addOnScrollListener(scrollListener)

        // One ListResepItem is added per recipe. Each has its own listener that opens the detail
        // screen or plays the video URL.
        listResepResponse.data?.let {
            it.recipe?.forEach { rr ->
                val listener = object : ListResepListener {
                    override fun onResepClicked(resep: ListResepResponse.Data.Recipe) {
                        gotoDetailResep(resep)
                    }

                    override fun onVideoClicked(url: String) {
                        val i = Intent(this@RecipeListActivity, VideoActivity::class.java)
                        i.putExtra("urlVideo", url)
                        startActivity(i)
                    }
                }
                // A null element in the recipe list throws here.
                resepAdapter.add(ListResepItem(rr!!, listener))
            }
        }
    }

    /**
     * Adds a page's recipes after the existing ones and never clears. The adapter is then told
     * that all of its data changed.
     */
    fun populateMoreResep(listResepResponse: ListResepResponse) {
        listResepResponse.data?.let {
            it.recipe?.forEach { rr ->
                val listener = object : ListResepListener {
                    override fun onResepClicked(resep: ListResepResponse.Data.Recipe) {
                        gotoDetailResep(resep)
                    }

                    override fun onVideoClicked(url: String) {
                        val i = Intent(this@RecipeListActivity, VideoActivity::class.java)
                        i.putExtra("urlVideo", url)
                        startActivity(i)
                    }
                }
                resepAdapter.add(ListResepItem(rr!!, listener))
            }
        }
        resepAdapter.notifyDataSetChanged()
    }

    /**
     * Shows progress, which only the first list request hides. The categories arrive
     * asynchronously, so the radio group stays empty until this request succeeds.
     */
    fun initKategori() {
        showProgress(true)
        repoApiServices.getResepKategori().enqueue(object : Callback<ResepKategoriResponse> {
            override fun onFailure(call: Call<ResepKategoriResponse>, error: Throwable) {
                showToast("Terjadi kesalahan, " + error.message)
            }

            override fun onResponse(call: Call<ResepKategoriResponse>, response: Response<ResepKategoriResponse>) {

                if (response.isSuccessful) {
                    val resepKategoriResponse = response.body()
                    if (resepKategoriResponse != null && resepKategoriResponse.status == 200) {
                        prosesListKategori(resepKategoriResponse)
                    } else {
                        showToast(resepKategoriResponse?.message)
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }
        })
    }

    /**
     * Builds one styled radio button per category, with the server category id as its view id. A
     * null category or null id throws at the id assignment.
     */
    fun prosesListKategori(resepKategoriResponse: ResepKategoriResponse) {
        resepKategoriResponse.data?.let {
            it.category?.forEach { rk ->
                val rb = RadioButton(this)
                rb.text = rk?.namaKategoriResep
                rb.id = rk?.id!!
                rb.background = ContextCompat.getDrawable(this, R.drawable.radio_badge_background)
                rb.setButtonDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))
                rb.setTextColor(ContextCompat.getColorStateList(this, R.drawable.radio_badge_text_color))
                rb.setTypeface(Typeface.DEFAULT_BOLD)

                // Category 0 starts out checked, which matches the default value of idKategori.
                if (rk.id == 0) {
                    rb.isChecked = true
                }

                val layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                // The margin is a raw pixel value, not converted from dp.
                layoutParams.rightMargin = 5
                layoutParams.weight = 1f
                rg_kategori.addView(rb, layoutParams)
            }
        }
    }

    /**
     * Hides the whole scroll view, including the highlight strip, and shows only the not-found
     * panel.
     */
    fun showNotFound() {
        panelNotFound?.visible()
        scrollView?.gone()
    }

    fun showListResep() {
        panelNotFound?.gone()
        scrollView?.visible()
    }

    /**
     * Restarts the list from page 0 with the current filters. The highlight section is shown only
     * for category 0.
     */
    fun refreshResep() {
        curPage = 0
        endPage = false
        if (idKategori != 0) {
            hiddenHidanganPilihan()
        } else {
            showHidanganPilihan()
        }

        initResep()
    }


    /* -------- Sorting Menu ----- */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort_option, menu)
        return true
    }

    /**
     * Only the sort action is handled here. Every other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sort_action -> {
                showSortOption()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showSortOption() {
        val i = Intent(this@RecipeListActivity, SortActivity::class.java)
        // Sends the current sort id, so the sort screen can start with it selected. It comes back
        // under the same extra key.
        i.putExtra("sort_result", sortType.id)
        // SORT_REQUEST is the request code checked in onActivityResult.
        startActivityForResult(i, Konstanta.SORT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result with no intent, such as a cancel with no data, changes nothing.
        if (data == null) return

        if (requestCode == Konstanta.SORT_REQUEST && resultCode == Activity.RESULT_OK) {
            val oldSortType = sortType
            // Falls back to the current sort id if the extra is missing, which leads to the
            // no-change branch below.
            val result = data.getIntExtra("sort_result", sortType.id)
            // getSortCode returns a nullable value, and a null result throws here.
            sortType = SORT_TYPE.getSortCode(result)!!

            // Reloads only when the sort order really changed. It hides the highlight section even
            // when category 0 is selected.
            if (sortType != oldSortType) {
                hiddenHidanganPilihan()
                curPage = 0
                endPage = false
                initResep()
            }
        }
    }

}
