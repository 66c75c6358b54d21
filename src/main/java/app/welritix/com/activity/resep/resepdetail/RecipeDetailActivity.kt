/*
 * Shows one recipe, inspiration or tips entry fetched by id from the repository API, and builds
 * most of its detail layout at run time. onCreate hides the root view, reads the id extra and
 * starts the request. On a successful response, prosesDetailResep fills the header by category and
 * then hands off ingredients, steps, video, the image pager and the similar-entries carousel to
 * helper methods before revealing the root. The ingredient and step helpers append views made by
 * setJudul1, setJudul2, setListBahan, setListLangkah and drawSeparator into container layouts. The
 * options menu opens a PDF for the same id in an external viewer.
 */
package app.welritix.com.activity.resep.resepdetail

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.helper.BannerHelper
import app.welritix.com.activity.resep.resepdetail.item.ResepSejenisItem
import app.welritix.com.activity.resep.resepdetail.item.ResepSejenisItemListener
import app.welritix.com.model.ResepDetailResponse
import app.welritix.com.model.ResepDetailResponse.Data.Recipe
import app.welritix.com.model.ResepDetailResponse.Data.Recipe.BahanGroup.Bahan
import app.welritix.com.model.ResepDetailResponse.Data.Recipe.ResepSejenis
import app.welritix.com.utils.Konstanta
import app.welritix.com.utils.Utils
import app.welritix.com.utils.hide
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import kotlinx.android.synthetic.main.activity_recipe_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecipeDetailActivity : BaseActivity() {

    /**
     * Page indicator images, one per banner page, created in initViewPager; the page-change
     * listener recolours them by index.
     */
    private lateinit var dots: Array<ImageView?>
    /**
     * Number of indicator dots; matches the banner adapter's count and bounds the recolouring
     * loop.
     */
    private var dotsCount: Int = 0
    /**
     * Id read from the launching intent; used both for the detail request and for the PDF path.
     */
    private var idResep = ""
    /**
     * Ingredients that carried a product name, collected as setListBahan renders them.
     */
    private val produkList = arrayListOf<Bahan>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_detail)
        Utils.setToolbar(this)

        // The root stays hidden until prosesDetailResep has filled every section, so a half-built
        // screen is not shown while the request runs.
        hide(root)

        idResep = intent.getStringExtra("idResep")

        initDetailResep()
    }

    private fun initViewPager(data: Recipe) {
        // With no gallery images, a single empty string is passed so that the pager still has one
        // page and therefore one dot.
        val bannerList = if ((data.galeri?.size ?: 0) > 0) data.galeri!! else listOf("")
        val adapter = BannerHelper(applicationContext, bannerList)

        recipe_detail_view_pager.adapter = adapter

        recipe_detail_view_pager.currentItem = 0

        recipe_detail_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Resets every dot to the outline drawable, then marks only the selected page; for
            // example, moving to page 2 of 3 leaves dots 0 and 1 outlined and dot 2 filled.
            override fun onPageSelected(position: Int) {
                for (i in 0 until dotsCount) {
                    dots[i]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.non_selected_item_outline))
                }

                dots[position]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.selected_item_dot))
            }

        })

        // The dot count follows the adapter: three gallery images give three dots, and an empty
        // gallery gives one.
        dotsCount = adapter.count
        dots = arrayOfNulls(dotsCount)

        for (i in 0 until dotsCount) {
            dots[i] = ImageView(applicationContext)

            dots[i]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.non_selected_item_outline))

            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            // These margins are raw pixels, not scaled by density, unlike the dp-based sizes in
            // drawSeparator and the heading helpers.
            params.setMargins(6, 0, 6, 0)

            recipe_detail_pager_dots.addView(dots[i], params)

        }

        // The first dot starts selected to match currentItem being set to 0 above.
        if (dots.isNotEmpty())
            dots[0]?.setImageDrawable(ContextCompat.getDrawable(baseContext, R.drawable.selected_item_dot))
    }

    /**
     * Shows the progress indicator, then enqueues the request asynchronously; both callbacks hide
     * the indicator before either processing the body or reporting the error.
     */
    private fun initDetailResep() {
        showProgress(true)

        repoApiServices.getDetailResep(idResep).enqueue(object : Callback<ResepDetailResponse> {
            override fun onFailure(call: Call<ResepDetailResponse>, error: Throwable) {
                showProgress(false)
                // Network-level failure, such as no connection or a parse error, surfaces the
                // exception message in a toast.
                showToast("Terjadi kesalahan, ${error.message}")
            }

            override fun onResponse(call: Call<ResepDetailResponse>, response: Response<ResepDetailResponse>) {
                showProgress(false)

                if (response.isSuccessful) {
                    val body = response.body()

                    // HTTP success alone is not enough: the body's own status field must equal
                    // 200, otherwise its message is toasted. Non-2xx HTTP codes go to
                    // catchErrorRetrofit instead.
                    if (body?.status == 200) {
                        prosesDetailResep(body)
                    } else showToast(body?.message)
                } else catchErrorRetrofit(response.code())
            }
        })
    }

    /**
     * Chooses the header by category id. RECIPE shows the duration, portion and difficulty card
     * and the ingredients title. INSPIRATION, or any other id, hides both and sets the "Sejenis"
     * heading with the matching category name.
     */
    fun prosesDetailResep(resepDetailResponse: ResepDetailResponse) {
        val data = resepDetailResponse.data?.recipe

        if (data?.idKategoriResep == Konstanta.RECIPE_CATEGORY.RECIPE.id) {
            toolbar_app.title = "Detail " + Konstanta.RECIPE_CATEGORY.RECIPE.nama

            visible(card_resep_detail_parent)
            visible(tv_resep_detail_title_bahan)

            tv_resep_detail_durasi.text = data.durasi
            // Builds a portion range; for example, porsiMinimal 2 and porsiMaksimal 4 give "2 - 4
            // Porsi".
            tv_resep_detail_porsi.text = "${data.porsiMinimal} - ${data.porsiMaksimal} Porsi"
            tv_resep_detail_tingkat.text = data.tingkatKesulitan

        } else {
            if (data?.idKategoriResep == Konstanta.RECIPE_CATEGORY.INSPIRATION.id) {
                toolbar_app.title = "Detail " + Konstanta.RECIPE_CATEGORY.INSPIRATION.nama

                tv_resep_detail_sejenis.text = Konstanta.RECIPE_CATEGORY.INSPIRATION.nama + " Sejenis"

            } else {

                // Any id other than RECIPE or INSPIRATION lands here and is labelled as TIPS.
                toolbar_app.title = "Detail " + Konstanta.RECIPE_CATEGORY.TIPS.nama

                tv_resep_detail_sejenis.text = Konstanta.RECIPE_CATEGORY.TIPS.nama + " Sejenis"
            }

            gone(card_resep_detail_parent)
            gone(tv_resep_detail_title_bahan)
        }

        tv_resep_detail_title.text = data?.judul
        tv_resep_detail_kat.text = data?.kategoriResep

        // A null or empty description hides the view rather than leaving a blank gap.
        if (data?.keterangan.isNullOrEmpty())
            gone(tv_resep_detail_keterangan)
        else tv_resep_detail_keterangan.text = data?.keterangan

        //bahan
        prosesBahan(data!!)

        //langkah
        prosesLangkah(data)

        //video
        val urlVideo = data.urlVideo

        // A null URL leaves the video view as the layout set it. An empty URL hides it. A
        // non-empty URL shows it and registers the view as a lifecycle observer before a video is
        // loaded into it.
        if (urlVideo != null) {
            if (urlVideo.isNotEmpty()) {
                visible(recipe_detail_youtube_video)

                lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.recipe_detail_youtube_video))

                recipe_detail_youtube_video.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        // Removes the standard watch-page prefix, ignoring case, so that what
                        // remains is passed as the video id; a URL in any other form is passed
                        // unchanged. Playback starts at 0 seconds.
                        val cleanedUrl = urlVideo.replace("https://www.youtube.com/watch?v=", "", true)
                        youTubePlayer.loadVideo(cleanedUrl, 0f)
                    }
                })

            } else gone(recipe_detail_youtube_video)
        }

        // The image pager and the carousel are built after the text sections, and the root is
        // revealed only once all of them are in place.
        initViewPager(data)

        prosesResepSejenis(data)
        visible(root)

        // Firebase Analytics
        mFirebaseAnalytics.logEvent("Resep${data.judul}", Utils.createBundle("Resep"))
    }

    /**
     * With ingredient groups, each group gets a bold heading. A group with sub-groups lists each
     * sub-group under a secondary heading, followed by a separator after the whole group;
     * otherwise the group's own items are listed directly. Without groups, the flat bahan list is
     * rendered as HTML from Utils.orderedIconList into the single text view.
     */
    private fun prosesBahan(data: Recipe) {
        if (!data.bahanGroup.isNullOrEmpty()) {
            for (bahanGroup in data.bahanGroup!!) {
                gone(tv_resep_detail_bahan)

                linear_layout_bahan.addView(setJudul1(bahanGroup?.nama!!))

                if (bahanGroup?.bahanGroup!!.isNotEmpty()) {
                    for (bahanVarian in bahanGroup?.bahanGroup!!) {
                        linear_layout_bahan.addView(setJudul2(bahanVarian?.nama!!))

                        for (bahan in bahanVarian?.bahan.orEmpty()) {
                            linear_layout_bahan.addView(setListBahan(bahan!!))
                        }
                    }

                    linear_layout_bahan.addView(drawSeparator())
                } else {
                    for (bahan in bahanGroup?.bahan.orEmpty()) {
                        linear_layout_bahan.addView(setListBahan(bahan!!))
                    }
                }
            }
        } else {
            visible(tv_resep_detail_bahan)

            if (data.bahan?.size!! > 0) {
                // The flag-taking Html.fromHtml overload exists only from API 24 (N); older
                // devices use the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tv_resep_detail_bahan.text = Html.fromHtml(Utils.orderedIconList(data.bahan).toString(), Html.FROM_HTML_MODE_LEGACY)
                else tv_resep_detail_bahan.text = Html.fromHtml(Utils.orderedIconList(data.bahan).toString())
            } else {
                tv_resep_detail_bahan.text = ""
            }
        }
    }

    /**
     * Steps mirror the ingredient layout. Each group gets a heading, a vertical container of
     * numbered rows and a separator. Without groups, the flat langkah list fills one container
     * appended to linear_layout_cara. Numbering restarts at 1 in each group because withIndex runs
     * per group.
     */
    private fun prosesLangkah(data: Recipe) {
        if (!data.langkahGroup.isNullOrEmpty()) {
            for (langkahGroup in data.langkahGroup!!) {
                gone(tv_resep_detail_langkah)

                linear_layout_cara.addView(setJudul1(langkahGroup?.nama!!))

                val cara = LinearLayout(this@RecipeDetailActivity)
                cara.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                cara.orientation = LinearLayout.VERTICAL

                for ((i, langkah) in langkahGroup?.langkah.orEmpty().withIndex()) {
                    cara.addView(setListLangkah(i, langkah!!))
                }
                linear_layout_cara.addView(cara)
                linear_layout_cara.addView(drawSeparator())
            }
        } else {
            gone(tv_resep_detail_langkah)

            if (data.langkah?.size!! > 0) {
                val cara = LinearLayout(this@RecipeDetailActivity)
                cara.orientation = LinearLayout.VERTICAL
                linear_layout_cara.addView(cara)

                for ((i, langkah) in data.langkah?.withIndex()!!) {
                    cara.addView(setListLangkah(i, langkah!!))
                }
            }
        }
    }

    /**
     * Builds a horizontal Groupie carousel in which each similar entry gets its own listener that
     * opens it through gotoDetailResep. Nested scrolling is disabled so the list does not take
     * part in nested scrolling with its parent.
     */
    private fun prosesResepSejenis(recipe: Recipe) {
        val adapter = GroupAdapter<GroupieViewHolder>()

        rv_resep.apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
            isNestedScrollingEnabled = false
        }

        recipe.resepSejenis?.forEach {
            val listener = object : ResepSejenisItemListener {
                override fun onResepClicked(resep: ResepSejenis) {
                    gotoDetailResep(resep)
                }
            }

            adapter.add(ResepSejenisItem(it!!, listener))
        }
    }

    private fun drawSeparator(): View {
        val dens = resources.displayMetrics.density

        val view = View(this@RecipeDetailActivity)
        val separatorParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (2 * dens).toInt())
        view.layoutParams = separatorParam

        val separatorMargin = (10 * dens).toInt()
        separatorParam.setMargins(0, separatorMargin, 0, separatorMargin)
        view.background = ContextCompat.getDrawable(this@RecipeDetailActivity, R.color.separator)
        return view
    }

    /**
     * Group heading: a bold asset font at 14sp, 10dp vertical margins, 15dp horizontal and 5dp
     * vertical padding, on the bg_title_bahan background.
     */
    private fun setJudul1(judul: String): TextView {
        val dens = resources.displayMetrics.density
        val typefaceBoldTitle = Typeface.createFromAsset(assets, "fonts/SignikaNegative-Bold.ttf")

        val resepBahanTitle = TextView(this)
        val resepBahanTitleParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val tulisanMargin = (10 * dens).toInt()
        resepBahanTitleParam.setMargins(0, tulisanMargin, 0, tulisanMargin)
        resepBahanTitle.layoutParams = resepBahanTitleParam
        resepBahanTitle.typeface = typefaceBoldTitle
        resepBahanTitle.textSize = 14f
        val padHor = (15 * dens).toInt()
        val padVer = (5 * dens).toInt()
        resepBahanTitle.setPadding(padHor, padVer, padHor, padVer)
        resepBahanTitle.background = ContextCompat.getDrawable(this, R.drawable.bg_title_bahan)
        resepBahanTitle.setTextColor(ContextCompat.getColor(this, R.color.textTitle))
        resepBahanTitle.text = judul
        return resepBahanTitle
    }

    /**
     * Sub-group heading: a semi-bold font, 5dp vertical margins and no background.
     */
    private fun setJudul2(judul: String): TextView {
        val dens = resources.displayMetrics.density
        val typefaceSemiBold = Typeface.createFromAsset(assets, "fonts/OpenSans-SemiBold.ttf")

        val resepBahanTitle = TextView(this)
        val resepBahanTitleParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val tulisanMargin = (5 * dens).toInt()
        resepBahanTitleParam.setMargins(0, tulisanMargin, 0, tulisanMargin)
        resepBahanTitle.layoutParams = resepBahanTitleParam
        resepBahanTitle.typeface = typefaceSemiBold
        resepBahanTitle.textSize = 14f
        resepBahanTitle.text = judul
        return resepBahanTitle
    }

    /**
     * Builds one bulleted ingredient line. When namaProduk is set, every occurrence of it in the
     * name, matched ignoring case, is wrapped in a coloured bold span, and the ingredient is added
     * to produkList. The span text comes from namaProduk itself, so its casing replaces the casing
     * in the name.
     */
    private fun setListBahan(bahan: Bahan): TextView {
        val dens = resources.displayMetrics.density
        val typefaceSemiBold = Typeface.createFromAsset(assets, "fonts/OpenSans-SemiBold.ttf")

        //Varian Bahan
        val namaVarianBahan = TextView(this)
        val varianBahanParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        varianBahanParam.setMargins((10 * dens).toInt(), 0, 0, 0)
        namaVarianBahan.layoutParams = varianBahanParam
        namaVarianBahan.typeface = typefaceSemiBold
        namaVarianBahan.textSize = 14f
        namaVarianBahan.setLineSpacing(0f, 1f)

        var namaBahan = bahan.nama
        if (null != bahan.namaProduk) {
            namaBahan = namaBahan?.replace(
                    oldValue = bahan.namaProduk!!,
                    newValue = "<span style=\"color: #f6a73e; font-weight: bold;\">" + "${bahan.namaProduk}" + "</span>",
                    ignoreCase = true)

            produkList.add(bahan)
        }

        // Any idProduk other than 0 gets a click handler, including a null id. In that case the
        // analytics event is still logged, but the inner null check skips navigation.
        if (bahan.idProduk != 0) {
            namaVarianBahan.setOnClickListener {
                // Firebase Analytics
                mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("ProdukBahanResepButton"))

                if (bahan.idProduk != null)
                    gotoDetailProduk(bahan.idProduk!!)
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            namaVarianBahan.text = Html.fromHtml("&#8226;   $namaBahan", Html.FROM_HTML_MODE_LEGACY)
        else
            namaVarianBahan.text = Html.fromHtml("&#8226;   $namaBahan")

        return namaVarianBahan
    }

    /**
     * Builds a row with the step number followed by the description; the number is i + 1, so index
     * 0 shows "1.". Both text views share one TableRow.LayoutParams instance, so the 10px right
     * margin applies to both.
     */
    private fun setListLangkah(i: Int, langkah: String): LinearLayout {
        val typefaceSemiBold = Typeface.createFromAsset(assets, "fonts/OpenSans-SemiBold.ttf")

        val rowParent = LinearLayout(this)

        val stepNumber = TextView(this)
        val stepNumberParam = TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        stepNumber.layoutParams = stepNumberParam
        stepNumber.typeface = typefaceSemiBold
        stepNumber.textSize = 14f
        stepNumberParam.setMargins(0, 0, 10, 0)

        val stepDesc = TextView(this)
        stepDesc.layoutParams = stepNumberParam
        stepDesc.typeface = typefaceSemiBold
        stepDesc.textSize = 14f
        stepDesc.setLineSpacing(0f, 1f)


        stepNumber.text = "${i + 1}."
        stepDesc.text = langkah

        rowParent.addView(stepNumber)
        rowParent.addView(stepDesc)

        return rowParent
    }

    /**
     * Inflates the pdf_download menu; returning true makes it show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pdf_download, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.download_pdf -> {
                showProgress(true)

                // Builds the PDF address from idResep and hands it to openPDF.
                openPDF("https://recipes.example/api/recipe/${idResep}/download.pdf")

                showProgress(false)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Releases the YouTube player view's resources when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        recipe_detail_youtube_video.release()
    }

    /**
     * Starts whichever activity handles ACTION_VIEW for the address, with the read and write URI
     * grant flags added; startActivity throws ActivityNotFoundException if no app can handle it.
     */
    private fun openPDF(downloadPath: String) {

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivity(intent)
    }
}
