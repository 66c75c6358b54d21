/*
 * Shows one product's detail screen. onCreate reads the product id from the intent, hides the root
 * layout and starts an asynchronous fetch. A successful response with status 200 goes to
 * prosesProduk, which fills the text fields, wires the buy button, builds the image pager with its
 * dot indicators and the horizontal recipe list, and only then reveals the root. The buy dialog is
 * built once on first use and reused afterwards, while the image dialog is rebuilt on every tap.
 * dotsCount and dots are filled by initViewPager and read by its page-change listener, so both
 * must match the adapter's page count.
 */
package app.welritix.com.activity.produk.produkdetail

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.produk.produkdetail.item.BuyMarketItem
import app.welritix.com.activity.produk.produkdetail.item.ProdukDetailResepItem
import app.welritix.com.activity.produk.produkdetail.item.ProdukDetailResepItemListener
import app.welritix.com.model.ProdukDetailResponse
import app.welritix.com.utils.Utils
import app.welritix.com.utils.hide
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import app.welritix.com.utils.WrapHeightViewPager
import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDetailActivity : BaseActivity() {

    private var dotsCount: Int = 0
    private lateinit var dots: Array<ImageView?>
    /**
     * Holds the first dialog built by showBuyDialog; later calls only show it again, so its
     * content comes from the product passed on the first call.
     */
    private var buyDialog: Dialog? = null
    /**
     * Replaced by a new Dialog on every showProdukDialog call.
     */
    private var productDialog: Dialog? = null
    private var idProduk: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        Utils.setToolbar(this)

        val mainlayout = findViewById<RelativeLayout>(R.id.root)
        // The root stays hidden until prosesProduk runs, so a failed or non-200 response leaves
        // the screen empty apart from the toast.
        mainlayout.hide()

        // The launching intent must carry the "idProduk" extra; the !! throws if it is missing.
        idProduk = intent.getStringExtra("idProduk")!!
        initDetailProduk()

    }

    private fun initViewPager(data: ProdukDetailResponse.Data.Product) {
        // A null or empty gallery becomes a single empty string, so the pager always has at least
        // one page and one dot. BannerHelper draws that entry as the no_image placeholder. A
        // gallery of 3 URLs gives 3 pages and 3 dots.
        val banners = if ((data.galeri?.size ?:0) > 0)
            data.galeri!!
        else
            listOf("")

        val adapter = BannerHelper(applicationContext, banners)
        val viewPager: WrapHeightViewPager = findViewById(R.id.product_detail_view_pager)
        viewPager.adapter = adapter
        viewPager.currentItem = 0
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Every dot is first reset to the outline, then the selected one is filled.
                // Selecting page 2 of 3 clears dots 0 to 2 and then fills dot 2.
                for (i in 0 until dotsCount) {
                    dots[i]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.non_selected_item_outline))
                }
                dots[position]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.selected_item_dot))
            }

        })
        // Equals banners.size, so it is at least 1 here.
        dotsCount = adapter.count
        dots = arrayOfNulls(dotsCount)
        for (i in 0 until dotsCount) {
            dots[i] = ImageView(applicationContext)
            dots[i]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.non_selected_item_outline))

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // setMargins takes pixels, so the gap between dots is 12 px whatever the screen
            // density.
            params.setMargins(6, 0, 6, 0)
            val sliderDotspanel = findViewById<LinearLayout>(R.id.product_detail_pager_dots)
            sliderDotspanel.addView(dots[i], params)
        }

        // Fills the first dot to match currentItem = 0, since onPageSelected does not fire for the
        // initial page.
        if (dots.isNotEmpty()) {
            dots[0]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.selected_item_dot))
        }
    }

    fun showProdukDialog(url: String){
        productDialog = Dialog(this)
        // The title feature must be requested before setContentView, so this order is needed.
        productDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (productDialog?.window != null){
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            productDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        productDialog?.setCancelable(true)
        productDialog?.setContentView(R.layout.dialog_detail_produk)
        val imageView: ImageView? = productDialog?.findViewById(R.id.dialog_detail_produk)
        // Picasso loads the tapped image URL asynchronously into the dialog's ImageView.
        Picasso.get()
                .load(url)
                .into(imageView)

        val closeButton: ImageView? = productDialog?.findViewById(R.id.dialog_detail_produk_close_button)
        closeButton?.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action",
                    Utils.createActionBundle("TutupBuyDialog"))
            productDialog?.dismiss()
        }

        productDialog?.show()
    }

    fun showBuyDialog(data: ProdukDetailResponse.Data.Product){
        // The whole build, including the marketplace list, runs only when no dialog exists yet.
        if (buyDialog == null) {
            buyDialog = Dialog(this)
            buyDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (buyDialog?.window != null){
                buyDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            }
            buyDialog?.setCancelable(true)
            buyDialog?.setContentView(R.layout.dialog_buy_product)

            val namaProduk: TextView? = buyDialog?.findViewById(R.id.dialog_buy_product_name)
            namaProduk?.text = data.namaProduk

            val closeButton: ImageView? = buyDialog?.findViewById(R.id.dialog_buy_close_button)
            closeButton?.setOnClickListener {
                mFirebaseAnalytics.logEvent("click_action",
                        Utils.createActionBundle("TutupBuyDialog"))
                buyDialog?.dismiss()
            }

            val distributors: LinearLayout? = buyDialog?.findViewById(R.id.dialog_buy_distibutor)
            distributors?.setOnClickListener {
                showToast("Coming Soon")
            }

            val rvDialog: RecyclerView? = buyDialog?.findViewById(R.id.rv_marketplace)
            val adapter = GroupAdapter<GroupieViewHolder>()
            rvDialog?.apply {
                layoutManager = LinearLayoutManager(this.context)
                this.adapter = adapter
            }

            // map is used only for its side effect. Each marketplace entry becomes a BuyMarketItem
            // that receives the user's logged-in state. Entries must be non-null, or the !!
            // throws.
            data.marketplace?.map {
                adapter.add(BuyMarketItem(it!!, baseContext, userData.loggedIn))

            }
            adapter.notifyDataSetChanged()

            // When there are no marketplace entries, the "online" label is hidden with gone(),
            // which also gives up its space in the layout.
            if ((data.marketplace?.size ?: 0) <= 0) {
                val textMarketplace: TextView? = buyDialog?.findViewById(R.id.txt_beli_online)
                textMarketplace!!.gone()
            }
        }
        buyDialog?.show()
    }

    /**
     * Progress is shown before the call and hidden in both callbacks. HTTP errors go to
     * catchErrorRetrofit with their status code. Network failures show the throwable's message in
     * a toast.
     */
    fun initDetailProduk(){
        showProgress(true)
        repoApiServices.getDetailProduk(idProduk).enqueue(object : Callback<ProdukDetailResponse>{
            override fun onResponse(call: Call<ProdukDetailResponse>, response: Response<ProdukDetailResponse>) {
                showProgress(false)
                if (response.isSuccessful){
                    val data = response.body()
                    // A null body makes data?.status null, which is not 200, so the code shows a
                    // toast instead of calling prosesProduk.
                    if (data?.status != 200) {
                        showToast(data?.message)
                    }else{
                        prosesProduk(data!!)
                    }
                }else{
                    catchErrorRetrofit(response.code())
                }
            }

            override fun onFailure(call: Call<ProdukDetailResponse>, t: Throwable) {
                showProgress(false)
                showToast("Terjadi kesalahan, ${t.message}")
            }

        })
    }

    /**
     * The response must contain a product. The text fields accept nulls, but the !! before
     * initViewPager throws when it is missing.
     */
    fun prosesProduk(produkDetailResponse: ProdukDetailResponse){
        val selectedProduct = produkDetailResponse.data?.product

        val namaProduk: TextView = findViewById(R.id.tv_produk_detail_nama_produk)
        namaProduk.text = selectedProduct?.namaProduk

        val reward: TextView = findViewById(R.id.tv_produk_detail_poin)
        // A poin of 50 gives "Reward 50 Poin"; a null poin gives "Reward null Poin".
        reward.text = "Reward ${selectedProduct?.poin} Poin"

        // A null bahan leaves the row as laid out. A blank one hides the whole table row. Any
        // other value is shown.
        selectedProduct?.bahan?.let {
            if (!it.isBlank()){
                val bahan: TextView = findViewById(R.id.tv_produk_detail_bahan)
                bahan.text = it
            }else{
                val row: TableRow = findViewById(R.id.tbl_row_bahan)
                row.gone()
            }
        }

        val kemasan: TextView = findViewById(R.id.tv_produk_detail_kemasan)
        kemasan.text = selectedProduct?.kemasan

        val berat: TextView = findViewById(R.id.tv_produk_detail_berat)
        berat.text = selectedProduct?.berat

        val rincian: TextView = findViewById(R.id.tv_produk_detail_rincian)
        rincian.text = selectedProduct?.rincian

        val buyButton: Button = findViewById(R.id.product_detail_buy_button)
        // The listener captures selectedProduct. The dialog is built from it on the first tap
        // only.
        buyButton.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action",
                    Utils.createActionBundle("BuyButton"))
            showBuyDialog(selectedProduct!!)
        }

        // The pager and the recipe list are set up before the root is made visible.
        initViewPager(selectedProduct!!)
        prosesResep(selectedProduct)

        val mainlayout = findViewById<RelativeLayout>(R.id.root)
        mainlayout.visible()
        // The event name joins "Produk" with the product name, so a product named "Kopi" logs
        // "ProdukKopi".
        mFirebaseAnalytics.logEvent("Produk" + selectedProduct.namaProduk,
                Utils.createBundle("Produk"))

    }

    fun prosesResep(produkDetailResponse: ProdukDetailResponse.Data.Product){
        val adapter = GroupAdapter<GroupieViewHolder>()
        val rvResep: RecyclerView = findViewById(R.id.rv_resep)
        rvResep.apply {
            // A horizontal list with nested scrolling off, so it does not take vertical scroll
            // gestures from the surrounding layout.
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
            isNestedScrollingEnabled = false
        }
        // Each non-null recipe becomes a ProdukDetailResepItem. Its click listener forwards the
        // recipe to gotoDetailResep.
        produkDetailResponse.resep?.map {
            adapter.add(ProdukDetailResepItem(it!!, object : ProdukDetailResepItemListener{
                override fun onResepClicked(resep: ProdukDetailResponse.Data.Product.Resep) {
                    gotoDetailResep(resep)
                }
            }))

        }
    }

    /**
     * An inner class so that a tap on a page can call the activity's showProdukDialog.
     */
    inner class BannerHelper(private val mContext: Context, imageList: List<String>?) : PagerAdapter() {

        var mBannerData: List<String>? = imageList

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // check is enough.
            return view === `object`
        }

        override fun getCount(): Int {
            // A null list yields zero pages.
            return if (mBannerData == null) 0 else mBannerData!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(mContext)
            // Inflated without attaching, then added to the container below, because the pager
            // expects instantiateItem to add the page itself.
            val v = inflater.inflate(R.layout.item_detail_banner, container, false)
            val avatar = v.findViewById<ImageView>(R.id.home_banner_image)
            // A null entry gets no image, an empty one no_image; neither gets a click listener.
            mBannerData?.get(position)?.let {
                if (it.isNotEmpty()){
                    Picasso.get()
                            .load(it)
                            .error(R.drawable.ico_toko)
                            .into(avatar)
                }else{
                    Picasso.get()
                            .load(R.drawable.no_image)
                            .into(avatar)
                }

                if (it.isNotEmpty()) v.setOnClickListener {
                    // Reads the URL again from mBannerData at click time, so it uses that page's
                    // current entry.
                    showProdukDialog(mBannerData?.get(position)!!)
                }
            }

            val title: TextView = v.findViewById(R.id.home_banner_title)
            // The banner layout's title is always hidden on this screen.
            title.gone()

            container.addView(v)
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The cast assumes item_detail_banner's root view is a LinearLayout; any other root
            // type throws ClassCastException.
            container.removeView(`object` as LinearLayout)
        }
    }
}
