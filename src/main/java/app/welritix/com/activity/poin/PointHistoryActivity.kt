/*
 * Shows a point history screen with two swipeable tabs, each backed by its own fragment and
 * labelled from string resources. onCreate builds a TabAdapter and registers the collected
 * fragment, then the used fragment. It attaches the adapter to the ViewPager and only then links
 * the TabLayout, which reads each tab label from the adapter's page titles. The order of the
 * addFragment calls fixes the tab positions: index 0 is collected and index 1 is used.
 */
package app.welritix.com.activity.poin

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.welritix.com.R
import app.welritix.com.activity.BaseActivity
import app.welritix.com.activity.poin.fragment.PointCollectedFragment
import app.welritix.com.activity.poin.fragment.PointUsedFragment
import app.welritix.com.utils.Utils
import com.google.android.material.tabs.TabLayout

class PointHistoryActivity : BaseActivity() {

    private lateinit var tabAdapter: TabAdapter

    private lateinit var viewPager: ViewPager

    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_history)
        Utils.setToolbar(this)


        tabLayout = findViewById(R.id.point_history_tabs)

        viewPager = findViewById(R.id.point_history_view_pager)

        tabAdapter = TabAdapter(supportFragmentManager)

        tabAdapter.addFragment(
            PointCollectedFragment(),
            resources.getString(R.string.point_history_tab_in_title)
        )

        tabAdapter.addFragment(
            PointUsedFragment(),
            resources.getString(R.string.point_history_tab_out_title)
        )

        viewPager.adapter = tabAdapter

        // This must come after the adapter is set, because the tab layout builds its tabs from
        // whatever adapter the pager already holds.
        tabLayout.setupWithViewPager(viewPager)

        mFirebaseAnalytics.logEvent("PoinHistory", Utils.createBundle("Redeem"))
    }

    /**
     * Keeps two parallel lists that change only through addFragment, so position n in one always
     * matches position n in the other. getItem hands back the instance built in onCreate rather
     * than making a new one, and a position past the list size throws.
     */
    private inner class TabAdapter(fm : FragmentManager) : FragmentStatePagerAdapter(fm) {

        private val mFragmentList: MutableList<Fragment> = mutableListOf()
        private val mFragmentTitleList: MutableList<String> = mutableListOf()


        override fun getItem(position: Int): Fragment {

            return mFragmentList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        override fun getCount() = mFragmentList.size
    }
}
