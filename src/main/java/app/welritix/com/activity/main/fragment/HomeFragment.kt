/*
 * Builds the home screen from five parallel Retrofit requests, for the slider, products, recipes,
 * articles and rewards. Each response fills its own horizontal Groupie list, ending with a see-all
 * tile, or fills an auto-scrolling banner pager with page dots. The header switches between a
 * guest panel and a member panel by observing the kotpref loggedIn value as LiveData. The member
 * panel shows the store name and points through further LiveData observers. Points are refreshed
 * through cekPoin whenever the fragment is shown again, and that call writes into userData so the
 * header updates on its own. The goto helpers either start activities with string or int id
 * extras, or switch tabs on the hosting MainActivity.
 */
package app.welritix.com.activity.main.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import app.welritix.com.R
import app.welritix.com.activity.BaseFragment
import app.welritix.com.activity.berita.ArticleListActivity
import app.welritix.com.activity.berita.beritadetail.ArticleDetailActivity
import app.welritix.com.activity.hadiah.RewardActivity
import app.welritix.com.activity.helper.VideoActivity
import app.welritix.com.activity.login.LoginActivity
import app.welritix.com.activity.main.MainActivity
import app.welritix.com.activity.main.item.HomeBeritaItem
import app.welritix.com.activity.main.item.HomeBeritaListener
import app.welritix.com.activity.main.item.HomeHadiahItem
import app.welritix.com.activity.main.item.HomeHadiahListener
import app.welritix.com.activity.main.item.HomeProdukImageListener
import app.welritix.com.activity.main.item.HomeProdukItem
import app.welritix.com.activity.main.item.HomeProdukListener
import app.welritix.com.activity.main.item.HomeResepItem
import app.welritix.com.activity.main.item.HomeResepListener
import app.welritix.com.activity.main.item.HomeSeeAllItem
import app.welritix.com.activity.main.item.HomeSeeAllListener
import app.welritix.com.activity.produk.ProductListActivity
import app.welritix.com.activity.produk.produkdetail.ProductDetailActivity
import app.welritix.com.activity.resep.RecipeListActivity
import app.welritix.com.activity.resep.resepdetail.RecipeDetailActivity
import app.welritix.com.activity.reward.RewardListActivity
import app.welritix.com.activity.rewardall.RewardAllListActivity
import app.welritix.com.activity.storelocator.StoreLocatorActivity
import app.welritix.com.model.HadiahListResponse
import app.welritix.com.model.HomeSliderResponse
import app.welritix.com.model.ListBeritaResponse
import app.welritix.com.model.ListProdukResponse
import app.welritix.com.model.ListResepResponse
import app.welritix.com.model.ProfileDetailResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.chibatching.kotpref.livedata.asLiveData
import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.item_home_banner.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every list, the banner and the header are filled from asynchronous callbacks. Those that touch
 * views first check that the fragment still has a view.
 */
class HomeFragment : BaseFragment() {

    /**
     * Holds the dialog from the latest showProdukDialog call so that the close button's listener
     * can dismiss it. Each call replaces it with a new Dialog.
     */
    private var productDialog: Dialog?=null

    /**
     * The synthetic view properties used throughout resolve against this inflated layout, so they
     * are only usable between onCreateView and the destruction of the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_home, container, false)

    /**
     * Listeners are attached before any data arrives. The five fetches below run again each time
     * this method runs, so a recreated view loads everything anew.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        layout_home_reward.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardListButton"))
            // Members go to the member reward list, and guests go straight to the public list.
            // gotoReward() would make the same choice by itself.
            if (userData.loggedIn)
                gotoReward()
            else gotoRewardAll()
        }
        layout_home_produk.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("ProdukListButton"))
            gotoProduct()
        }

        home_btn_product.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("RewardListButton"))
            gotoProduct()
        }

        layout_home_resep.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("ResepListButton"))
            gotoRecipe()
        }
        home_btn_recipe.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("ResepListButton"))
            gotoRecipe()
        }

        layout_home_berita.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("BeritaListButton"))
            gotoArticle()
        }
        home_btn_article.setOnClickListener{
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("BeritaListButton"))
            gotoArticle()
        }

        // The distributor button does not navigate anywhere. It only shows a toast.
        home_btn_distributor.setOnClickListener {
            showToast("Coming Soon")
        }

        layout_home_store_locator.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("DistributorLocatorButton"))
            gotoDistributor("nearby")
        }
        img_distributor.setOnClickListener{
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("DistributorLocatorButton"))
            gotoDistributor("nearby")
        }

        // Both store-locator entry points are hidden right after their listeners are set. Their
        // clicks can only fire if something makes these views visible again.
        layout_home_store_locator.gone()
        img_distributor.gone()



        // Each call only enqueues a request, so the responses can arrive in any order. Each
        // callback builds only its own section, so no section depends on another having loaded
        // first.
        initViewPager()
        initProduk()
        initResep()
        initBerita()// init data recycleview home
        initHadiah()

        mFirebaseAnalytics.logEvent("HomeFragment", Utils.createBundle("HomeFragment"))

    }

    /**
     * Fetches the home rewards. A 200 status in the body builds the list. Any other status shows
     * the server message, if there is one. A failed HTTP code goes to catchErrorRetrofit, and a
     * network failure shows a toast.
     */
    fun initHadiah() {



        repoApiServices.getHomeReward().enqueue(object :Callback<HadiahListResponse> {
            override fun onResponse(call: Call<HadiahListResponse>, response: Response<HadiahListResponse>) {
                // The screen may be gone by the time the answer comes.
                view ?: return
                if (response.isSuccessful) {


                    val hadiahListResponse = response.body()
                    // A null body makes the status null, so it falls into the else branch. There
                    // the message is null too, so nothing is shown and the list stays empty.
                    when(hadiahListResponse?.status) {
                        200 -> {
                            prosesHadiah(hadiahListResponse)
                        }
                        else -> hadiahListResponse?.message?.let {
                            showToast(it)
                        }
                    }
                } else catchErrorRetrofit(response.code())
            }

            override fun onFailure(call: Call<HadiahListResponse>, t: Throwable) {
                view ?: return
                showToast("Terjadi kesalahan, ${t.localizedMessage}")
            }
        })

    }

    /**
     * Creates a fresh adapter and installs it on each call, which replaces any earlier list.
     * Nested scrolling is turned off so that the horizontal list does not take scroll gestures
     * from the enclosing page. For example, three rewards give four items: three reward tiles
     * followed by the see-all tile.
     */
    private fun prosesHadiah(hadiahListResponse: HadiahListResponse) {
        val hadiahAdapter = GroupAdapter<GroupieViewHolder>()
        rv_hadiah_home.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rv_hadiah_home.adapter = hadiahAdapter
        rv_hadiah_home.isNestedScrollingEnabled = false
        // map is used only for its side effect of adding items. A null element in the list makes
        // the !! throw and stops the build before the see-all tile is added.
        hadiahListResponse.data?.reward?.map {

            val listener = object :HomeHadiahListener{
                override fun onHadiahClicked(hadiah: HadiahListResponse.Data.Reward) {
                    gotoDetailHadiah(hadiah)
                }
            }

            hadiahAdapter.add(HomeHadiahItem(it!!, listener))
        }

        val seeAll = object: HomeSeeAllListener{
            override fun onSeeAllClicked() {
                gotoReward()
            }
        }
        // The see-all tile is always added last, even when the reward list is null or empty. It
        // opens the member's RewardListActivity, or RewardAllListActivity for guests.
        hadiahAdapter.add(HomeSeeAllItem(seeAll, R.layout.item_home_hadiah_see_all))
    }

    /**
     * Runs when the fragment is shown or hidden by a fragment transaction. Points are fetched
     * again only when the fragment becomes visible while a user is logged in.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden && userData.loggedIn){
            cekPoin()
        }
    }

    override fun onResume() {
        super.onResume()

        // The observer is tied to this fragment's lifecycle. It fires at once with the current
        // value, and again whenever loggedIn changes. For example, when cekPoin clears the login,
        // the header switches to the guest panel without a reload.
        userData.asLiveData(userData::loggedIn).observe(this, Observer {
            if (it){
                //show header member
                home_panel_header_guest.gone()
                home_panel_header_member.visible()
                layout_home_poin.setOnClickListener {
                    mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("PoinHomeButton"))
                    gotoPoint()
                }
                layout_home_toko.setOnClickListener {
                    mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("NamaTokoHomeButton"))
                    gotoProfile()
                }
                // Binds the store name and the points for the member panel that was just shown.
                initHeader()
            } else{
                //show header guest
                home_panel_header_guest.visible()
                home_panel_header_member.gone()

                home_panel_header_guest.setOnClickListener {
                    mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("PanelHomeHeader"))
                    gotoLogin()
                }

            }
        })
    }

    /**
     * Fetches the store detail using the saved token as a Bearer header. On status 200 the points
     * are converted to Int and stored in userData, and the poin observer in initHeader then
     * updates the header text. A null at any step of that chain leaves the stored points
     * unchanged.
     */
    private fun cekPoin() {
        repoApiServices.getTokoDetail(token = "Bearer ${userData.apiToken}").enqueue(object : Callback<ProfileDetailResponse> {

            override fun onResponse(call: Call<ProfileDetailResponse>, response: Response<ProfileDetailResponse>) {
                if (response.isSuccessful){
                    val profileDetailResponse = response.body()
                    when(profileDetailResponse?.status) {
                        200 -> {
                            profileDetailResponse.data?.store?.poin?.toInt()?.let {
                                userData.poin = it
                            }
                        }
                        else -> {
                            profileDetailResponse?.message?.let {
                                // Logs the user out locally only when a non-200 body carries a
                                // message. The loggedIn observer registered in onResume then
                                // switches the header to the guest panel.
                                userData.loggedIn = false
                            }
                        }
                    }
                } else catchErrorRetrofit(response.code())

            }

            override fun onFailure(call: Call<ProfileDetailResponse>, t: Throwable) {
                // Unlike the home list requests, this callback does not check for a live view
                // before showing its toast.
                showToast(t.localizedMessage)
            }
        })
    }

    //---------------------------------- GOTO --------------------------------------
        fun gotoLogin() {
            startActivity(Intent(activity, LoginActivity::class.java))
        }

        fun gotoPoint() {
            // The host must be MainActivity, otherwise the cast throws a ClassCastException. The
            // tab change is handled by the activity, not by starting a new screen.
            val mainActivity = getActivity() as MainActivity
            mainActivity.setActiveFragment(R.id.navigation_point)
        }

        fun gotoProfile() {
            // Same host requirement as gotoPoint. Here the profile tab is selected.
            val mainActivity = getActivity() as MainActivity
            mainActivity.setActiveFragment(R.id.navigation_profile)
        }

        private fun gotoReward() {
            // The target is chosen by the login state at the moment of the click, not when the
            // listener was attached.
            startActivity(Intent(activity, if (userData.loggedIn) RewardListActivity::class.java else RewardAllListActivity::class.java))
        }

        private fun gotoRewardAll() {
            startActivity(Intent(activity, RewardAllListActivity::class.java))
        }


        private fun gotoProduct() {
            startActivity(Intent(activity, ProductListActivity::class.java))
        }

        private fun gotoRecipe() {
            startActivity(Intent(activity, RecipeListActivity::class.java))
        }

        private fun gotoArticle() {
            startActivity(Intent(activity, ArticleListActivity::class.java))
        }

        private fun gotoReward(id: Int) {
            val rewardIntent = Intent(activity, RewardActivity::class.java)
            // The reward id is put as an Int extra under "idReward".
            rewardIntent.putExtra("idReward", id)
            startActivity(rewardIntent)
        }

        fun gotoDetailHadiah(reward: HadiahListResponse.Data.Reward) {
            val rewardIntent = Intent(activity, RewardActivity::class.java)
            // The same "idReward" key is used here, but the id is sent as a String, along with a
            // STATUS extra of "none".
            rewardIntent.putExtra("idReward", reward.id.toString())
            rewardIntent.putExtra("STATUS", "none")
            startActivity(rewardIntent)
        }

        /**
         * The list tiles call this overload with the whole recipe. The banner calls the Int
         * overload below with only an id. Both send the id as a String.
         */
        fun gotoDetailRecipe(resep: ListResepResponse.Data.Recipe) {
            val recipeIntent = Intent(activity, RecipeDetailActivity::class.java)
            recipeIntent.putExtra("idResep", resep.id.toString())
            startActivity(recipeIntent)
        }

        fun gotoDetailRecipe(resep: Int) {
            val recipeIntent = Intent(activity, RecipeDetailActivity::class.java)
            recipeIntent.putExtra("idResep", resep.toString())
            startActivity(recipeIntent)
        }

        fun gotoDetailProduk(produk: ListProdukResponse.Data.Product) {
            val produkIntent = Intent(activity, ProductDetailActivity::class.java)
            produkIntent.putExtra("idProduk", produk.id.toString())
            startActivity(produkIntent)
        }

        /**
         * As with recipes, the article overloads differ only in the argument. Each sends the id as
         * a String under "idBerita".
         */
        fun gotoDetailArticle(berita: ListBeritaResponse.Data.Article) {
            val beritaIntent = Intent(activity, ArticleDetailActivity::class.java)
            beritaIntent.putExtra("idBerita", berita.id.toString())
            startActivity(beritaIntent)
        }

        fun gotoDetailArticle(berita: Int) {
            val beritaIntent = Intent(activity, ArticleDetailActivity::class.java)
            beritaIntent.putExtra("idBerita", berita.toString())
            startActivity(beritaIntent)
        }

        /**
         * The value given is sent under "idStore". Both calls on this screen pass "nearby" instead
         * of a numeric store id.
         */
        fun gotoDistributor(where: String) {
            val distributorIntent = Intent(activity, StoreLocatorActivity::class.java)
            distributorIntent.putExtra("idStore", where)
            startActivity(distributorIntent)
        }

        /**
         * Returns early for guests. Each observer then rewrites its text whenever the stored value
         * changes. For example, poin 250 is shown as "250 poin".
         */
        fun initHeader() {
            if (!userData.loggedIn)
                return
            userData.asLiveData(userData::namaToko).observe(this@HomeFragment, Observer {
                home_header_store_name.text = it
            })
            userData.asLiveData(userData::poin).observe(this@HomeFragment, Observer {
                home_header_point.text = "$it poin"
            })

        }

    //---------------------------------- INIT --------------------------------------
        private fun initViewPager() {
            // Fetches the banner slides. A successful response must carry a body, since the !!
            // throws otherwise. If the fragment is already detached, context is null and the
            // banner is skipped.
            repoApiServices.getHomeSlider().enqueue(object : Callback<HomeSliderResponse> {

                override fun onResponse(call: Call<HomeSliderResponse>, response: Response<HomeSliderResponse>) {
                    view ?: return
                    if (response.isSuccessful){
                        val sliderResponse = response.body()
                        context?.let { prosesBanner(sliderResponse!!, it) }
                    }
                    else catchErrorRetrofit(response.code())

                }

                override fun onFailure(call: Call<HomeSliderResponse>, t: Throwable) {
                    view ?: return
                    showToast("Terjadi kesalahan. "+t.message)
                }
            })

        }

        /**
         * Network failures for products, recipes and articles are only logged. The user sees no
         * message, and that list stays empty.
         */
        private fun initProduk() {
            repoApiServices.getHomeProduk().enqueue(object : Callback<ListProdukResponse> {
                override fun onResponse(call: Call<ListProdukResponse>, response: Response<ListProdukResponse>) {
                    // The screen may be gone by the time the answer comes.
                    view ?: return
                    if (response.isSuccessful)
                        // A successful response with no body makes the !! throw a
                        // NullPointerException.
                        prosesProduk(response.body()!!)
                    else catchErrorRetrofit(response.code())
                }

                override fun onFailure(call: Call<ListProdukResponse>, t: Throwable) {
                    Log.e("tag", "errornya ${t.message}")
                }
            })

        }

        /**
         * Same flow as initProduk, filling the recipe list.
         */
        private fun initResep() {
            repoApiServices.getHomeResep().enqueue(object : Callback<ListResepResponse> {

                override fun onResponse(call: Call<ListResepResponse>, response: Response<ListResepResponse>) {
                    view ?: return
                    if (response.isSuccessful)
                        prosesResep(response.body()!!)
                    else catchErrorRetrofit(response.code())
                }

                override fun onFailure(call: Call<ListResepResponse>, t: Throwable) {
                    Log.e("tag", "errornya ${t.message}")
                }
            })

        }

        /**
         * Same flow as initProduk, filling the article list.
         */
        private fun initBerita() {
            repoApiServices.getHomeBerita().enqueue(object : Callback<ListBeritaResponse> {
                override fun onResponse(call: Call<ListBeritaResponse>, response: Response<ListBeritaResponse>) {
                    view ?: return
                    if (response.isSuccessful)
                        prosesBerita(response.body()!!)
                    else catchErrorRetrofit(response.code())
                }

                override fun onFailure(call: Call<ListBeritaResponse>, t: Throwable) {
                    Log.e("tag", "errornya ${t.message}")
                }
            })

        }


    //---------------------------------- PROSES DATA --------------------------------------
        fun prosesBerita(listBeritaResponse: ListBeritaResponse) {

            val beritaAdapter = GroupAdapter<GroupieViewHolder>()
            rv_berita.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rv_berita.adapter = beritaAdapter
            rv_berita.isNestedScrollingEnabled = false


            // Each article must be non-null for the !!. The listener opens the detail screen of
            // whichever article the item passes back.
            listBeritaResponse.data?.article?.map {datumBerita ->
                val beritaListener = object :HomeBeritaListener{
                    override fun onBeritaClicked(berita: ListBeritaResponse.Data.Article) {
                        gotoDetailArticle(berita)
                    }
                }

                beritaAdapter.add(HomeBeritaItem(datumBerita!!, beritaListener))

            }

            val seeAll = object: HomeSeeAllListener{
                override fun onSeeAllClicked() {
                    gotoArticle()
                }
            }
            // The see-all tile is added even when the article list is null, so the list always
            // shows at least this tile.
            beritaAdapter.add(HomeSeeAllItem(seeAll, R.layout.item_home_berita_see_all))
        }

        fun prosesResep(listResepResponse: ListResepResponse) {
            val resepAdapter = GroupAdapter<GroupieViewHolder>()
            rv_resep.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rv_resep.adapter = resepAdapter
            rv_resep.isNestedScrollingEnabled = false

            // Each recipe item has two actions. Tapping the card opens the recipe detail. The
            // video action opens VideoActivity with the URL under "urlVideo".
            listResepResponse.data?.recipe?.map {datumResep->

                val resepListener = object :HomeResepListener{
                    override fun onResepClicked(resep: ListResepResponse.Data.Recipe) {
                        gotoDetailRecipe(resep)
                    }

                    override fun onVideoClicked(url: String) {
                        val intent = Intent(activity, VideoActivity::class.java)
                        intent.putExtra("urlVideo", url)
                        activity?.startActivity(intent)
                    }
                }

                resepAdapter.add(HomeResepItem(datumResep!!, resepListener))
            }

            val seeAll = object: HomeSeeAllListener{
                override fun onSeeAllClicked() {
                    gotoRecipe()
                }
            }
            resepAdapter.add(HomeSeeAllItem(seeAll, R.layout.item_home_resep_see_all))
        }

        fun prosesProduk(listProdukResponse: ListProdukResponse) {

            val produkAdapter = GroupAdapter<GroupieViewHolder>()
            rv_produk.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rv_produk.adapter = produkAdapter
            rv_produk.isNestedScrollingEnabled = false



            // Both the card listener and the image listener lead to the same product detail
            // screen.
            listProdukResponse.data?.product?.map { datumProduk ->
                val produkListener = object : HomeProdukListener{
                    override fun onProductClicked(product: ListProdukResponse.Data.Product) {
                        gotoDetailProduk(product)
                    }

                }
                val produkImageListener = object : HomeProdukImageListener{
                    override fun onProductImageClicked(product: ListProdukResponse.Data.Product) {
                        gotoDetailProduk(product)
                    }
                }
                produkAdapter.add(HomeProdukItem(datumProduk!!, produkListener, produkImageListener))
            }

            val seeAll = object: HomeSeeAllListener{
                override fun onSeeAllClicked() {
                    gotoProduct()
                }
            }
            // As with the other lists, the see-all tile comes last and opens the full product
            // list.
            produkAdapter.add(HomeSeeAllItem(seeAll, R.layout.item_home_produk_see_all))

        }

    /**
     * Shows a product image in a cancelable dialog. requestWindowFeature must be called before
     * setContentView, or Android throws. The transparent window background leaves only the
     * layout's own drawing visible.
     */
    fun showProdukDialog(url: String) {
        productDialog = Dialog(activity)
        productDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        productDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        productDialog!!.setCancelable(true)
        productDialog!!.setContentView(R.layout.dialog_detail_produk)

        val productImageView: ImageView? = productDialog!!.findViewById(R.id.dialog_detail_produk)
        // Picasso loads the image asynchronously into the dialog's image view.
        Picasso.get().load(url).into(productImageView)

        val btnClose: ImageView? = productDialog!!.findViewById(R.id.dialog_detail_produk_close_button)
        btnClose?.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("TutupBuyDialog"))
            productDialog?.dismiss()
        }

        productDialog!!.show()

    }

    /**
     * Shared by prosesBanner and its page-change listener, which reads both fields to repaint the
     * dots.
     */
    private var dotsCount: Int = 0
    private lateinit var dots: Array<ImageView?>

    /**
     * Creates one outline dot per slide and marks the first as selected. For example, three slides
     * give three dots with dot 0 filled. Selecting page 2 resets all three to outline and then
     * fills dot 2. The dots come from the same slider list as the adapter's pages, so page
     * positions stay within the dots array.
     */
    fun prosesBanner(homeSliderResponse: HomeSliderResponse, context: Context) {
        // A missing slider list gives zero dots. The isNotEmpty check below then skips selecting
        // the first dot.
        dotsCount = homeSliderResponse.data?.slider?.size ?: 0
        dots = arrayOfNulls<ImageView>(dotsCount)

        //color of pager
        for (i in 0 until dotsCount) {
            dots[i] = ImageView(context)
            dots[i]?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_selected_item_outline))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // LayoutParams margins are given in pixels, so the gap between dots depends on screen
            // density.
            params.setMargins(6, 0, 6, 0)
            home_banner_pager_dots.addView(dots[i], params)
        }

        if (dots.isNotEmpty())
            dots[0]?.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.selected_item_dot)
            )
        val bannerAdapter = HomeBannerAdapter(context, homeSliderResponse)

        home_banner_view_pager.startAutoScroll()
        home_banner_view_pager.setInterval(3000)
        home_banner_view_pager.setCycle(true)
        home_banner_view_pager.setStopScrollWhenTouch(true)
        // The adapter is set after the auto-scroll settings, and the pager starts on page 0 to
        // match the dot that is already filled.
        home_banner_view_pager.adapter = bannerAdapter
        home_banner_view_pager.currentItem = 0
        home_banner_view_pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Every dot is reset first, so only one dot stays filled however far the pager
                // jumped.
                for (i in 0 until dotsCount) {
                    dots[i]?.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.non_selected_item_outline)
                    )

                }

                dots[position]?.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.selected_item_dot)
                )
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    //---------------------------------- KELAS --------------------------------------
    inner class HomeBannerAdapter(private val mContext: Context, sliderResponse: HomeSliderResponse) : androidx.viewpager.widget.PagerAdapter() {
        private var mBannerData: MutableList<HomeSliderResponse.Data.Slider>? = null

        init {
            // The adapter reads the response's own list rather than a copy.
            mBannerData = sliderResponse.data?.slider


        }

        override fun getCount(): Int {
            // A successful response without a slider list shows an empty pager.
            return mBannerData?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page object is the inflated view itself, so the pager matches a view to its
            // page by identity.
            return view === `object`
        }

        /**
         * Builds one banner page. It inflates the item layout, loads the image and sets the title,
         * then adds the view to the container and returns it as the page object. The fragment must
         * still be attached here because of activity!!.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(mContext)
            val view = inflater.inflate(R.layout.item_home_banner, container, false)
            val slider = mBannerData!![position]
            val bannerUrl = slider.urlGambar
            val bannerText = slider.judul


            // A height of 0 makes Picasso keep the image's aspect ratio while scaling it to the
            // screen width.
            Picasso.get().load(bannerUrl)
                    .resize(Utils.getWidthScreen(activity!!.windowManager), 0)
                    .centerInside()
                    .into(view.home_banner_image)

            view.home_banner_title.text = bannerText

            view.setOnClickListener {
                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("Banner"))
                // Type 1 opens urlTarget in an external viewer, and only if the URL is non-empty.
                // Types 2 and 3 open the recipe or article detail for idTarget, but only when it
                // is not null. Any other type only logs the click.
                when (slider.type) {
                    1 -> {//halaman terkait (externalUrl)
                        if (slider.urlTarget != null && slider.urlTarget!!.isNotEmpty()) {
                            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(slider.urlTarget))
                            activity?.startActivity(webIntent)
                        }
                    }
                    2 -> {//link halaman buka reseo
                        slider.idTarget?.let { gotoDetailRecipe(it) }
                    }
                    3 -> {//link halaman detail berita kategori banner
                        slider.idTarget?.let { gotoDetailArticle(it) }
                    }
                }
            }


            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The root of item_home_banner must be a LinearLayout, otherwise this cast throws when
            // the pager destroys a page.
            container.removeView(`object` as LinearLayout)
        }
    }


}
