/*
 * Lists the courses the current profile has published. onCreateView copies coursesPublished from
 * the shared Alexandria profile, wraps it in a CourseAdapter and registers a listener on the
 * "courses" database node. Each change there re-reads the profile's list rather than the snapshot,
 * then refreshes the adapter. onDestroyView removes the listener.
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
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.elrofen.alexandria.Alexandria
import com.elrofen.alexandria.Course
import com.elrofen.alexandria.CourseAdapter
import com.elrofen.alexandria.R

class UserCreatedCoursesFragment : Fragment() {

    /**
     * This is set in onCreateView; onDataChange reads it, so the listener must not fire before
     * then.
     */
    lateinit var adapter: CourseAdapter
    var courseList : List<Course> = mutableListOf()

    /**
     * This reference is created when the fragment is constructed, before any view exists.
     */
    private val databaseReference: DatabaseReference = FirebaseDatabase.getInstance()
        .getReference("courses")

    private val valueEventListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {

            // The snapshot is not read here. If profile is null, the previous courseList is kept
            // and redisplayed.
            if (Alexandria.instance.profile != null) {
                courseList = Alexandria.instance.profile!!.coursesPublished.toMutableList()
            }

            // The adapter holds its own reference, so it is handed the new list
            adapter.list = courseList
            adapter.notifyDataSetChanged()
        }

        // A cancelled listen leaves the displayed list as it was.
        override fun onCancelled(error: DatabaseError) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_user_created_courses, container, false)

        Log.d("Profile", "Authored Courses Selected")

        // A null profile leaves courseList as the empty initial list, or as whatever an earlier
        // view of this fragment loaded.
        if (Alexandria.instance.profile != null) {
            courseList = Alexandria.instance.profile!!.coursesPublished.toMutableList()
        }

        val rv = view.findViewById<RecyclerView>(R.id.userCreatedCoursesRecycler)

        rv.layoutManager = LinearLayoutManager(requireActivity().application)

        adapter = CourseAdapter(requireContext(), courseList)

        rv.adapter = adapter

        // Registered once the adapter exists, and removed with the view
        databaseReference.addValueEventListener(valueEventListener)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        databaseReference.removeEventListener(valueEventListener)
    }

}
