/*
 * Supplies the profile pager's pages and titles: position 0 gives the authored-courses list and
 * position 1 gives the saved-courses list.
 */
package com.elrofen.alexandria.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ProfilePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> UserCreatedCoursesFragment()
            1 -> UserSavedCoursesFragment()
            else -> UserCreatedCoursesFragment()
        }
    }

    /**
     * This count limits positions to 0 and 1, so the else branches above only matter if the count
     * grows.
     */
    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Authored Courses"
            1 -> "Saved Courses"
            else -> ""
        }
    }

}
