/*
 * Shows the courses whose courseName starts with the text typed into a search box, in a
 * RecyclerView that a CourseAdapter draws from coursesList. Each text change stores the query and
 * runs a one-time prefix query on the "courses" node. A lasting listener, attached when the
 * fragment is built and removed in onDestroy, re-runs the current query whenever that node
 * changes. Each query result clears and refills the shared list, then tells the adapter to redraw.
 */
package com.elrofen.alexandria

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class SearchFragment : Fragment() {
    private lateinit var searchResultsRecyclerView: RecyclerView
    private lateinit var searchAdapter: CourseAdapter
    private val coursesList = mutableListOf<Course>()
    private val databaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child("courses")
    /**
     * Keeps the last typed text, so a database change re-runs the search the user is looking at
     * rather than an empty one.
     */
    private var queryString: String = ""

    private val valueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            searchCourses(queryString)
        }

        override fun onCancelled(databaseError: DatabaseError) {
        }
    }

    init {
        // re-run the current search whenever the courses change
        databaseReference.addValueEventListener(valueEventListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)

        searchResultsRecyclerView = view.findViewById(R.id.search_results_recycler_view)
        searchResultsRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is given the same list object that searchCourses clears and refills, so
        // results show without handing it a new list.
        searchAdapter = CourseAdapter(requireContext(), coursesList)
        searchResultsRecyclerView.adapter = searchAdapter

        val searchEditText: EditText = view.findViewById(R.id.search_edit_text)
        // An empty query matches every course that has a courseName, so the full list shows before
        // anything is typed.
        searchCourses("")

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no-op
            }

            override fun afterTextChanged(s: Editable?) {
                queryString = s.toString()
                searchCourses(queryString)
            }
        })

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        databaseReference.removeEventListener(valueEventListener)
    }

    private fun searchCourses(query: String) {
        databaseReference.orderByChild("courseName").startAt(query).endAt(query + "\uf8ff")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Queries can overlap while typing, and each answer clears and refills the
                    // list, so whichever answer arrives last decides what is shown.
                    coursesList.clear()
                    for (childSnapshot in snapshot.children) {
                        val course = childSnapshot.getValue(Course::class.java)
                        // Children that yield no value are skipped, so the list can be shorter
                        // than the snapshot.
                        if (course != null) {
                            coursesList.add(course)
                        }
                    }
                    searchAdapter.notifyDataSetChanged()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                }
            })
    }
}
