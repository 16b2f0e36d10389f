/*
 * Drives the Search and Profile tabs of MainActivity with courses written straight to the
 * database. The search list shows every course sorted by name, narrows to names starting with the
 * typed text, and adds a matching course pushed after the text was typed. The profile tabs list
 * the published and saved courses of the profile passed to logIn.
 */
package com.elrofen.alexandria

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elrofen.alexandria.profile.ProfilePagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class BrowseTest : AppTest() {
    @Test
    fun searchFindsCoursesByNamePrefixAndFollowsNewOnes() {
        // The courses are pushed before logIn, so they already exist when the search tab loads.
        for (name in listOf("Kotlin Basics", "Java", "Kotlin Advanced")) db.child("courses").push().setValue(Course(courseName = name))
        val main = logIn(Profile("ann", "ann@example.com", "Ann"))
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_search
        idle()
        val results = main.findViewById<RecyclerView>(R.id.search_results_recycler_view)
        assertEquals(listOf("Java", "Kotlin Advanced", "Kotlin Basics"), results.texts(R.id.courseName))

        main.findViewById<EditText>(R.id.search_edit_text).setText("Kot")
        // setText alone filters the list with no submit; texts idles before reading, so the rows
        // are already rebound.
        assertEquals(listOf("Kotlin Advanced", "Kotlin Basics"), results.texts(R.id.courseName))
        db.child("courses").push().setValue(Course(courseName = "Kotlin Coroutines"))
        assertEquals(listOf("Kotlin Advanced", "Kotlin Basics", "Kotlin Coroutines"), results.texts(R.id.courseName))
    }

    @Test
    fun profileTabsListPublishedAndSavedCourses() {
        val main = logIn(Profile("ann", "ann@example.com", "Ann", listOf(Course(courseName = "Mine")), listOf(Course(courseName = "Theirs"))))
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        idle()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Authored Courses", "Saved Courses"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("Mine"), main.findViewById<RecyclerView>(R.id.userCreatedCoursesRecycler).texts(R.id.courseName))
        assertEquals(listOf("Theirs"), main.findViewById<RecyclerView>(R.id.userSavedCoursesRecycler).texts(R.id.courseName))

        // A page made but not yet shown hears no change of the courses
        ProfilePagerAdapter(main.supportFragmentManager).getItem(0)
        // This change has to arrive without error even though the page from getItem is never
        // attached.
        db.child("courses").push().setValue(Course(courseName = "New"))
        idle()
    }
}
