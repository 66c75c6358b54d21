/*
 * Shows a three-page first-run walkthrough in a ViewPager, or sends returning users straight to
 * MainActivity. onCreate builds the page items, gives them to the inner PagerAdapter, wires the
 * buttons, and then builds one dot indicator per adapter page. The page-change listener recolors
 * the dots and swaps the step footer for the done button on the last page. Skip and done both go
 * through goToHome, which clears the first-time flag, so the walkthrough is shown only once. The
 * dots array must exist before any page change reaches the listener, and setUiPageViewController
 * builds it at the end of onCreate.
 */
package app.welritix.com.activity.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.main.MainActivity
import app.welritix.com.utils.Utils
import app.welritix.com.utils.gone
import app.welritix.com.utils.visible
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnboardingActivity : BaseActivity() {

    private lateinit var mOnboardingAdapter: OnboardingAdapter
    // Copied from the adapter count in setUiPageViewController, and stays 0 until then.
    private var dotsCount: Int = 0
    // One indicator per page, where the array index equals the page position.
    private lateinit var dots: Array<ImageView?>
    private var onBoardItems: ArrayList<OnBoardItem> = ArrayList()
    // Holds the last selected position plus one, not the index itself, and starts at 0 because no
    // selection event fires for the initial page.
    internal var previous_pos: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning users skip onboarding: goToHome finishes the activity and onCreate stops here.
        if (!userData.firstTime) {
            goToHome()
            return
        }
        setContentView(R.layout.activity_onboarding)

        loadData()
        mOnboardingAdapter = OnboardingAdapter(this, onBoardItems)

        onboarding_view_pager.adapter = mOnboardingAdapter

        onboarding_view_pager.currentItem = 0

        onboarding_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Every dot is reset to unselected first, so only the current page's dot ends up
                // highlighted.
                for (i in 0 until dotsCount) {
                    if (dots[i]!=null){
                        dots[i]!!.setImageDrawable(ContextCompat.getDrawable(this@OnboardingActivity, R.drawable.non_selected_item_dot))
                    }

                }
                if (dots[position]!=null){
                    dots[position]!!.setImageDrawable(ContextCompat.getDrawable(this@OnboardingActivity, R.drawable.selected_item_dot))
                }

                // Swap the step footer and the done button when entering or leaving the last page
                if (position + 1 == dotsCount && previous_pos == dotsCount - 1) {
                    showAnimation()
                } else if (position + 1 == dotsCount - 1 && previous_pos == dotsCount) {
                    hideAnimation()
                }
                // Stored one-based so the comparisons above line up with dotsCount.
                previous_pos = position + 1
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        onboarding_btn_skip.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("OnBoardingSkipButton"))
            goToHome()
        }

        onboarding_btn_next.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("OnBoardingNextButton"))
            // Advances one page with a smooth scroll, and the listener then updates the dots.
            onboarding_view_pager.setCurrentItem(onboarding_view_pager.currentItem + 1, true)
        }
        onboarding_btn_done.setOnClickListener {
            mFirebaseAnalytics.logEvent("click_action", Utils.createActionBundle("OnBoardingDoneButton"))
            goToHome()
        }
        setUiPageViewController()
        mFirebaseAnalytics.logEvent("OnBoarding", Utils.createBundle("OnBoarding"))
    }

    private fun goToHome() {
        // The flag is cleared before leaving, so the next launch takes the early return in
        // onCreate.
        userData.firstTime = false
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing takes onboarding off the back stack, so pressing back in MainActivity does not
        // return here.
        finish()
    }

    private fun showAnimation() {
        onboarding_btn_done.visible()
        onboarding_footer_step.gone()
    }

    private fun hideAnimation() {
        onboarding_footer_step.visible()
        onboarding_btn_done.gone()
    }

    private fun setUiPageViewController() {
        dotsCount = mOnboardingAdapter.count
        dots = arrayOfNulls(dotsCount)
        for (i in 0 until dotsCount) {
            dots[i] = ImageView(this)
            dots[i]!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot))
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // These margin values are in pixels, not dp.
            params.setMargins(6, 0, 6, 0)
            onboarding_pager_dots.addView(dots[i], params)
        }
        // The first dot is highlighted by hand because the initial page triggers no
        // onPageSelected. loadData always supplies three pages, so index 0 exists.
        if (dots[0]!=null){
            dots[0]!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot))
        }

    }


    private fun loadData() {
        // These three arrays are read in parallel by index, with the loop driven by imgList, so
        // all three must keep the same length.
        val titleList = intArrayOf(R.string.onboarding_title_0, R.string.onboarding_title_1, R.string.onboarding_title_2)
        val textList = intArrayOf(R.string.onboarding_text_0, R.string.onboarding_text_1, R.string.onboarding_text_2)
        val imgList = intArrayOf(R.drawable.onboarding_img_1, R.drawable.onboarding_img_2, R.drawable.onboarding_img_3)
        for (i in imgList.indices) {
            val onBoardItem = OnBoardItem()
            onBoardItem.imageID = imgList[i]
            onBoardItem.title = this.resources.getString(titleList[i])
            onBoardItem.description = this.resources.getString(textList[i])
            onBoardItems.add(onBoardItem)
        }
    }

    private inner class OnboardingAdapter(private val mContext: Context, internal var onBoardItems: ArrayList<OnBoardItem>) : PagerAdapter() {

        override fun getCount(): Int {
            return onBoardItems.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view === `object`
        }


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The view is inflated without attaching it to the container, and it is added to the
            // container further down.
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_onboarding, container, false)
            val item = onBoardItems[position]
            val imageView = view.findViewById<ImageView>(R.id.onboarding_image)
            val title = view.findViewById<TextView>(R.id.onboarding_title)
            val description = view.findViewById<TextView>(R.id.onboarding_description)
            if (item.imageID!=null){
                imageView.setImageResource(item.imageID!!)
            }

            title.text = item.title
            description.text = item.description

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // This cast relies on the root of item_onboarding being a LinearLayout; any other root
            // type throws ClassCastException here.
            container.removeView(`object` as LinearLayout)
        }
    }

    // Every field is nullable with a default, so loadData can create an empty item and fill it
    // afterwards.
    data class OnBoardItem(var imageID: Int? = null,
                           var title: String? = null,
                           var description: String? = null)
}
