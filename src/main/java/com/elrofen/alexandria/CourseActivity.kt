/*
 * Shows one course passed in through the launching intent: its name, description, an image fetched
 * from Firebase Storage, and its units listed by UnitAdapter. A popup menu offers either edit and
 * delete or report, depending on whether the course is among the current profile's published
 * courses, and either save or remove, depending on whether it is already saved. Visibility is
 * recomputed each time the menu opens, from the shared profile in Alexandria.instance. Edit goes
 * through launchEditActivity; when the editor returns RESULT_OK with a "newCourse" extra,
 * updateCourseUI rebuilds the list, text, image and menu around the edited course. Reporting asks
 * for confirmation and then bumps a counter under reported_content/<course id> in the Realtime
 * Database.
 */
package com.elrofen.alexandria

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.elrofen.alexandria.login.parcelable

@Suppress("DEPRECATION")
class CourseActivity : ComponentActivity() {

    companion object {
        var units: MutableList<Unit> = mutableListOf<Unit>()
    }

    private lateinit var adapter: UnitAdapter
    lateinit var storage: FirebaseStorage
    /**
     * Assigned in onCreate and read again by updateCourseUI, so updateCourseUI depends on onCreate
     * having run first.
     */
    lateinit var storageRef: StorageReference
    private var unitList: List<String>? = null

    /* Declare the launcher at the top of your Activity/Fragment */
    val launchEditActivity: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            // A cancelled edit, or a result without a "newCourse" extra, leaves the screen as it
            // is.
            if (data != null && data.hasExtra("newCourse")) {
                // The non-null assertion throws if the extra is present but cannot be read back as
                // a Course.
                val newCourse = data.parcelable<Course>("newCourse")!!
                updateCourseUI(newCourse)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Asserted non-null, so opening this screen without a loaded profile crashes. The menu
        // lambdas capture this object, so save, delete and remove act on it directly.
        val profile : Profile = Alexandria.instance.profile!!

        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference

        val position = intent.getIntExtra("coursePosition", 1)
        // The "course" extra is required; a missing one makes the non-null assertion throw.
        val course = intent.parcelable<Course>("course")!!

        // Initialize the adapter and pass the course
        adapter = UnitAdapter(this, course)

        // Set the layout for the activity
        setContentView(R.layout.activity_course)

        // Set up RecyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.unitRecycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val courseName = findViewById<TextView>(R.id.courseName)
        val courseDesc = findViewById<TextView>(R.id.courseDesc)
        val courseImage = findViewById<ImageView>(R.id.courseImage)
        courseName.text = course.courseName
        courseDesc.text = course.courseDesc
        Log.d("courseImage", course.courseImage)
        // The stored image name is placed under the images folder, so a courseImage of "cover.png"
        // resolves to images/cover.png. The download URL arrives asynchronously, after onCreate
        // has returned.
        val imageRef = storageRef.child("images/${course.courseImage}")
        // Glide refuses a destroyed activity, so a URL arriving after the activity is destroyed is
        // not loaded into its view.
        imageRef.downloadUrl.addOnSuccessListener { downloadUrl ->
            if (!isDestroyed) Glide.with(this).load(downloadUrl).into(courseImage)
        }
        // Set up back button
        findViewById<ImageButton>(R.id.back_button_course).setOnClickListener {
            finish() // This will return to the previous activity
        }
        // Set up the kebab button
        val dropdownButton : ImageButton = findViewById<ImageButton>(R.id.courseActivityDropdownButton)
        // The menu is inflated anew on every click, so it reflects changes made since it was last
        // opened. For example, after choosing save, the next opening shows remove instead.
        dropdownButton.setOnClickListener {
            val popupMenu = PopupMenu(this, dropdownButton)
            popupMenu.menuInflater.inflate(R.menu.course_card_menu, popupMenu.menu)

            // Determine if the user authored the course
            val authored : Boolean = profileAuthoredCourse(course)
            // Both checks match by course id rather than by object identity, so a copy of the
            // course received through the intent still matches the profile's entries.
            val saved = profileHasCourseSaved(course)

            // Set the visibility of the edit menu item based on the author status
            if (authored) {
                popupMenu.menu.findItem(R.id.action_edit).isVisible = true
                popupMenu.menu.findItem(R.id.action_delete).isVisible = true
                popupMenu.menu.findItem(R.id.action_report).isVisible = false
            } else {
                popupMenu.menu.findItem(R.id.action_edit).isVisible = false
                popupMenu.menu.findItem(R.id.action_delete).isVisible = false
                popupMenu.menu.findItem(R.id.action_report).isVisible = true
            }

            if (saved) {
                popupMenu.menu.findItem(R.id.action_save).isVisible = false
                popupMenu.menu.findItem(R.id.action_remove).isVisible = true
            } else {
                popupMenu.menu.findItem(R.id.action_save).isVisible = true
                popupMenu.menu.findItem(R.id.action_remove).isVisible = false
            }
            // Returning true marks the item as handled; any id not listed falls through to false.
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_save -> {
                        profile.addToSavedCourses(course)
                        true
                    }
                    R.id.action_edit -> {
                        val intent = Intent(this, EditCourseActivity::class.java).apply {
                            putExtra("course", course)
                        }
                        // The editor receives the current course, and its answer comes back
                        // through launchEditActivity, which calls updateCourseUI.
                        launchEditActivity.launch(intent)
                        true
                    }
                    R.id.action_delete -> {
                        // This only changes the profile's published list. The screen stays open
                        // and keeps showing the course.
                        profile.removeFromPublishedCourses(course)
                        true
                    }
                    R.id.action_remove -> {
                        profile.removeFromSavedCourses(course)
                        true
                    }
                    R.id.action_report -> {
                        // Handle report action
                        showReportConfirmationDialog(course.id)
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        }
    }

    /**
     * Scans the saved courses in order and stops at the first matching id; an empty list yields
     * false. It reads the profile again on every call instead of using the reference captured in
     * onCreate.
     */
    fun profileHasCourseSaved(course: Course): Boolean {
        val profile = Alexandria.instance.profile!!
        val savedCourses = profile.coursesSaved
        for (savedCourse in savedCourses) {
            if (savedCourse.id == course.id) {
                return true
            }
        }
        return false

    }

    /**
     * Works the same way as profileHasCourseSaved, but over the published courses. This is what
     * decides whether edit and delete, or report, are shown.
     */
    fun profileAuthoredCourse(course: Course): Boolean {
        val profile = Alexandria.instance.profile!!
        val publishedCourses = profile.coursesPublished
        for (publishedCourse in publishedCourses) {
            if (publishedCourse.id == course.id) {
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds everything onCreate set up for the course except the back button. A new adapter and
     * layout manager replace the old ones, and setOnClickListener replaces the earlier menu
     * listener, so later menu actions act on the edited course rather than the original one.
     */
    private fun updateCourseUI(course: Course) {
        val profile : Profile = Alexandria.instance.profile!!
        // Initialize the adapter and pass the course
        adapter = UnitAdapter(this, course)

        // Set up RecyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.unitRecycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val courseName = findViewById<TextView>(R.id.courseName)
        val courseDesc = findViewById<TextView>(R.id.courseDesc)
        val courseImage = findViewById<ImageView>(R.id.courseImage)
        courseName.text = course.courseName
        courseDesc.text = course.courseDesc
        // Fetches the image again, using the edited course's image name, since the edit may have
        // changed it.
        val imageRef = storageRef.child("images/${course.courseImage}")
        imageRef.downloadUrl.addOnSuccessListener { downloadUrl ->
            if (!isDestroyed) Glide.with(this).load(downloadUrl).into(courseImage)
        }
        // Set up the kebab button
        val dropdownButton : ImageButton = findViewById<ImageButton>(R.id.courseActivityDropdownButton)
        dropdownButton.setOnClickListener {
            val popupMenu = PopupMenu(this, dropdownButton)
            popupMenu.menuInflater.inflate(R.menu.course_card_menu, popupMenu.menu)

            // Determine if the user authored the course
            val authored : Boolean = profileAuthoredCourse(course)
            val saved = profileHasCourseSaved(course)

            // Set the visibility of the edit menu item based on the author status
            if (authored) {
                popupMenu.menu.findItem(R.id.action_edit).isVisible = true
                popupMenu.menu.findItem(R.id.action_delete).isVisible = true
                popupMenu.menu.findItem(R.id.action_report).isVisible = false
            } else {
                popupMenu.menu.findItem(R.id.action_edit).isVisible = false
                popupMenu.menu.findItem(R.id.action_delete).isVisible = false
                popupMenu.menu.findItem(R.id.action_report).isVisible = true
            }

            if (saved) {
                popupMenu.menu.findItem(R.id.action_save).isVisible = false
                popupMenu.menu.findItem(R.id.action_remove).isVisible = true
            } else {
                popupMenu.menu.findItem(R.id.action_save).isVisible = true
                popupMenu.menu.findItem(R.id.action_remove).isVisible = false
            }
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_save -> {
                        profile.addToSavedCourses(course)
                        true
                    }
                    R.id.action_edit -> {
                        val intent = Intent(this, EditCourseActivity::class.java).apply {
                            putExtra("course", course)
                        }
                        launchEditActivity.launch(intent)
                        true
                    }
                    R.id.action_delete -> {
                        profile.removeFromPublishedCourses(course)
                        true
                    }
                    R.id.action_remove -> {
                        profile.removeFromSavedCourses(course)
                        true
                    }
                    R.id.action_report -> {
                        // Handle report action
                        showReportConfirmationDialog(course.id)
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        }
    }

    /**
     * Called with the course id from the menu. Only the Yes button leads to reportContent; No just
     * closes the dialog.
     */
    fun showReportConfirmationDialog(contentId: String) {
        Log.d("report testing", "You clicked the report button!")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Report Content")
        builder.setMessage("Are you sure you want to report this content?")
        builder.setPositiveButton("Yes") { _, _ ->
            // Proceed with reporting
            reportContent(contentId)
        }
        builder.setNegativeButton("No") { _, _ ->
            // Do nothing, just dismiss the dialog
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun reportContent(contentId: String) {
        // Increment the report count stored for this content ID
        val dbRef = Firebase.database.reference.child("reported_content").child(contentId)
        // Reads the current value once and writes back that value plus one. A missing node reads
        // as null and becomes 0, so the first report stores 1, and a stored 4 becomes 5.
        dbRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val currentReports = dataSnapshot.getValue(Int::class.java) ?: 0
                dbRef.setValue(currentReports + 1)
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }
}
