/*
 * Binds a list of Course objects to course_card rows in a RecyclerView. Each row loads its image
 * from Firebase Storage, opens CourseActivity when tapped, and has a popup menu for save, edit,
 * delete, remove and report. The menu items shown depend on whether the current profile from
 * Alexandria.instance has published or saved the course, matched by id. Every add or removal
 * replaces list with a new copy and then makes the matching notify call, which keeps the
 * RecyclerView in step with the data. A report needs a confirmation dialog and then reads a
 * counter in Firebase Realtime Database and writes it back.
 */
package com.elrofen.alexandria

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

//Manages contents of recycler view
class CourseAdapter(var context: Context, var list: List<Course>) :
    RecyclerView.Adapter<CourseAdapter.MyViewHolder>() {

    /**
     * Both are reassigned on every call to onBindViewHolder, and nothing reads them before the
     * first bind.
     */
    lateinit var storage: FirebaseStorage
    lateinit var storageRef: StorageReference

    /**
     * Copies before appending, so the list the caller passed in is left unchanged; a list of 3
     * becomes 4 and index 3 is reported as inserted.
     */
    fun addCourse(course: Course) {
        val newList = list.toMutableList()
        newList.add(course)
        list = newList
        notifyItemInserted(list.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.course_card, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! throws if no profile is set, so binding needs a signed-in profile; the menu
        // actions below use this instance, captured at bind time.
        val profile = Alexandria.instance.profile!!
        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference

        // courseImage is used as a file name under the images/ folder of the default storage
        // bucket.
        val imageRef = storageRef.child("images/${list[position].courseImage}")

        // The storage path is resolved to a download URL asynchronously, and Glide loads the image
        // only after that URL arrives, while the activity lives and the row still shows this course.
        imageRef.downloadUrl.addOnSuccessListener { uri ->
            if ((context as? Activity)?.isDestroyed != true && holder.bindingAdapterPosition == position) {
                Glide.with(context)
                    .load(uri)
                    .into(holder.courseImageView)
            }
        }

        holder.courseNameView.text = list[position].courseName
        holder.courseDescView.text = list[position].courseDesc

        // The position used here is the one captured at bind; the delete and remove paths call
        // notifyItemRangeChanged so the shifted rows are rebound with new positions.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, CourseActivity::class.java).apply {
                putExtra("coursePosition", position)
                putExtra("course", list[position])
                // NEW_TASK lets startActivity work even when context is not an Activity, such as
                // an application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        holder.dropdownButton.setOnClickListener {
            val popupMenu = PopupMenu(context, holder.dropdownButton)
            val menuInflater = popupMenu.menuInflater
            menuInflater.inflate(R.menu.course_card_menu, popupMenu.menu)
            // Both checks run each time the menu opens, so they reflect the profile's lists at
            // that moment rather than at bind time.
            val isAuthoredByProfile = profileAuthoredCourse(list[position])
            val isSavedByProfile = profileHasCourseSaved(list[position])
            // Authors get edit and delete in place of report; every other user gets only report
            // out of these three.
            if (isAuthoredByProfile) {
                popupMenu.menu.findItem(R.id.action_edit).isVisible = true
                popupMenu.menu.findItem(R.id.action_delete).isVisible = true
                popupMenu.menu.findItem(R.id.action_report).isVisible = false
            } else {
                popupMenu.menu.findItem(R.id.action_edit).isVisible = false
                popupMenu.menu.findItem(R.id.action_delete).isVisible = false
                popupMenu.menu.findItem(R.id.action_report).isVisible = true
            }
            // Exactly one of save and remove is visible, depending on whether the course is
            // already saved.
            if (isSavedByProfile) {
                popupMenu.menu.findItem(R.id.action_save).isVisible = false
                popupMenu.menu.findItem(R.id.action_remove).isVisible = true
            } else {
                popupMenu.menu.findItem(R.id.action_save).isVisible = true
                popupMenu.menu.findItem(R.id.action_remove).isVisible = false
            }
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_save -> {
                        profile.addToSavedCourses(list[position])
                        true
                    }
                    R.id.action_edit -> {
                        // Launch EditCourseActivity
                        val intent = Intent(context, EditCourseActivity::class.java).apply {
                            putExtra("course", list[position])
                        }
                        context.startActivity(intent)
                        // This runs right after startActivity, before the edit screen returns, so
                        // the row is rebound from the unchanged list entry.
                        notifyItemChanged(position)
                        true
                    }
                    R.id.action_delete -> {
                        // Read once: after notifyItemRemoved the holder has no position
                        val removedPosition = holder.absoluteAdapterPosition
                        // Delete the course and remove it from the list
                        profile.removeFromPublishedCourses(list[removedPosition])
                        // The profile drops the course first, then the course deletes itself, and
                        // only then is the local copy removed; removedPosition was read before the
                        // list shrinks.
                        list[removedPosition].deleteCourse()
                        list = list.toMutableList().apply {
                            removeAt(removedPosition)
                        }
                        notifyItemRemoved(removedPosition)
                        // itemCount is read after the removal, so the rows from removedPosition
                        // onward are rebound against the shorter list.
                        notifyItemRangeChanged(removedPosition, itemCount)
                        true
                    }
                    R.id.action_remove -> {
                        // Unlike delete, this only unsaves the course for the profile and drops it
                        // from this adapter; the course itself is not deleted.
                        val removedPosition = holder.absoluteAdapterPosition
                        profile.removeFromSavedCourses(list[removedPosition])
                        list = list.toMutableList().apply {
                            removeAt(removedPosition)
                        }
                        notifyItemRemoved(removedPosition)
                        notifyItemRangeChanged(removedPosition, itemCount)
                        true
                    }
                    R.id.action_report -> {
                        // The id is read through the holder's current position rather than the
                        // position captured at bind.
                        val contentId = list[holder.absoluteAdapterPosition].id

                        // Show a confirmation dialog before reporting
                        showReportConfirmationDialog(contentId)
                        true
                    }
                    else -> false
                }
            }
            popupMenu.show()
        }
    }

    /**
     * reportContent runs only on Yes, and the Toast appears as soon as the write is started,
     * without waiting for the database to answer.
     */
    fun showReportConfirmationDialog(contentId: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Report Content")
        builder.setMessage("Are you sure you want to report this content?")

        builder.setPositiveButton("Yes") { _, _ ->
            reportContent(contentId)

            // Show a confirmation Toast
            Toast.makeText(context, "Course has been reported successfully.", Toast.LENGTH_LONG).show()
        }

        builder.setNegativeButton("No") { _, _ ->
            // User canceled the report, do nothing
        }

        val dialog = builder.create()
        dialog.show()
    }

    // Increments the report count stored for this content
    fun reportContent(contentId: String) {
        val database = Firebase.database
        val myRef = database.reference.child("reported_content").child(contentId)

        // A single read is followed by a write of the incremented value, so the count is changed
        // once per confirmed report.
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A node that does not exist yet reads as null, which becomes 0, so the first
                // report stores 1.
                val currentCount = dataSnapshot.getValue(Int::class.java) ?: 0
                val newCount = currentCount + 1
                myRef.setValue(newCount)
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Matches by id instead of by reference, so a saved copy counts as the same course even if it
     * is a different object from the list entry.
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
     * Uses the same id match as profileHasCourseSaved, but checks the profile's published courses.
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
     * Looks up the four row views once when the holder is created, so later binds reuse them
     * instead of searching the layout again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var courseImageView: ImageView
        var courseNameView: TextView
        var courseDescView: TextView
        var dropdownButton: ImageButton

        init {
            courseImageView = itemView.findViewById(R.id.courseImage)
            courseNameView = itemView.findViewById(R.id.courseName)
            courseDescView = itemView.findViewById(R.id.courseDesc)
            dropdownButton = itemView.findViewById(R.id.courseDropdownButton)
        }
    }
}
