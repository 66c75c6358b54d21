/*
 * Shows a paged list of reward entries from repoApiServices.getListHadiah, with a tier and points
 * header for logged-in users. onCreate builds the layout manager and an endless-scroll listener,
 * then initAllHadiah loads the first page. prosesAllHadiah replaces the adapter contents and
 * attaches the RecyclerView. Later scrolls go through onLoadMore, which sets curPage and calls
 * initMoreReward; populateMoreReward then appends each batch, until a response without a reward
 * list sets endPage. A new sort order chosen in SortRewardActivity resets curPage and endPage and
 * reloads from page 0. Every request reads the shared curPage, limit and sortType fields.
 */
package app.welritix.com.activity.rewardall

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.helper.SortRewardActivity
import app.welritix.com.activity.helper.SortRewardActivity.SORT_TYPE
import app.welritix.com.activity.reward.item.ListHadiahItemAll
import app.welritix.com.activity.reward.item.ListHadiahListener
import app.welritix.com.model.HadiahListResponse
import app.welritix.com.utils.EndlessRecyclerViewScrollListener
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.chibatching.kotpref.livedata.asLiveData
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RewardAllListActivity : BaseActivity() {

    /**
     * One adapter instance lives for the whole activity; full reloads clear it, and load-more
     * calls append to it.
     */
    private val rewardAllAdapter = GroupAdapter<ViewHolder>()
    private lateinit var rewardAllLayoutManager: LinearLayoutManager
    private var scrollView : View ?= null
    private var panelNotFound : View ?= null
    private lateinit var scrollListener : EndlessRecyclerViewScrollListener
    /**
     * Page index sent to the API as a string; it starts at 0 and is overwritten by the page number
     * that onLoadMore passes in.
     */
    private var curPage : Int = 0
    /**
     * Page size sent with every request, so each call asks for at most 30 entries.
     */
    private val limit: Int = 30
    /**
     * Set only when a load-more response has a null reward list; while true, initMoreReward sends
     * nothing, and only a sort change clears it.
     */
    private var endPage: Boolean = false
    /**
     * Sort id sent with every request and handed to SortRewardActivity; it changes only in
     * onActivityResult.
     */
    private var sortType: SORT_TYPE = SORT_TYPE.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_semua_list)
        title = "Semua Hadiah"
        Utils.setToolbar(this)
        rewardAllLayoutManager = LinearLayoutManager(this)
        scrollView = findViewById(R.id.reward_semua_scroll_view)
        // The listener is bound to the same layout manager that prosesAllHadiah later gives the
        // RecyclerView, so it is attached only after a first successful load.
        scrollListener = object : EndlessRecyclerViewScrollListener(rewardAllLayoutManager){
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                curPage = page
                initMoreReward()
            }
        }
        // First load uses curPage 0 and the default sort.
        initAllHadiah()
    }

    fun initMoreReward(){
        // Once endPage is set, further scroll events are ignored and no request is made.
        if (!endPage) {
            repoApiServices.getListHadiah(
                limit.toString(),
                curPage.toString(),
                sortType.id.toString()
            ).enqueue(object : Callback<HadiahListResponse> {
                override fun onResponse(
                    call: Call<HadiahListResponse>,
                    response: Response<HadiahListResponse>
                ) {
                    if (response.isSuccessful) {
                        val apiResponse = response.body()
                        // The body carries its own status code apart from HTTP success; any value
                        // other than 200 shows the body's message instead of adding rows.
                        if (apiResponse?.status != 200) {
                            showToast(apiResponse?.message)
                        } else {
                            // A missing reward list is the only signal that ends paging; an empty
                            // but non-null list still goes through populateMoreReward and adds
                            // nothing.
                            if (apiResponse.data?.reward == null)
                                endPage = true
                            else
                                populateMoreReward(apiResponse)

                        }
                    } else {
                        // HTTP-level errors, such as 404 or 500, are passed by code to the shared
                        // handler in BaseActivity.
                        catchErrorRetrofit(response.code())
                    }
                }

                override fun onFailure(call: Call<HadiahListResponse>, t: Throwable) {
                    // Network or parsing failures only show a toast, and endPage stays unchanged.
                    showToast("Terjadi kesalahan, ${t.message}")
                }
            })
        }
    }

    fun populateMoreReward(listHadiahResponse: HadiahListResponse){
        // Appends after the existing rows, never replacing them, so the earlier pages stay in
        // place.
        listHadiahResponse.data?.let {data->
            data.reward?.forEach {reward ->
                rewardAllAdapter.add(
                    ListHadiahItemAll(
                        reward!!,
                        object : ListHadiahListener{
                            override fun onHadiahClicked(reward: HadiahListResponse.Data.Reward) {
                                // Every row gets its own listener that opens the detail screen for
                                // the tapped entry.
                                gotoDetailHadiah(reward)
                            }

                        }
                    )
                )
            }
        }
        // Refreshes the whole list after the batch is appended.
        rewardAllAdapter.notifyDataSetChanged()
    }

    fun initAllHadiah(){
        // The spinner is hidden in onResponse, after the body has been handled, and in onFailure.
        showProgress(true)
        repoApiServices.getListHadiah(
            limit.toString(),
            curPage.toString(),
            sortType.id.toString()
        ).enqueue(object : Callback<HadiahListResponse>{
            override fun onResponse(
                call: Call<HadiahListResponse>,
                response: Response<HadiahListResponse>
            ) {
                if (response.isSuccessful){
                    val apiResponse = response.body()
                    if (apiResponse?.status != 200){
                        if (apiResponse != null) {
                            // Shows the body's message only when both the body and its message are
                            // non-null; otherwise the failure stays silent.
                            apiResponse.message?.let { showToast(it) }
                        }
                    }else{
                        // Only a body with status 200 replaces the list; on any failure the
                        // current rows stay as they are.
                        prosesAllHadiah(apiResponse)
                    }
                }else{
                    catchErrorRetrofit(response.code())
                }
                // Runs after any of the three branches above, so the spinner closes whatever the
                // outcome.
                showProgress(false)
            }

            override fun onFailure(call: Call<HadiahListResponse>, t: Throwable) {
                showToast("Terjadi kesalahan, ${t.localizedMessage}")
                showProgress(false)
            }
        })
    }

    /**
     * Handles a full load, replacing everything shown with the first page for the current sort
     * order.
     */
    fun prosesAllHadiah(listHadiahResponse: HadiahListResponse){
        // Called before the list is cleared, because a new first page is about to replace the
        // content.
        scrollListener.resetState()
        if (rewardAllAdapter.itemCount > 0){
            // Clearing is skipped when the adapter is already empty, as on the first load.
            rewardAllAdapter.clear()
            rewardAllAdapter.notifyDataSetChanged()
        }
        // The RecyclerView gets its layout manager, adapter and scroll listener here, on each full
        // load, not in onCreate.
        findViewById<RecyclerView>(R.id.rv_reward_semua).run {
            layoutManager = rewardAllLayoutManager
            adapter = rewardAllAdapter
            isNestedScrollingEnabled = false
            addOnScrollListener(scrollListener)
        }
        // Adds the first page's entries in response order.
        listHadiahResponse.data?.let {data ->
            data.reward?.forEach {
                rewardAllAdapter.add(
                    ListHadiahItemAll(
                        it!!,
                        object : ListHadiahListener{
                            override fun onHadiahClicked(reward: HadiahListResponse.Data.Reward) {
                                gotoDetailHadiah(reward)
                            }
                        }
                    )
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Watches the logged-in flag: true shows the header and fills it through initHeader, false
        // hides it.
        userData.asLiveData(userData::loggedIn)
            .observe(this, Observer {isLogin : Boolean ->
                if(isLogin){
                    findViewById<LinearLayout>(R.id.reward_panel_header).run {
                        visible(this)
                    }
                    initHeader()
                }else{
                    findViewById<LinearLayout>(R.id.reward_panel_header).run {
                        gone(this)
                    }
                }
            })
    }

    private fun initHeader() {
        // Checks the stored flag again, so initHeader adds no observers when the user is logged
        // out.
        if (userData.loggedIn){
            // Each tier change updates the label text and then recolours the header through
            // prosesCardPoint.
            userData.asLiveData(userData::tier).observe(this, Observer {
                findViewById<TextView>(R.id.point_tier_name_all).run {
                    text = it
                }
                prosesCardPoint(it)
            })

            userData.asLiveData(userData::poin).observe(this, Observer {
                findViewById<TextView>(R.id.reward_point_all).run {
                    // Points are shown with a suffix; for example, a value of 1500 becomes "1500
                    // poin".
                    text = "$it poin"
                }
            })
        }else{
            return
        }
    }

    /**
     * Sets the header's colours for the tier value passed in.
     */
    private fun prosesCardPoint(tier: String?) {
        // Matches exact tier strings; null or any other value leaves the header colours as they
        // were.
        when(tier) {
            "Reguler" -> {
                // "Reguler" keeps a white header tint (#FFFFFF) with dark text (#01266D); the
                // other three tiers below use a coloured tint with white text.
                findViewById<LinearLayout>(R.id.reward_panel_header).run {
                    ViewCompat.setBackgroundTintList(
                        this,
                        ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    )
                }
                findViewById<TextView>(R.id.reward_panel_header_text_tier_all).run {
                    setTextColor(Color.parseColor("#01266D"))
                }
                findViewById<TextView>(R.id.point_tier_name_all).run {
                    setTextColor(Color.parseColor("#01266D"))
                }
                findViewById<TextView>(R.id.reward_panel_header_text_poin_all).run {
                    setTextColor(Color.parseColor("#01266D"))
                }
                findViewById<TextView>(R.id.reward_point_all).run {
                    setTextColor(Color.parseColor("#01266D"))
                }
            }
            "Perunggu" -> {
                findViewById<LinearLayout>(R.id.reward_panel_header).run {
                    ViewCompat.setBackgroundTintList(
                        this,
                        ColorStateList.valueOf(Color.parseColor("#F46F00"))
                    )
                }
                findViewById<TextView>(R.id.reward_panel_header_text_tier_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.point_tier_name_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.reward_panel_header_text_poin_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.reward_point_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
            }
            "Perak" -> {
                findViewById<LinearLayout>(R.id.reward_panel_header).run {
                    ViewCompat.setBackgroundTintList(
                        this,
                        ColorStateList.valueOf(Color.parseColor("#C9C9C9"))
                    )
                }
                findViewById<TextView>(R.id.reward_panel_header_text_tier_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.point_tier_name_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.reward_panel_header_text_poin_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.reward_point_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
            }
            "Emas" -> {
                findViewById<LinearLayout>(R.id.reward_panel_header).run {
                    ViewCompat.setBackgroundTintList(
                        this,
                        ColorStateList.valueOf(Color.parseColor("#F49503"))
                    )
                }
                findViewById<TextView>(R.id.reward_panel_header_text_tier_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.point_tier_name_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.reward_panel_header_text_poin_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
                findViewById<TextView>(R.id.reward_point_all).run {
                    setTextColor(Color.parseColor("#FFFFFF"))
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates the sort menu, which holds the sort_action item handled below.
        menuInflater.inflate(R.menu.sort_option, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the sort item is handled here; every other item goes to the default handling.
        return if(item.itemId == R.id.sort_action){
            showSortOption()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun showSortOption(){
        val intent = Intent(this, SortRewardActivity::class.java).apply {
            // The current sort id is sent under "sort_result", the same key read back in
            // onActivityResult.
            putExtra("sort_result", sortType.id)
        }
        startActivityForResult(intent, Konstanta.SORT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data, such as a cancelled sort screen, leaves the sort order unchanged.
        if (data == null) return
        if (requestCode == Konstanta.SORT_REQUEST && resultCode == RESULT_OK){
            val oldSortType = sortType
            // If the extra is missing, the current id is used as the default, so sortType stays
            // the same.
            sortType = SORT_TYPE.getSortCode(
                data.getIntExtra(
                    "sort_result",
                    sortType.id
                )
            )!!

            // Reloads only when the sort actually changed; picking the same order again sends no
            // request.
            if (sortType != oldSortType){
                // Paging starts over: curPage goes back to 0 and endPage is cleared, so scrolling
                // can load more pages under the new order.
                curPage = 0
                endPage = false
                initAllHadiah()
            }
        }
    }



}
