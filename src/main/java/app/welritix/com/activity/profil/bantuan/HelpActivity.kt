/*
 * Help screen that downloads FAQ entries and turns each one into an expandable row built in code.
 * onCreate starts initHelpData, which calls the help endpoint and passes the response to
 * prosesBantuan when the body status is 200. For each entry, that method appends to
 * help_linear_layout a clickable title row with a chevron, a hidden answer text and a divider, and
 * records the chevron and answer in helps. Each row's view id is its position in helps, which is
 * how toggle finds the answer to show or hide.
 */
package app.welritix.com.activity.profil.bantuan

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.model.BantuanResponse
import app.welritix.com.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpActivity : BaseActivity() {
    /**
     * Holds one chevron/answer pair per FAQ entry, in the same order as the rows; it stays null
     * until the first successful response.
     */
    private var helps: ArrayList<HelpData>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        Utils.setToolbar(this)

        // Help Data
        initHelpData()

        mFirebaseAnalytics.logEvent("Help", Utils.createBundle("Help"))
    }

    private fun initHelpData() {
        // Progress is switched off at the end of both callbacks, whatever the outcome.
        showProgress(true)
        repoApiServices.getBantuan().enqueue(object : Callback<BantuanResponse> {
            override fun onResponse(call: Call<BantuanResponse>, response: Response<BantuanResponse>) {
                when {
                    response.isSuccessful -> {
                        // A successful HTTP response with a null body is dropped silently; a body
                        // status other than 200 shows its message when one is present.
                        response.body()?.also {
                            when (it.status) {
                                200 -> prosesBantuan(it)
                                else -> it.message?.also { message -> showToast(message) }
                            }
                        }
                    }
                    else -> catchErrorRetrofit(response.code())
                }
                showProgress(false)
            }

            override fun onFailure(call: Call<BantuanResponse>, error: Throwable) {
                showToast("Terjadi kesalahan, ${error.message}")
                showProgress(false)
            }
        })
    }

    /**
     * A null data or faq list adds no rows. Each call starts a new helps list and counts indices
     * from 0.
     */
    fun prosesBantuan(bantuanResponse: BantuanResponse) {
        helps = ArrayList()

        var index = 0
        bantuanResponse.data?.faq?.forEach {
            // Layout Title
            // Specify the layout size
            val layoutParamsTitle = RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

            // Instantiate the RelativeLayout
            val layout = RelativeLayout(this).apply {
                // The row id doubles as the index into helps, so the first entry gets id 0, the
                // second id 1, and so on; toggle depends on this match.
                id = index
                layoutParams = layoutParamsTitle
                isClickable = true
                // setPadding takes pixels, so this 15 and the other paddings and margins below are
                // raw pixels, not dp.
                setPadding(0, 15, 0, 15)
            }

            // Layout Title: Add title
            // Specify the title layout size
            val layoutParamsInfoTitle = RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParamsInfoTitle.apply {
                // Both the START and LEFT rules are added, so the alignment also holds on platform
                // versions that ignore the START rules.
                addRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }

            // Instantiate the title textview
            val infoTitle = TextView(this)
            infoTitle.layoutParams = layoutParamsInfoTitle
            infoTitle.text = it?.judulBantuan
            infoTitle.setTextColor(ContextCompat.getColor(this, R.color.textTitle))
            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.h3))
            // The 100 px right padding keeps long titles from running under the chevron at the
            // right edge.
            infoTitle.setPadding(0, 15, 100, 15)
            layout.addView(infoTitle)

            // Layout Title: Add chevron
            val layoutParamsInfoChevron = RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
            layoutParamsInfoChevron.apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
                setMargins(0, 0, 20, 0)
            }

            val infoChevron = ImageView(this)
            infoChevron.setImageResource(R.drawable.ico_chevron_right)
            infoChevron.layoutParams = layoutParamsInfoChevron
            // -90 degrees is the collapsed pose; toggle turns the chevron to 90 degrees when the
            // answer is shown and back again when it is hidden.
            infoChevron.rotation = -90f
            layout.addView(infoChevron)

            // Instantiate the info textview
            // Specify the info layout size
            val layoutParamsInfo = RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParamsInfo.apply {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_VERTICAL)
                setMargins(0, 15, 0, 15)
            }
            val info = TextView(this)
            info.layoutParams = layoutParamsInfo
            info.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.h4))
            info.text = it?.isiBantuan
            // Adds 2 px of extra space between lines, with the default multiplier of 1.
            info.setLineSpacing(2f, 1f)
            info.setPadding(0, 0, 0, 30)
            // Answers start collapsed; only a tap on their row shows them.
            info.visibility = View.GONE

            // Bottom line spacer
            // Specify the layout params
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    2, 2f)
            // Instatiate the bottom line spacer
            val spacer = ImageView(this)
            // The divider is a full-width strip 2 pixels high in the border colour.
            spacer.layoutParams = layoutParams
            spacer.setBackgroundColor(ContextCompat.getColor(this, R.color.borderGray))

            // Add all the views to the help_linear_layout
            findViewById<LinearLayout>(R.id.help_linear_layout).addView(layout)
            findViewById<LinearLayout>(R.id.help_linear_layout).addView(info)
            findViewById<LinearLayout>(R.id.help_linear_layout).addView(spacer)

            // Add the views as help data
            helps?.add(HelpData(infoChevron, info))

            // Set onClickListener for the relative layout cell
            layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // v is the tapped row itself, so its id selects the entry.
                    toggle(v!!)
                }
            })

            index++
        }
    }

    private fun toggle(v: View) {
        // Scans every entry and flips only the one whose position equals the tapped row's id; an
        // id with no match changes nothing.
        helps?.forEachIndexed { index, it ->
            if (index == v.id) {
                if (it.resInfo.visibility == View.VISIBLE) {
                    it.resInfo.visibility = View.GONE
                    it.resChevron.rotation = -90f
                }
                else {
                    it.resInfo.visibility = View.VISIBLE
                    it.resChevron.rotation = 90f
                }
            }
        }
    }

    /**
     * Bundles the two views that change when one FAQ entry opens or closes.
     */
    data class HelpData(var resChevron: ImageView, var resInfo: TextView)
}
