/*
 * Exercises CourseActivity and the course cards on Home and Search with one fixed course of two
 * units, seeding Storage and the database directly. Web modules open WebModuleActivity, and
 * documents open PDFModuleActivity, which caches the file and deletes it on destroy. The popup
 * menus offer Save or Remove and Report to readers, and Remove, Edit and Delete to the author.
 * Delete removes the course from the profile, the database and Storage, but the default image
 * stays.
 */
package com.elrofen.alexandria

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class CourseTest : AppTest() {
    private val storage get() = FirebaseStorage.getInstance().reference
    private val course by lazy {
        // Unit A holds a Website and a Document module, Unit B a Video. "cover" and "doc1" are the
        // Storage names that the tests seed.
        Course("cover", "Kotlin", "Learn Kotlin", listOf(
            Unit("Unit A", listOf(Module(0, "Page", "", "https://example.com/page", "Website"), Module(0, "Notes", "", "doc1", "Document"))),
            Unit("Unit B", listOf(Module(0, "Talk", "", "https://example.com/video", "Video")))))
    }

    /**
     * Same check as EditorTest.stored: a failed download-URL task means the file is absent.
     */
    private fun stored(path: String): Boolean = storage.child(path).downloadUrl.also { idle() }.isSuccessful

    /** Opens the course from its card on Home, as a user does. */
    private fun openFromHome(profile: Profile): CourseActivity {
        // Home shows cards for the profile's saved courses, so callers pass the course in
        // coursesSaved.
        val main = logIn(profile)
        val cards = main.findViewById<RecyclerView>(R.id.homeCourseRecycler)
        // texts idles, which makes the cards bound before one is clicked.
        cards.texts(R.id.courseName)
        cards.getChildAt(0).click()
        // started takes the intent that the card click sent; launch parcels it, so the Course
        // extra must survive that trip.
        return launch(CourseActivity::class.java, started())
    }

    /**
     * Presses a button of the newest AlertDialog, which is the report confirmation.
     */
    private fun answerReport(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).click()
    }

    @Test
    fun openedCourseShowsItsCoverUnitsAndModules() {
        // Seeds the files the course names, so the cover can load and the document can download.
        storage.child("images/cover").putFile(imageUri("ic_add"))
        storage.child("documents/doc1").putFile(fileUri("notes.pdf", "%PDF-1.4".toByteArray()))
        idle()
        val activity = openFromHome(Profile("ann", "ann@example.com", "Ann", coursesSaved = listOf(course)))
        assertEquals("Kotlin", activity.findViewById<TextView>(R.id.courseName).text)
        assertEquals("Learn Kotlin", activity.findViewById<TextView>(R.id.courseDesc).text)
        assertTrue(activity.findViewById<ImageView>(R.id.courseImage).loaded())

        val units = activity.findViewById<RecyclerView>(R.id.unitRecycler)
        assertEquals(listOf("Unit A", "Unit B"), units.texts(R.id.tv_unit))
        val unitA = units.getChildAt(0)
        val modules = unitA.findViewById<RecyclerView>(R.id.moduleRecycler)
        assertEquals(listOf("Page", "Notes"), modules.texts(R.id.tvModuleName))
        // The unit card toggles its module list. After each click the row is fetched again, since
        // rebinding may change the child view.
        unitA.findViewById<View>(R.id.unitCard).click()
        assertEquals(View.GONE, units.getChildAt(0).findViewById<View>(R.id.moduleRecycler).visibility)
        units.getChildAt(0).findViewById<View>(R.id.unitCard).click()
        assertEquals(View.VISIBLE, units.getChildAt(0).findViewById<View>(R.id.moduleRecycler).visibility)

        // The Website module opens WebModuleActivity with its url, and back finishes it.
        modules.getChildAt(0).findViewById<View>(R.id.moduleCard).click()
        val web = launch(WebModuleActivity::class.java, started())
        assertEquals("https://example.com/page", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        web.findViewById<View>(R.id.web_btn_back).click()
        assertTrue(web.isFinishing)

        modules.getChildAt(1).findViewById<View>(R.id.moduleCard).click()
        val intent = started()
        assertEquals(PDFModuleActivity::class.java.name, intent.component!!.className)
        // Built through the controller rather than launch, so it can be paused, stopped and
        // destroyed afterwards.
        val pdf = org.robolectric.Robolectric.buildActivity(PDFModuleActivity::class.java, intent).setup()
        idle()
        val cached = File(app.cacheDir, "temp_pdf.pdf")
        // The document is downloaded into temp_pdf.pdf in the cache dir, and destroy deletes that
        // file.
        assertEquals("%PDF-1.4", cached.readText())
        pdf.pause().stop().destroy()
        assertFalse(cached.exists())
    }

    @Test
    fun othersSaveRemoveAndReportBehindAYesNoDialog() {
        val activity = openFromHome(Profile("ann", "ann@example.com", "Ann", coursesSaved = listOf(course)))
        val button = activity.findViewById<ImageButton>(R.id.courseActivityDropdownButton)
        // menu returns the titles shown before choosing. Because the course is saved, Remove is
        // offered, and choosing it empties coursesSaved.
        assertEquals(listOf("Remove", "Report"), menu(button, "Remove"))
        assertEquals(emptyList<Any>(), app.profile!!.coursesSaved)
        // After Remove the same button offers Save. Saving writes the course into the stored
        // profile, which is read back from the database.
        assertEquals(listOf("Save", "Report"), menu(button, "Save"))
        assertEquals(listOf(course.id), read(app.profileDatabaseRef!!, Profile::class.java)!!.coursesSaved.map { it.id })

        // Reports are a counter under reported_content, keyed by course id.
        val reports = db.child("reported_content").child(course.id)
        menu(button, "Report")
        // No leaves the counter unset, and each Yes adds one, so two Yes answers give 2.
        answerReport(DialogInterface.BUTTON_NEGATIVE)
        assertNull(read(reports, Int::class.java))
        repeat(2) {
            menu(button, "Report")
            answerReport(DialogInterface.BUTTON_POSITIVE)
        }
        assertEquals(2, read(reports, Int::class.java))
    }

    @Test
    fun othersSaveAndReportFromACard() {
        db.child("courses").push().setValue(course)
        val main = logIn(Profile("ann", "ann@example.com", "Ann"))
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_search
        idle()
        val card = main.findViewById<RecyclerView>(R.id.search_results_recycler_view).also { it.texts(R.id.courseName) }.getChildAt(0)
        // On a search card the menu switches to Remove once the course is saved, and Report asks
        // through the same Yes/No dialog.
        assertEquals(listOf("Save", "Report"), menu(card.findViewById(R.id.courseDropdownButton), "Save"))
        assertEquals(listOf(course.id), read(app.profileDatabaseRef!!, Profile::class.java)!!.coursesSaved.map { it.id })
        assertEquals(listOf("Remove", "Report"), menu(card.findViewById(R.id.courseDropdownButton), "Report"))
        answerReport(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, read(db.child("reported_content").child(course.id), Int::class.java))
    }

    @Test
    fun authorDeletesFromACardWithItsStoredFiles() {
        storage.child("images/cover").putFile(imageUri("ic_add"))
        storage.child("documents/doc1").putFile(fileUri("notes.pdf", "%PDF-1.4".toByteArray()))
        db.child("courses").push().setValue(course)
        val main = logIn(Profile("ann", "ann@example.com", "Ann", coursesPublished = listOf(course), coursesSaved = listOf(course)))
        val cards = main.findViewById<RecyclerView>(R.id.homeCourseRecycler)
        cards.texts(R.id.courseName)
        // The author sees Remove, Edit and Delete. Delete drops the card, the published entry, the
        // course node and both stored files.
        assertEquals(listOf("Remove", "Edit", "Delete"), menu(cards.getChildAt(0).findViewById(R.id.courseDropdownButton), "Delete"))
        assertEquals(emptyList<String>(), cards.texts(R.id.courseName))
        assertEquals(emptyList<Any>(), read(app.profileDatabaseRef!!, Profile::class.java)!!.coursesPublished)
        // Reading the courses node as a Map gives null once its only course is gone.
        assertNull(read(db.child("courses"), Map::class.java))
        assertFalse(stored("images/cover"))
        assertFalse(stored("documents/doc1"))
    }

    @Test
    fun cardsLeftAfterADeleteOrRemoveOpenTheirOwnCourseAndTheSharedImageStays() {
        // Courses built from a name alone share the default image, so deleting one of them must
        // leave that file in place.
        storage.child("images/${app.defaultImage()}").putFile(imageUri("ic_add"))
        val courses = listOf("A", "B", "C").map { Course(courseName = it) }
        val main = logIn(Profile("ann", "ann@example.com", "Ann", coursesPublished = courses.take(1), coursesSaved = courses))
        val cards = main.findViewById<RecyclerView>(R.id.homeCourseRecycler)
        cards.texts(R.id.courseName)
        menu(cards.getChildAt(0).findViewById(R.id.courseDropdownButton), "Delete")
        assertTrue(stored("images/${app.defaultImage()}"))
        // After A is deleted, card 1 is C, so cards must still open their own course once their
        // positions shift.
        cards.getChildAt(1).click()
        assertEquals("C", started().getParcelableExtra("course", Course::class.java)!!.courseName)
        // Removing B leaves only C, and C's card must still open C.
        menu(cards.getChildAt(0).findViewById(R.id.courseDropdownButton), "Remove")
        assertEquals(listOf("C"), cards.texts(R.id.courseName))
        cards.getChildAt(0).click()
        assertEquals("C", started().getParcelableExtra("course", Course::class.java)!!.courseName)
    }

    @Test
    fun authorEditsAndDeletesFromTheCourseScreen() {
        db.child("courses").push().setValue(course)
        val activity = openFromHome(Profile("ann", "ann@example.com", "Ann", coursesPublished = listOf(course), coursesSaved = listOf(course)))
        val button = activity.findViewById<ImageButton>(R.id.courseActivityDropdownButton)
        // Edit starts EditCourseActivity for a result; Delete on the course screen clears the
        // published list and the course node.
        assertEquals(listOf("Remove", "Edit", "Delete"), menu(button, "Edit"))
        assertEquals(EditCourseActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        menu(button, "Delete")
        assertEquals(emptyList<Any>(), app.profile!!.coursesPublished)
        assertNull(read(db.child("courses"), Map::class.java))
    }
}
