/*
 * Course holds a course's image file name, title, description, units, id and creation time, and
 * can be passed between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and Creator reads them back in that same order, so the two must change together.
 * deleteCourse builds Firebase Storage paths from the stored image name and from each document
 * module's url, then asks Storage to delete those files.
 */
package com.elrofen.alexandria

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import java.util.Date

/**
 * With no arguments this builds a new course with one default Unit, a random id from
 * courseHashGenerator and the current time.
 */
class Course(
    var courseImage: String = Alexandria.instance.defaultImage(),
    var courseName: String = "Course Name",
    var courseDesc: String = "Course description",
    var units: List<Unit> = listOf(Unit()),
    var id: String = courseHashGenerator(),
    var timeCreated: Date = Date(System.currentTimeMillis())
) : Parcelable {

    // Copies the course; the unit list is copied into a new list by default
    fun copy(
        courseImage: String = this.courseImage,
        courseName: String = this.courseName,
        courseDesc: String = this.courseDesc,
        units: List<Unit> = this.units.toList(),
        id: String = this.id,
        timeCreated: Date = this.timeCreated
    ): Course {
        // The units list is new, but its Unit objects are the same instances as in this course.
        return Course(courseImage, courseName, courseDesc, units, id, timeCreated)
    }

    fun deleteCourse()
    {
        val storageRef = Firebase.storage.reference
        val courseImageRef = storageRef.child("images/${this.courseImage}")
        Log.d("Course Delete","Deleting course: ${this.courseImage}")
        // Deletion runs asynchronously, so this method returns before any file is removed. The
        // default image is shared by every course without a picture, so it stays.
        if (this.courseImage != Alexandria.instance.defaultImage()) {
            courseImageRef.delete()
                .addOnSuccessListener {
                    Log.d("Course Delete","Successfully deleted this course: ${this.courseImage}")
                }
                .addOnFailureListener {
                    // File deletion failed
                }
        }
        for (unit in units)
        {
            for (module in unit.modules)
            {
                // Only modules whose type is "Document" have a stored file, kept under documents/
                // and named by the module's url.
                if (module.type == "Document")
                {
                    val pdfRef = storageRef.child("documents/${module.url}")
                    pdfRef.delete()
                        .addOnSuccessListener { // File deleted successfully
                        }
                        .addOnFailureListener {
                            // File deletion failed
                        }
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseImage)
        parcel.writeString(courseName)
        parcel.writeString(courseDesc)
        // The count goes before the units so that createFromParcel knows how many to read back.
        parcel.writeInt(units.size)
        for (unit in units) {
            parcel.writeParcelable(unit, flags)
        }
        parcel.writeString(id)
        parcel.writeSerializable(timeCreated)
    }

    class Creator : Parcelable.Creator<Course> {
        override fun createFromParcel(parcel: Parcel): Course {
            val courseImage = parcel.readString()!!
            val courseName = parcel.readString()!!
            val courseDesc = parcel.readString()!!
            val count = parcel.readInt()
            val units = ArrayList<Unit?>(count)
            for (i in 0 until count) {
                // readParcelable returns a nullable value, which is why the list is typed Unit?
                // and cast when the Course is built.
                units.add(parcel.readParcelable(Course::class.java.classLoader))
            }
            val id = parcel.readString()!!
            // The Date was written with writeSerializable, so it comes back as a Serializable and
            // must be cast.
            val timeCreated = parcel.readSerializable() as Date
            @Suppress("UNCHECKED_CAST")
            return Course(courseImage, courseName, courseDesc, units as List<Unit>, id, timeCreated)
        }

        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Course> = Creator()
    }
}

//builds a random 11 character id from letters, digits, '-' and '_'
fun courseHashGenerator(): String{
    val source = ('A'..'Z') + ('a'..'z') + ('0'..'9') + '-' + '_'
    // Each of the 11 characters is drawn independently from the 64 symbols, giving 64^11 possible
    // ids.
    return (1..11).map { source.random() }.joinToString("")
}
