/*
 * Shows the rewards screen: a header card with the user's tier and points, a horizontal list of
 * rewards fetched by points, and a horizontal list of the user's own rewards. onCreate wires the
 * two navigation panels, observes the points preference so each delivered value triggers
 * initHadiah, and calls initHadiahSaya once. Each Retrofit callback checks both the HTTP result
 * and the body's status field before passing the body to prosesHadiah or prosesHadiahSaya. Those
 * methods clear and refill their Groupie adapters and may append a see-all item. onResume observes
 * the login flag to show the header, then initHeader tints it by tier.
 */
package app.welritix.com.activity.reward

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.helper.SortActivity
import app.welritix.com.activity.main.item.HomeSeeAllItem
import app.welritix.com.activity.main.item.HomeSeeAllListener
import app.welritix.com.activity.reward.item.ListHadiahItem
import app.welritix.com.activity.reward.item.ListHadiahItemSaya
import app.welritix.com.activity.reward.item.ListHadiahListener
import app.welritix.com.activity.reward.item.ListHadiahSayaListener
import app.welritix.com.model.HadiahListResponse
import app.welritix.com.model.HadiahSayaResponse
import app.welritix.com.prefs.UserData
import app.welritix.com.utils.EndlessRecyclerViewScrollListener
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import com.chibatching.kotpref.livedata.asLiveData
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.activity_reward_list.*
import retrofit2.Call
import retrofit2.Response

class RewardListActivity : BaseActivity() {

    private var idKategori: Int = 0
    private var searchQuery: String = ""
    private var sortType: SortActivity.SORT_TYPE = SortActivity.SORT_TYPE.DEFAULT
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    private var hadiahLayoutManager: LinearLayoutManager? = null

    /**
     * Holds the point-based reward items. It lives as long as the activity, so prosesHadiah clears
     * it before refilling instead of creating a new adapter on each fetch.
     */
    private var hadiahAdapter = GroupAdapter<ViewHolder>()
    /**
     * Holds the user's own reward items. prosesHadiahSaya refills it the same way as
     * hadiahAdapter.
     */
    private var hadiahSayaAdapter = GroupAdapter<ViewHolder>()

    private var curPage: Int = 0
    private var endPage: Boolean = false
    private var panelNotFound: View? = null
    private var scrollView: View? = null
    private val limit = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_list)

        title = "Hadiah"
        Utils.setToolbar(this)

        layout_hadiah_all.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardAllListButton"))
            gotoRewardAll()
        }

        layout_hadiah_saya.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardSayaListButton"))
            gotoRewardSaya()
        }

        hadiahLayoutManager = LinearLayoutManager(this)

        //Init hadiah
        userData.asLiveData(userData::poin).observe(this, Observer {
            // Runs for every points value the LiveData delivers, so a change in the stored points
            // sends a new reward request using the new value.
            initHadiah(it)
        })

        //Init List MyReward
        initHadiahSaya()

    }


    override fun onResume() {
        super.onResume()
        //header
        userData.asLiveData(userData::loggedIn).observe(this, Observer {
            // Both a null and a false login value take the else branch and hide the header.
            if (it == true) {
                reward_panel_header.visible()
                initHeader()
            } else {
                reward_panel_header.gone()
            }
        })
    }

    private fun initHeader() {
        // Returns early when logged out, so the tier and points observers are only registered for
        // a logged-in user.
        if (!userData.loggedIn) return
        userData.asLiveData(userData::tier).observe(this, Observer {
            point_tier_name.text = it
            // Recolors the card each time the tier value changes, not only on first display.
            prosesCardPoint(it)
        })

        userData.asLiveData(userData::poin).observe(this, Observer {
                reward_point.text = "$it poin"
        })
    }


    /**
     * Matches the tier string exactly and is case-sensitive. "Reguler" gets a white card with dark
     * text. "Perunggu", "Perak" and "Emas" each get their own tinted background with white text.
     * Any other string, such as "Platinum" or "reguler", leaves the colors as they were.
     */
    private fun prosesCardPoint(tier: String){
        if(tier == "Reguler"){
            ViewCompat.setBackgroundTintList(reward_panel_header, ColorStateList.valueOf(Color.parseColor("#FFFFFF")))
            reward_panel_header_text_tier.setTextColor(Color.parseColor("#01266D"))
            point_tier_name.setTextColor(Color.parseColor("#01266D"))
            reward_panel_header_text_poin.setTextColor(Color.parseColor("#01266D"))
            reward_point.setTextColor(Color.parseColor("#01266D"))

        }
        else if(tier == "Perunggu"){
            ViewCompat.setBackgroundTintList(reward_panel_header, ColorStateList.valueOf(Color.parseColor("#F46F00")))
            reward_panel_header_text_tier.setTextColor(Color.parseColor("#FFFFFF"))
            point_tier_name.setTextColor(Color.parseColor("#FFFFFF"))
            reward_panel_header_text_poin.setTextColor(Color.parseColor("#FFFFFF"))
            reward_point.setTextColor(Color.parseColor("#FFFFFF"))
        }
        else if(tier == "Perak"){
            ViewCompat.setBackgroundTintList(reward_panel_header, ColorStateList.valueOf(Color.parseColor("#C9C9C9")))
            reward_panel_header_text_tier.setTextColor(Color.parseColor("#FFFFFF"))
            point_tier_name.setTextColor(Color.parseColor("#FFFFFF"))
            reward_panel_header_text_poin.setTextColor(Color.parseColor("#FFFFFF"))
            reward_point.setTextColor(Color.parseColor("#FFFFFF"))
        }
        else if(tier == "Emas"){
            ViewCompat.setBackgroundTintList(reward_panel_header, ColorStateList.valueOf(Color.parseColor("#F49503")))
            reward_panel_header_text_tier.setTextColor(Color.parseColor("#FFFFFF"))
            point_tier_name.setTextColor(Color.parseColor("#FFFFFF"))
            reward_panel_header_text_poin.setTextColor(Color.parseColor("#FFFFFF"))
            reward_point.setTextColor(Color.parseColor("#FFFFFF"))
        }

    }

    /**
     * Shows the progress indicator before the request. It is hidden again in onFailure and at the
     * end of onResponse, so every outcome that reaches the callback clears it.
     */
    fun initHadiah(poin: Int) {
        //membuat loading
        showProgress(true)


        // Fetches at most 5 rewards with the fixed order 4, sending the user's current points as
        // point; e.g. 120 points sends point=120.
        repoApiServices.getPointReward(limit = 5, order = 4, point = poin)
            .enqueue(object : retrofit2.Callback<HadiahListResponse> {
                override fun onFailure(call: Call<HadiahListResponse>, error: Throwable) {
                    showToast("Terjadi kesalahan, ${error.localizedMessage}")
                    showProgress(false)
                }

                override fun onResponse(
                    call: Call<HadiahListResponse>,
                    response: Response<HadiahListResponse>
                ) {
                    if (response.isSuccessful) {
                        val body = response.body()

                        // A response needs both HTTP success and a body status of 200. An HTTP 200
                        // whose body reports another status only shows the body's message, if
                        // there is one.
                        when {
                            body?.status == 200 -> {
                                // The status == 200 branch only matches when body is non-null, so
                                // the non-null assertion here does not throw.
                                prosesHadiah(body!!)
                            }
                            else -> body?.message?.let { showToast(it) }

                        }


                    } else {
                        // Non-2xx HTTP codes, for example 401 or 500, go to catchErrorRetrofit
                        // with the raw code. In that case no list is changed.
                        catchErrorRetrofit(response.code())
                    }

                    // Placed after the whole if/else so the progress indicator closes for success,
                    // status errors and HTTP errors alike.
                    showProgress(false)
                }
            })
    }

    /**
     * Sends userData.apiToken with a "Bearer " prefix in the token header. Unlike initHadiah, it
     * shows no progress indicator and runs only once, from onCreate.
     */
    fun initHadiahSaya() {
        repoApiServices.getMyReward(
            token = "Bearer " + userData.apiToken
        )
            .enqueue(object : retrofit2.Callback<HadiahSayaResponse> {
                override fun onFailure(call: Call<HadiahSayaResponse>, error: Throwable) {
                    showToast("Terjadi kesalahan, ${error.localizedMessage}")
                }

                override fun onResponse(
                    call: Call<HadiahSayaResponse>,
                    response: Response<HadiahSayaResponse>
                ) {
                    if (response.isSuccessful) {
                        val body = response.body()

                        when {
                            body?.status == 200 -> {
                                prosesHadiahSaya(body!!)
                            }
                            else -> body?.message?.let { showToast(it) }

                        }


                    } else {
                        catchErrorRetrofit(response.code())
                    }

                }
            })
    }


    /**
     * Chooses between a filled list and the empty panel based on the size of myReward. A null data
     * or a null list counts as size 0 and shows the empty panel.
     */
    fun prosesHadiahSaya(listHadiahSayaResponse: HadiahSayaResponse) {
        // merubah view dari layout not found
        if ((listHadiahSayaResponse.data?.myReward?.size ?: 0) > 0) {
            // The empty panel is hidden first because a list was returned.
            reward_panel_kosong.gone()

            //cek apakah adapter sudah terisi atau belum
            if (hadiahSayaAdapter.itemCount > 0) hadiahSayaAdapter.clear()

            //init recyclerview
            rv_hadiah_saya.apply {
                layoutManager = LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL,
                    false)
                adapter = hadiahSayaAdapter
                // Nested scrolling is turned off so this horizontal list does not take scroll
                // gestures from its container.
                setNestedScrollingEnabled(false)
            }

            //looping data hadiah
            listHadiahSayaResponse.data?.myReward?.forEach { myReward ->
                hadiahSayaAdapter.add(ListHadiahItemSaya(myReward!!, object : ListHadiahSayaListener {
                    // The tapped reward is passed to gotoDetailHadiahSaya as it is.
                    override fun onHadiahClicked(hadiahSaya: HadiahSayaResponse.Data.Reward) {
                        gotoDetailHadiahSaya(hadiahSaya)
                    }
                }))
            }
            // itemCount is checked after all rewards are added, so the see-all item needs at least
            // five rewards. For example, 5 rewards give 5 items and a sixth see-all entry is
            // added, while 4 rewards add none.
            if (hadiahSayaAdapter.itemCount > 4)
                hadiahSayaAdapter.add(HomeSeeAllItem(object : HomeSeeAllListener {
                    override fun onSeeAllClicked() {
                        gotoRewardSaya()
                    }
                }, R.layout.item_home_hadiah_see_all))

        } else {

            // The list and its arrow are hidden together so that only the empty-state panel shows.
            rv_hadiah_saya.gone()
            arrow_hadiah_saya.gone()
            reward_panel_kosong.visible()
        }

    }

    /**
     * Rebuilds the point-based reward list from the response. A null data or reward list adds no
     * reward items, but the see-all item is still added.
     */
    fun prosesHadiah(listHadiahResponse: HadiahListResponse) {
        //cek apakah adapter sudah terisi atau belum
        if (hadiahAdapter.itemCount > 0) hadiahAdapter.clear()

        //init recyclerview
        rv_hadiah.apply {
            layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,
                false)
            adapter = hadiahAdapter
            // As in the my-reward list, nested scrolling is disabled for this horizontal list.
            setNestedScrollingEnabled(false)
        }

        //looping data hadiah
        listHadiahResponse.data?.reward?.forEach { hadiah ->
            hadiahAdapter.add(ListHadiahItem(hadiah!!, object : ListHadiahListener {
                override fun onHadiahClicked(reward: HadiahListResponse.Data.Reward) {
                    // The tapped reward is passed to gotoDetailHadiah.
                    gotoDetailHadiah(reward)
                }
            }))
        }

        //menambah list see all
        hadiahAdapter.add(HomeSeeAllItem(object : HomeSeeAllListener {
            // This see-all entry is added on every fetch, whatever the count, so even an empty
            // response leaves one item in the list. The my-reward list instead needs more than
            // four items.
            override fun onSeeAllClicked() {
                gotoRewardAll()
            }
        }, R.layout.item_home_hadiah_see_all))

    }
}
