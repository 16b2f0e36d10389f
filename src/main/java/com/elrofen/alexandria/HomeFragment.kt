package com.elrofen.alexandria

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference

class HomeFragment : Fragment() {
    //this fragment corresponds with the home page fragment where the feed is displayed.
    private lateinit var courseDatabase: DatabaseReference      //unused
    companion object {
        //the course list is static to persist between fragment changes/activity stops
        var courseList: MutableList<Course> = ArrayList<Course>() //list of saved courses to be shown in the home fragment
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        Log.d("savedCourses", Alexandria.instance.profile.toString())
        // Without a profile, the list from the last view creation is shown, or an empty list the
        // first time.
        if(Alexandria.instance.profile != null){
            // toMutableList builds a new list, so adding to or removing from courseList leaves
            // coursesSaved as it is.
            courseList = Alexandria.instance.profile!!.coursesSaved.toMutableList()
            Log.d("savedCourses", Alexandria.instance.profile?.coursesSaved.toString())
        }
        val recyclerView = root.findViewById<RecyclerView>(R.id.homeCourseRecycler)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity().application)
        // The adapter keeps the list object current at this point; a later reassignment of
        // courseList is not seen by it.
        recyclerView.adapter = CourseAdapter(requireContext(), courseList)
        return root
    }

}
