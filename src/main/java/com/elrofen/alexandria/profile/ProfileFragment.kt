/*
 * Builds a profile screen with two tabs. It inflates the layout, attaches a ProfilePagerAdapter to
 * the view pager, and then links the tab strip to that pager.
 */
package com.elrofen.alexandria.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.elrofen.alexandria.R

class ProfileFragment : Fragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_profile_courses, container, false)

        viewPager = view.findViewById(R.id.profile_view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)

        // The adapter uses childFragmentManager because the pages are nested inside this fragment,
        // so their lifecycle follows this fragment.
        val adapter = ProfilePagerAdapter(childFragmentManager)
        viewPager.adapter = adapter

        // This must come after the adapter is set, because the tabs are built from the adapter's
        // page count and titles.
        tabLayout.setupWithViewPager(viewPager)

        return view
    }

}
