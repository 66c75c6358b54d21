/*
 * Serves pager pages from a list filled by addFragment, in the order added; getItem returns the
 * fragment at that position, and the page count is the list size.
 */
package app.welritix.com.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(manager: FragmentManager) :
    FragmentPagerAdapter(manager) {
  private val mFragmentList = ArrayList<Fragment>()

  override fun getItem(i: Int): Fragment {
      return mFragmentList[i]
  }

  override fun getCount(): Int {
      return mFragmentList.size
  }

  fun addFragment(fragment: Fragment) {
      mFragmentList.add(fragment)
  }
}
