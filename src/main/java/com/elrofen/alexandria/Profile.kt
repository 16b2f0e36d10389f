/*
 * Holds a user's profile with their published and saved course lists, keeps it in step with the
 * Firebase Realtime Database, and lets it travel in a Parcel. Each add, remove or update builds a
 * new list, assigns it, then writes the whole profile object to
 * Alexandria.instance.profileDatabaseRef. That reference must be set before any of these calls.
 * Removing a published course also deletes the entries with that id from the shared "courses"
 * node. Writing to and reading from a Parcel follow one fixed order: three strings, then the
 * published courses prefixed by their count, then the saved courses prefixed by their count.
 */
package com.elrofen.alexandria

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

class Profile(
    var username: String = "username",
    var email: String = "example@gmail.com",
    var displayName: String = "default name",
    var coursesPublished: List<Course> = emptyList(),
    var coursesSaved: List<Course> = emptyList()
) : Parcelable {

    /**
     * No duplicate check is made, so adding the same course twice stores it twice.
     */
    fun addToSavedCourses(course: Course) {
        val updatedCourses = coursesSaved.toMutableList()
        updatedCourses.add(course)
        coursesSaved = updatedCourses
        updateSavedCoursesDatabase(updatedCourses)
    }

    fun removeFromSavedCourses(course: Course) {
        val updatedCourses = coursesSaved.toMutableList()
        // Matches by id rather than by object identity, so every entry sharing that id is removed,
        // not just one.
        updatedCourses.removeAll { it.id == course.id }
        coursesSaved = updatedCourses
        updateSavedCoursesDatabase(updatedCourses)
    }

    /**
     * Writes the whole profile rather than one list, so all fields, including the published list,
     * are overwritten at the profile path; the !! throws if no profile reference has been set.
     */
    private fun updateSavedCoursesDatabase(savedCourses: List<Course>) {
        val database = Firebase.database.reference
        val coursesReference = Alexandria.instance.profileDatabaseRef!! // coursesReference is a reference to the profile object

        // update the entire profile object in the database
        coursesReference.setValue(this)
    }

    fun addToPublishedCourses(course: Course) {
        val updatedCourses = coursesPublished.toMutableList()
        updatedCourses.add(course)
        coursesPublished = updatedCourses
        updatePublishedCoursesDatabase(updatedCourses, course)
    }

    private fun updatePublishedCoursesDatabase(publishedCourses: List<Course>, course: Course){
        val database = Firebase.database.reference
        val coursesReference = Alexandria.instance.profileDatabaseRef!! // coursesReference is a reference to the profile object

        // update the entire profile object in the database
        coursesReference.setValue(this)
    }

    fun removeFromPublishedCourses(course: Course) {
        val updatedCourses = coursesPublished.toMutableList()
        updatedCourses.removeAll { it.id == course.id } // Use course.id for unique comparison
        coursesPublished = updatedCourses
        deletePublishedCoursesDatabase(updatedCourses, course)
    }

    fun updatePublishedCourses(course: Course) {
        // replace every published course that has the same id
        coursesPublished = coursesPublished.map { publishedCourse ->
            if (publishedCourse.id == course.id) course else publishedCourse
        }
        // If no id matched, the list keeps the same content but the profile is still written
        // again.
        updatePublishedCoursesDatabase(coursesPublished, course)
    }

    /**
     * Two independent database operations start here: the profile is overwritten first, then a
     * one-time query on "courses" ordered by "id" finds entries equal to course.id. For example,
     * if two children under "courses" both have that id, both are removed.
     */
    private fun deletePublishedCoursesDatabase(publishedCourses: List<Course>, course: Course) {
        val database = Firebase.database
        val coursesReference = database.reference
        // update the entire profile object in the database
        val updateReference = Alexandria.instance.profileDatabaseRef!!
        updateReference.setValue(this)

        // remove the matching course from the shared courses list
        val publishedCoursesRef = coursesReference.child("courses")
        publishedCoursesRef.orderByChild("id")
            .equalTo(course.id)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    snapshot.children.forEach {
                        it.ref.removeValue()
                    }
                }

                // A cancelled query is ignored, so the shared entries are left in place while the
                // profile write still goes ahead.
                override fun onCancelled(error: DatabaseError) {
                }
            })
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel exactly; each list is written as its size
     * followed by that many courses, each in Course's own parcel form.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.username)
        parcel.writeString(this.email)
        parcel.writeString(this.displayName)

        // writing coursesPublished to the parcel
        parcel.writeInt(coursesPublished.size)
        for (course in coursesPublished) {
            course.writeToParcel(parcel, flags)
        }

        // writing coursesSaved to the parcel
        parcel.writeInt(coursesSaved.size)
        for (course in coursesSaved) {
            course.writeToParcel(parcel, flags)
        }
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. For example, a profile with 2
     * published and 0 saved courses is read as three strings, the count 2, two courses, then the
     * count 0.
     */
    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel): Profile {
            val username = parcel.readString()!!
            val email = parcel.readString()!!
            val displayName = parcel.readString()!!

            val coursesPublishedSize = parcel.readInt()
            val coursesPublished = mutableListOf<Course>()

            repeat(coursesPublishedSize) {
                // Course.CREATOR has to read exactly what Course.writeToParcel wrote, otherwise
                // the saved-list count below is read from the wrong position.
                val course = Course.CREATOR.createFromParcel(parcel)
                coursesPublished.add(course)
            }

            val coursesSavedSize = parcel.readInt()
            val coursesSaved = mutableListOf<Course>()

            repeat(coursesSavedSize) {
                val course = Course.CREATOR.createFromParcel(parcel)
                coursesSaved.add(course)
            }
            return Profile(username, email, displayName, coursesPublished, coursesSaved)
        }
        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }
}
