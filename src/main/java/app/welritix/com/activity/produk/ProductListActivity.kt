/*
 * Shows a paged, two-column grid of products, filtered by a row of category chips, a search query
 * and a sort order picked in a separate screen. Categories load first, and building their radio
 * buttons checks the chip with id 0, whose group listener requests the first page. Every change of
 * query, category or sort resets curPage and endPage and calls initProduk. Its first-page answer
 * rebuilds the grid with a fresh endless-scroll listener, which fetches later pages through
 * initMoreProduk and appends them with populateMoreProduk. The listRequest counter and the
 * identity of that listener keep replies to superseded requests out of the list on screen.
 */
package app.welritix.com.activity.produk

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SearchView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.helper.SortProdukActivity
import app.welritix.com.activity.helper.SortProdukActivity.SORT_TYPE
import app.welritix.com.activity.produk.item.ListProdukItem
import app.welritix.com.activity.produk.item.ListProdukListener
import app.welritix.com.model.ListProdukResponse
import app.welritix.com.model.ProdukKategoriResponse
import app.welritix.com.utils.EndlessRecyclerViewScrollListener
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import kotlinx.android.synthetic.main.activity_product_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductListActivity : BaseActivity() {
    private lateinit var produkLayoutManager: GridLayoutManager
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Page index sent with each request: 0 for the first page, then whatever onLoadMore reports.
     */
    private var curPage: Int = 0
    private var idKategori: Int = 0
    /**
     * Set once a page comes back without products, and then blocks initMoreProduk until a query,
     * category or sort change resets it.
     */
    private var endPage: Boolean = false
    private var panelNotFound: View? = null
    private var sortType: SORT_TYPE = SORT_TYPE.DEFAULT
    private var searchQuery: String = ""
    private var scrollView: View? = null
    /**
     * One adapter serves every result set; new results clear it instead of replacing it.
     */
    private val produkAdapter = GroupAdapter<ViewHolder>()
    /**
     * Page size sent with every product request.
     */
    private val limit: Int = 30
    /** Counts first-page requests, so that only the answer to the latest one is shown. */
    private var listRequest = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        Utils.setToolbar(this)
        // Focus starts on product_another_focus, so the SearchView is not focused when the screen
        // opens.
        product_another_focus.requestFocus()
        initKategori()

        // Runs before the query listener is attached, so clearing the text here sends no product
        // request.
        product_search.setQuery("", false)
        product_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                curPage = 0
                endPage = false
                searchQuery = query
                initProduk()
                return true
            }

            // Each keystroke starts a new first-page request; listRequest makes sure only the
            // reply to the last one is shown.
            override fun onQueryTextChange(newText: String): Boolean {
                curPage = 0
                endPage = false
                searchQuery = newText
                initProduk()
                return true
            }
        })

        // Clearing the search through the SearchView's close button reloads the unfiltered list
        val searchCloseButtonId = product_search.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = this.product_search.findViewById<ImageView>(searchCloseButtonId)
        closeButton.setOnClickListener {
            searchQuery = ""
            product_search.setQuery("", true)
            refreshProducts()
        }

        panelNotFound = findViewById(R.id.error_not_found)
        scrollView = findViewById<View>(R.id.nestedScroll)

        // checkedId is a category id, because prosesListKategori gives each radio button its
        // category's id as its view id.
        rg_kategori.setOnCheckedChangeListener { group, checkedId ->
            this.idKategori = checkedId
            curPage = 0
            endPage = false
            initProduk()
        }

        mFirebaseAnalytics.logEvent("ProdukList", Utils.createBundle("Produk"));
    }

    /**
     * Shows progress while categories load; failure hides it here, but on success it stays until
     * the first product reply hides it. A status other than 200 shows the server message, and an
     * HTTP error goes to catchErrorRetrofit.
     */
    fun initKategori(){
        showProgress(true)
        repoApiServices.getProdukKategori().enqueue(object : Callback<ProdukKategoriResponse> {
            override fun onFailure(call: Call<ProdukKategoriResponse>, t: Throwable) {
                showProgress(false)
                showToast("Terjadi kesalahan, ${t.message}")
            }

            override fun onResponse(call: Call<ProdukKategoriResponse>, response: Response<ProdukKategoriResponse>) {
                if (response.isSuccessful) {
                    val categories = response.body()
                    if (categories?.status == 200) {
                        prosesListKategori(categories)
                    } else {
                        showToast(categories?.message)
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }
        })
    }

    /**
     * Adds one styled radio button per category to rg_kategori, using the category id as the view
     * id and its name as the label.
     */
    fun prosesListKategori(produkKategoriResponse: ProdukKategoriResponse) {
        produkKategoriResponse.data?.category?.forEach {
            val rb = RadioButton(this)
            rb.text = it?.namaKategoriProduk
            rb.id = it?.id!!

            rb.background = ContextCompat.getDrawable(this, R.drawable.radio_badge_background)
            rb.buttonDrawable = ContextCompat.getDrawable(this, android.R.color.transparent)
            rb.setTextColor(ContextCompat.getColorStateList(this, R.drawable.radio_badge_text_color))
            rb.typeface = Typeface.DEFAULT_BOLD
            // Only a category with id 0 starts checked; if none has that id, nothing is checked
            // and no products load until the user picks a chip.
            if(it.id == 0)
                rb.isChecked =true

            val params = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // Width of RadioButton
                ViewGroup.LayoutParams.WRAP_CONTENT // Height of RadioButton
            )
            // LayoutParams margins are in pixels, so this gap does not scale with screen density.
            params.rightMargin = 5
            params.weight = 1f

            rg_kategori.addView(rb, params)
        }
        // Checking the chip with id 0 above fires the group listener, which requests the first
        // products; a second request here would load every page twice.
    }

    fun initProduk() {
        // Example: typing "a" then "ab" sends requests 1 and 2; if reply 1 arrives after
        // listRequest has become 2, it is dropped and only reply 2 reaches the grid.
        val request = ++listRequest
        repoApiServices.getListProduk(idKategori.toString(), sortType.id.toString(), searchQuery, curPage.toString(), limit.toString()).enqueue(object : Callback<ListProdukResponse> {
            override fun onFailure(call: Call<ListProdukResponse>, t: Throwable) {
                showProgress(false)
                showToast("Terjadi kesalahan, ${t.message}")
            }

            override fun onResponse(call: Call<ListProdukResponse>, response: Response<ListProdukResponse>) {
                if (request != listRequest) return
                showProgress(false)
                if (response.isSuccessful) {
                    val products = response.body()
                    if (products?.status == 200) {
                        // A null or empty product list both count as no results: the not-found
                        // panel replaces the list, and no further pages are fetched.
                        if (products.data?.product.isNullOrEmpty()) {
                            endPage = true
                            showNotFound()
                        } else {
                            prosesListProduk(products)
                        }
                    } else {
                        showToast(products?.message)
                    }
                } else {
                    catchErrorRetrofit(response.code())
                }
            }
        })
    }

    /**
     * Runs only for a non-empty first page. It builds a new layout manager and scroll listener,
     * empties the shared adapter, and then adds the new products.
     */
    fun prosesListProduk(listProdukResponse: ListProdukResponse) {
        showListProduk()
        produkLayoutManager = GridLayoutManager(this, 2)
        scrollListener = object : EndlessRecyclerViewScrollListener(produkLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // The page number comes from EndlessRecyclerViewScrollListener; storing it in
                // curPage is how initMoreProduk knows which page to request.
                curPage = page
                initMoreProduk()
            }
        }

        scrollListener.resetState()
        // The adapter is cleared only when it holds items, so the first result set skips the clear
        // and notify.
        if (produkAdapter.itemCount > 0) {
            produkAdapter.clear()
            produkAdapter.notifyDataSetChanged()
        }

        rv_produk.apply {
            layoutManager = produkLayoutManager
            adapter = produkAdapter
            isNestedScrollingEnabled = false
            // The previous result set's listener goes, so its stale counter loads no more pages
            clearOnScrollListeners()
            addOnScrollListener(scrollListener)
        }

        // Each product gets a click listener that opens its detail screen through
        // gotoDetailProduk.
        listProdukResponse.data?.product?.forEach {
            val itemListener = object : ListProdukListener {
                override fun onProductClicked(product: ListProdukResponse.Data.Product) {
                    gotoDetailProduk(product)
                }
            }
            produkAdapter.add(ListProdukItem(it!!, itemListener))
        }
    }

    /**
     * Requests page curPage with the current category, sort and query, without a progress
     * indicator; nothing is sent once endPage is set.
     */
    fun initMoreProduk() {
        if (!endPage) {
            // A page asked for by a result set that has since been replaced is not added to the new one
            val requestedBy = scrollListener
            repoApiServices.getListProduk(idKategori.toString(), sortType.id.toString(), searchQuery, curPage.toString(), limit.toString()).enqueue(object : Callback<ListProdukResponse> {
                override fun onFailure(call: Call<ListProdukResponse>, t: Throwable) {
                    showToast("Terjadi kesalahan, ${t.message}")
                }

                override fun onResponse(call: Call<ListProdukResponse>, response: Response<ListProdukResponse>) {
                    // Identity check: every first-page answer installs a new scrollListener, so a
                    // mismatch means this page belongs to a replaced result set.
                    if (requestedBy !== scrollListener) return
                    if (response.isSuccessful) {
                        val products = response.body()
                        if (products?.status == 200) {
                            // Only a null list ends paging here; an empty list reaches
                            // populateMoreProduk, adds nothing and leaves endPage false.
                            if (products.data?.product != null) {
                                populateMoreProduk(products)
                            } else {
                                endPage = true
                            }
                        } else {
                            showToast(products?.message)
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                }
            })
        }
    }

    /**
     * Appends one page's products to the end of the grid, keeping the items already shown.
     */
    fun populateMoreProduk(listProdukResponse: ListProdukResponse) {
        listProdukResponse.data?.product?.forEach {
            val itemListener = object : ListProdukListener {
                override fun onProductClicked(product: ListProdukResponse.Data.Product) {
                    gotoDetailProduk(product)
                }
            }
            produkAdapter.add(ListProdukItem(it!!, itemListener))
        }
        // Asks the whole grid to rebind, not just the rows that were added.
        produkAdapter.notifyDataSetChanged()
    }

    /**
     * panelNotFound and scrollView come from findViewById and may be null; the safe calls skip a
     * missing view.
     */
    fun showNotFound() {
        panelNotFound?.visible()
        scrollView?.gone()
    }

    fun showListProduk() {
        panelNotFound?.gone()
        scrollView?.visible()
    }

    /**
     * Same reset as the other triggers: back to page 0 with paging reopened before the first page
     * is requested again.
     */
    fun refreshProducts(){
        curPage = 0
        endPage = false
        initProduk()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort_option, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.sort_action -> {
                showSortOption()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sends the current sort id under "sort_result"; the chosen id comes back in onActivityResult
     * under the same key.
     */
    private fun showSortOption() {
        val intent = Intent(this, SortProdukActivity::class.java)
        intent.putExtra("sort_result", sortType.id)
        startActivityForResult(intent, Konstanta.SORT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an intent is ignored, whatever its code.
        if (data == null)
            return

        if (requestCode == Konstanta.SORT_REQUEST && resultCode == Activity.RESULT_OK) {
            val lastSort = sortType
            // If the extra is missing, the current sort id is used, so sortType stays the same.
            sortType = SORT_TYPE.getSortCode(data.getIntExtra("sort_result", sortType.id))!!
            // The list reloads only when the sort actually changed; picking the same sort keeps
            // the loaded pages.
            if(sortType != lastSort) {
                curPage = 0
                endPage = false
                initProduk()
            }
        }
    }

}
