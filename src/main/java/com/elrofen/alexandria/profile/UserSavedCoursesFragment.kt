/*
 * Lists the profile's saved courses, read once from the shared Alexandria profile each time the
 * view is created. Nothing refreshes the list afterwards.
 */
package com.elrofen.alexandria.profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrofen.alexandria.Alexandria
import com.elrofen.alexandria.Course
import com.elrofen.alexandria.CourseAdapter
import com.elrofen.alexandria.R

class UserSavedCoursesFragment : Fragment() {

    var courseList : List<Course> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_user_saved_courses, container, false)

        Log.d("Profile", "Saved Courses Selected")

        // If profile is null, courseList keeps its previous value, which is the empty initial list
        // on first creation.
        if (Alexandria.instance.profile != null) {
            courseList = Alexandria.instance.profile!!.coursesSaved.toMutableList()
        }

        val rv = view.findViewById<RecyclerView>(R.id.userSavedCoursesRecycler)

        rv.layoutManager = LinearLayoutManager(requireActivity().application)

        // The adapter receives a copy made by toMutableList, so later changes to coursesSaved do
        // not reach this screen until the view is recreated.
        rv.adapter = CourseAdapter(requireContext(), courseList)

        return view
    }
}
