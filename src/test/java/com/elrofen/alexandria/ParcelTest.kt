/*
 * Round-trips a Course through an Intent's parcel and a Profile through its own Parcelable code.
 * Both are compared by the field lists that describe builds, which flatten a course together with
 * its units and modules.
 */
package com.elrofen.alexandria

import android.content.Intent
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test

class ParcelTest : AppTest() {
    /**
     * Has one unit with two modules and one unit with none, so an empty module list is covered.
     */
    private fun course(name: String) = Course(
        "cover", name, "about $name",
        listOf(Unit("Unit 1", listOf(Module(7, "Page", "d", "https://example.com", "Website"), Module(8, "Doc", "d2", "key", "Document"))), Unit("Empty", emptyList())))

    private fun describe(c: Course) = listOf(c.courseImage, c.courseName, c.courseDesc, c.id, c.timeCreated) +
        c.units.map { u -> listOf(u.unitName) + u.modules.map { listOf(it.moduleImage, it.moduleName, it.moduleDesc, it.url, it.type) } }

    @Test
    fun courseAndProfilePassThroughIntentsAndParcelsUnchanged() {
        val course = course("Kotlin")
        val intent = Intent().putExtra("course", course)
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // Rewinds the parcel, so reading starts where writing began.
        parcel.setDataPosition(0)
        val back = Intent.CREATOR.createFromParcel(parcel)
        // Without the app's class loader, the extras bundle can't recreate Course.
        back.setExtrasClassLoader(Course::class.java.classLoader)
        assertEquals(describe(course), describe(back.getParcelableExtra("course", Course::class.java)!!))

        // Two saved courses check that the order of the list survives.
        val profile = Profile("user", "u@example.com", "User", listOf(course), listOf(course("Saved"), course("Other")))
        val p = Parcel.obtain()
        profile.writeToParcel(p, 0)
        p.setDataPosition(0)
        val copy = Profile.CREATOR.createFromParcel(p)
        assertEquals(listOf("user", "u@example.com", "User"), listOf(copy.username, copy.email, copy.displayName))
        assertEquals(profile.coursesPublished.map(::describe), copy.coursesPublished.map(::describe))
        assertEquals(profile.coursesSaved.map(::describe), copy.coursesSaved.map(::describe))
    }
}
