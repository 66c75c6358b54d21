/*
 * Turns a nullable list of image URLs into ViewPager pages. instantiateItem inflates a banner
 * layout for each page, loads its image with Picasso, adds the layout to the container and returns
 * it. destroyItem removes that layout again, and isViewFromObject matches pages by identity.
 */
package app.welritix.com.activity.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.welritix.com.R
import app.welritix.com.utils.gone
import com.squareup.picasso.Picasso

class BannerHelper(private val mContext: Context, private var mBannerData: List<String>?) : PagerAdapter() {

  override fun getCount(): Int {
    // A null list counts as zero pages, so the pager shows nothing.
    return mBannerData?.size ?: 0
  }

  override fun isViewFromObject(view: View, o: Any): Boolean {
    return view === o
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val inflater = LayoutInflater.from(mContext)

    val itemView = inflater.inflate(R.layout.item_detail_banner, container, false)
    val bannerImage = itemView.findViewById<ImageView>(R.id.home_banner_image)

    mBannerData?.let {
      // An empty URL shows the bundled no_image drawable, and a non-empty URL that fails to load
      // falls back to ico_toko.
      it[position]?.let { m ->
        if (m.isNotEmpty())
          Picasso.get().load(m).error(R.drawable.ico_toko).into(bannerImage)
        else
          Picasso.get().load(R.drawable.no_image).into(bannerImage)
      }
    }

    val bannerTitle = itemView.findViewById<TextView>(R.id.home_banner_title)
    bannerTitle.gone()

    container.addView(itemView)
    return itemView
  }

  override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    container.removeView(`object` as LinearLayout)
  }

}
