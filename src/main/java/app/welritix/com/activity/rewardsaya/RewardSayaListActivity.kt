/*
 * Shows the user's own rewards in a paged list, with a header card for their tier and points.
 * initHadiahSaya loads the first page for the current sortType, and prosesHadiahSaya clears the
 * adapter, wires up the RecyclerView and fills it. After that, the scroll listener sets curPage
 * and calls initMoreReward, which appends pages through populateMoreReward until a page comes back
 * without a myReward list and endPage is set. Choosing a different sort in SortRewardActivity
 * resets curPage and endPage and reloads from the start, while the header follows userData's
 * loggedIn, tier and poin values.
 */
package app.welritix.com.activity.rewardsaya

import android.app.Activity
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
import app.welritix.com.activity.reward.item.ListHadiahItemSayaAll
import app.welritix.com.activity.reward.item.ListHadiahSayaAllListener
import app.welritix.com.model.HadiahSayaResponse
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

class RewardSayaListActivity : BaseActivity() {

    /**
     * Page size sent as the limit on every getMyReward call, for both the first load and later
     * pages.
     */
    private val limit = 30

    /**
     * Page number sent to the server: 0 on the first load and after a sort change, otherwise the
     * page computed by the scroll listener.
     */
    private var curPage: Int = 0
    /**
     * Once true, initMoreReward stops requesting; it is set when a successful page has no myReward
     * list and cleared only when the sort changes.
     */
    private var endPage: Boolean = false

    /**
     * One adapter for the activity's lifetime; prosesHadiahSaya clears and refills it, and
     * populateMoreReward appends to it.
     */
    private var rewardSayaAdapter  = GroupAdapter<ViewHolder>()

    private lateinit var rewardSayaLayoutManager : LinearLayoutManager

    private var scrollView : View? = null

    private var panelNotFound : View? = null

    /**
     * Must be built before the first response arrives, because prosesHadiahSaya attaches it to the
     * RecyclerView.
     */
    private lateinit var scrollListener : EndlessRecyclerViewScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_saya_list)

        title = "Hadiah Saya"
        Utils.setToolbar(this)

        rewardSayaLayoutManager = LinearLayoutManager(this)

        scrollView  = findViewById(R.id.reward_semua_scroll_view)

        // Uses rewardSayaLayoutManager, the same manager prosesHadiahSaya gives the RecyclerView,
        // so the listener reads positions from the list it watches; onLoadMore stores the page it
        // computes and fetches that page.
        scrollListener   = object : EndlessRecyclerViewScrollListener(rewardSayaLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {

                curPage = page
                initMoreReward()
            }
        }

        // The first load runs only after scrollListener is assigned, since its response handler
        // adds the listener.
        initHadiahSaya()
    }

    /**
     * Current sort order; its id is sent to the server and handed to SortRewardActivity as the
     * preselected value.
     */
    private var sortType: SORT_TYPE = SORT_TYPE.DEFAULT


    fun initMoreReward(){

        // After an empty page, further scrolling sends no requests until a sort change resets
        // endPage.
        if(!endPage){

            repoApiServices.getMyReward(
                limit.toString(),
                sortType.id.toString(),
                curPage.toString(),
                token = "Bearer ${userData.apiToken}"
            ).enqueue(

                object  : Callback<HadiahSayaResponse>{

                    override fun onResponse(
                        call: Call<HadiahSayaResponse>,
                        response: Response<HadiahSayaResponse>
                    ) {

                        if(response.isSuccessful){

                            val resp  = response.body()

                            // Only a body with status 200 counts as data; any other body status
                            // shows the body's message, which may be null here.
                            if(resp != null && resp.status == 200){

                                // A null myReward list marks the end of the data rather than an
                                // error, so no toast is shown.
                                if(resp.data?.myReward != null){

                                    populateMoreReward(resp)
                                }else{
                                    endPage = true
                                }
                            }else{

                                showToast(resp?.message)
                            }
                        }else{
                            catchErrorRetrofit(response.code())
                        }
                    }

                    override fun onFailure(call: Call<HadiahSayaResponse>, t: Throwable) {
                        // A network failure shows the error and leaves curPage and endPage as they
                        // were.
                        showToast("Terjadi kesalahan, ${t.message}" )
                    }
                }
            )
        }
    }

    /**
     * Wraps each reward of the page in a clickable item that opens its detail, then notifies the
     * adapter; each element is force-unwrapped, so a null entry in the list throws.
     */
    fun populateMoreReward(listHadiahSayaResponse: HadiahSayaResponse){

        if(listHadiahSayaResponse.data != null){
            listHadiahSayaResponse.data.myReward?.map {

                rewardSayaAdapter.add(

                    ListHadiahItemSayaAll(it!!, object: ListHadiahSayaAllListener {
                        override fun onHadiahClicked(myReward: HadiahSayaResponse.Data.Reward) {
                            gotoDetailHadiahSaya(myReward)
                        }
                    })
                )
            }
        }
        rewardSayaAdapter.notifyDataSetChanged()
    }

    /**
     * Inflates the sort menu; returning true makes it visible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sort_option, menu)
        return true
    }

    /**
     * Only sort_action is handled here; every other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when(item.itemId){

            R.id.sort_action -> {

                showSortOption()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sends the current sort id so the picker can preselect it; the choice returns under the same
     * "sort_result" key with Konstanta.SORT_REQUEST.
     */
    private fun showSortOption() {

        val intent = Intent(this, SortRewardActivity::class.java)
        intent.putExtra("sort_result",  sortType.id)
        startActivityForResult(intent, Konstanta.SORT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without an intent is ignored, whatever its request or result code.
        data?:return

        if (requestCode == Konstanta.SORT_REQUEST && resultCode == Activity.RESULT_OK) {

            val prev = sortType
            // Falls back to the previous id if the extra is missing; an id that getSortCode maps
            // to null throws because of the !!.
            sortType = SORT_TYPE.getSortCode(data.getIntExtra("sort_result", prev.id))!!

            // Reloads only on a real change: choosing the order already in use keeps the current
            // list and page.
            if (sortType!=prev) {

                curPage = 0
                endPage = false

                initHadiahSaya()
            }
        }
    }

    /**
     * Loads page curPage with the progress indicator shown; every response and failure path hides
     * it again.
     */
    fun initHadiahSaya() {

        showProgress(true)

        repoApiServices.getMyReward(
            limit.toString(),
            sortType.id.toString(),
            curPage.toString(),
            token = "Bearer ${userData.apiToken}"
        ).enqueue(

            // ini adalah anonymous class dengan kata kunci object
            object : Callback<HadiahSayaResponse> {

                // pakai onResponse dan onFailure karena sama-sama callback dari fungsi enqueue()
                override fun onResponse(
                    call: Call<HadiahSayaResponse>,
                    response: Response<HadiahSayaResponse>
                ) {

                    if (response.isSuccessful) {

                        val list_hadiah_resp = response.body()

                        if (list_hadiah_resp != null && list_hadiah_resp.status == 200) {
                            prosesHadiahSaya(list_hadiah_resp)
                        } else {
                            // Unlike initMoreReward, a toast appears here only when the body has a
                            // non-null message.
                            list_hadiah_resp?.message?.let { showToast(it) }
                        }
                    } else {
                        catchErrorRetrofit(response.code())
                    }
                    showProgress(false)
                }

                override fun onFailure(call: Call<HadiahSayaResponse>, t: Throwable) {
                    showToast("Terjadi kesalahan, ${t.localizedMessage}")
                    showProgress(false)
                }
            }
        )
    }

    fun prosesHadiahSaya(listHadiahResponse: HadiahSayaResponse) {

        // Clearing first makes a reload after a sort change replace the list instead of appending
        // to it.
        if (rewardSayaAdapter.itemCount > 0) {
            rewardSayaAdapter.clear()
            rewardSayaAdapter.notifyDataSetChanged()
        }

        // The RecyclerView is wired only once a first-page response succeeds, and again on every
        // later reload.
        val rvRewardSaya = findViewById<RecyclerView>(R.id.rv_reward_saya)
        rvRewardSaya.layoutManager  = rewardSayaLayoutManager
        rvRewardSaya.adapter        = rewardSayaAdapter
        rvRewardSaya.isNestedScrollingEnabled    = false
        rvRewardSaya.addOnScrollListener(scrollListener)

        // Builds items exactly as populateMoreReward does, with the same force-unwrap of each
        // element.
        if (listHadiahResponse.data != null) {

            listHadiahResponse.data.myReward?.map {

                rewardSayaAdapter.add(
                    ListHadiahItemSayaAll(
                        it!!,
                        object : ListHadiahSayaAllListener {
                            override fun onHadiahClicked(hadiahSaya: HadiahSayaResponse.Data.Reward) {
                                gotoDetailHadiahSaya(hadiahSaya)
                            }
                        })
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The header panel is shown and filled while loggedIn is true and hidden when it is false;
        // the observer is bound to this activity's lifecycle.
        userData.asLiveData(userData::loggedIn).observe(this, Observer { isLoggedIn ->
            if (isLoggedIn) {
                findViewById<LinearLayout>(R.id.reward_panel_header).visible()
                initHeader()

            } else {
                findViewById<LinearLayout>(R.id.reward_panel_header).gone()
            }
        })
    }

    private fun initHeader() {
        // Re-checks loggedIn directly, so the tier and points observers are only added for a
        // logged-in user.
        if (!userData.loggedIn) return
        userData.asLiveData(userData::tier).observe(this, Observer { tier ->
            findViewById<TextView>(R.id.point_tier_name_saya).text  = tier
            // Every tier update also recolours the card, so the header colours follow a tier
            // change.
            prosesCardPoint(tier)
        })

        // Writes the points label with a " poin" suffix, for example 120 becomes "120 poin".
        userData.asLiveData(userData::poin).observe(this, Observer { poin ->
            findViewById<TextView>(R.id.reward_point_saya).text  = "$poin poin"
        })

    }

    /**
     * Picks the header tint and text colour from the exact tier name; a null tier or any name
     * other than the four matched leaves the colours unchanged.
     */
    private fun prosesCardPoint(tier: String?) {
        tier?.let {
            if (it == "Reguler") {
                // "Reguler" is the only tier with a white card, so it is also the only one whose
                // four labels get a dark text colour instead of white.
                ViewCompat.setBackgroundTintList(
                    findViewById<LinearLayout>(R.id.reward_panel_header),
                    ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                )

                findViewById<TextView>(R.id.reward_panel_header_text_tier_saya)
                    .setTextColor(Color.parseColor("#01266D"))

                findViewById<TextView>(R.id.point_tier_name_saya)
                    .setTextColor(Color.parseColor("#01266D"))

                findViewById<TextView>(R.id.reward_panel_header_text_poin_saya)
                    .setTextColor(Color.parseColor("#01266D"))

                findViewById<TextView>(R.id.reward_point_saya)
                    .setTextColor(Color.parseColor("#01266D"))

            } else if (it == "Perunggu") {
                // "Perunggu" uses its own tint with white text on all four labels.
                ViewCompat.setBackgroundTintList(
                    findViewById<LinearLayout>(R.id.reward_panel_header),
                    ColorStateList.valueOf(Color.parseColor("#F46F00"))
                )

                findViewById<TextView>(R.id.reward_panel_header_text_tier_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.point_tier_name_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.reward_panel_header_text_poin_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.reward_point_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))
            } else if (it == "Perak") {
                // "Perak" uses its own tint with white text on all four labels.
                ViewCompat.setBackgroundTintList(
                    findViewById<LinearLayout>(R.id.reward_panel_header),
                    ColorStateList.valueOf(Color.parseColor("#C9C9C9"))
                )

                findViewById<TextView>(R.id.reward_panel_header_text_tier_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.point_tier_name_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.reward_panel_header_text_poin_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.reward_point_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))
            } else if (it == "Emas") {
                // "Emas" uses its own tint with white text on all four labels.
                ViewCompat.setBackgroundTintList(
                    findViewById<LinearLayout>(R.id.reward_panel_header),
                    ColorStateList.valueOf(Color.parseColor("#F49503"))
                )

                findViewById<TextView>(R.id.reward_panel_header_text_tier_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.point_tier_name_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.reward_panel_header_text_poin_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))

                findViewById<TextView>(R.id.reward_point_saya)
                    .setTextColor(Color.parseColor("#FFFFFF"))
            }
        }
    }
}
