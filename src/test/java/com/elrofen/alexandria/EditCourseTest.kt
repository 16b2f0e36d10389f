/*
 * Tests EditCourseActivity as reached from the Profile tab: the author's course screen picks Edit,
 * the editor is filled from the stored course, and saving writes it back under the same id. Saving
 * stores a replaced cover and new documents and deletes a document whose module was removed. It
 * also updates the profile and refreshes the course screen and the authored list once the result
 * is handed back. A failed upload saves nothing and keeps the old document.
 */
package com.elrofen.alexandria

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EditCourseTest : EditorTest() {
    /**
     * The same course shape as in CourseTest; openEditor seeds "cover" and "doc1" into Storage.
     */
    private val course = Course("cover", "Kotlin", "Learn Kotlin", listOf(
        Unit("Unit A", listOf(Module(0, "Page", "", "https://example.com/page", "Website"), Module(0, "Notes", "", "doc1", "Document"))),
        Unit("Unit B", listOf(Module(0, "Talk", "", "https://example.com/video", "Video")))))
    /**
     * These three are set by openEditor and read by save and the assertions, so every test calls
     * openEditor first.
     */
    private lateinit var main: MainActivity
    private lateinit var view: CourseActivity
    private lateinit var request: Intent

    /** Opens the author's course from the Profile tab and picks Edit in its menu. */
    private fun openEditor(): EditCourseActivity {
        val storage = FirebaseStorage.getInstance().reference
        storage.child("images/cover").putFile(imageUri("ic_add"))
        storage.child("documents/doc1").putFile(fileUri("old.pdf", "%PDF-old".toByteArray()))
        // Another course is pushed first, so save has to find the edited course by id rather than
        // by position.
        db.child("courses").push().setValue(Course(courseName = "Other"))
        db.child("courses").push().setValue(course)
        main = logIn(Profile("ann", "ann@example.com", "Ann", coursesPublished = listOf(course)))
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        idle()
        main.findViewById<RecyclerView>(R.id.userCreatedCoursesRecycler).row(0).click()
        view = launch(CourseActivity::class.java, started())
        menu(view.findViewById<ImageButton>(R.id.courseActivityDropdownButton), "Edit")
        // Kept so that save can hand the editor's result back to the course screen that started
        // it.
        request = shadowOf(view).nextStartedActivityForResult.intent
        return launch(EditCourseActivity::class.java, request)
    }

    /** Saves, and hands the result back to the course screen. */
    private fun save(edit: EditCourseActivity): Course {
        edit.findViewById<View>(R.id.saveButton).click()
        assertTrue(edit.isFinishing)
        // Receiving the result makes CourseActivity show the saved course.
        shadowOf(view).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idle()
        return courses().single { it.id == course.id }
    }

    @Test
    fun editedCourseIsSavedWithItsNewCoverAndDocumentsAndShown() {
        val edit = openEditor()
        val editor = edit.findViewById<RecyclerView>(R.id.recyclerEditCourseInfo)
        editor.row(0).findViewById<View>(R.id.courseImageEdit).click()
        pick(edit, imageUri("ic_delete"), CropImageView.CropShape.RECTANGLE)
        val card = editor.row(0)
        card.type(R.id.courseNameEdit, "Kotlin 2")
        card.type(R.id.courseDescEdit, "Learn more Kotlin")
        val units = card.findViewById<RecyclerView>(R.id.unitEditableRecycler)
        // Deletes Notes, the module holding doc1, so saving must remove doc1 from Storage.
        units.row(0).findViewById<RecyclerView>(R.id.moduleEditableRecycler).row(1).findViewById<View>(R.id.deleteModuleButton).click()
        // Adds a second module to Unit B and turns it into a Document with a new pdf.
        units.row(1).findViewById<View>(R.id.newModuleCard).click()
        val added = units.row(1).findViewById<RecyclerView>(R.id.moduleEditableRecycler).row(1)
        added.type(R.id.moduleNameEditable, "Slides")
        added.findViewById<View>(R.id.docButton).click()
        added.findViewById<View>(R.id.uploadDocumentButton).click()
        pick(edit, fileUri("slides.pdf", "%PDF-new".toByteArray()))

        val saved = save(edit)
        val slides = saved.units[1].modules[1].url
        assertEquals(listOf("Kotlin 2", "Learn more Kotlin", listOf("Unit A", listOf("Page", "Website", "https://example.com/page")),
            listOf("Unit B", listOf("Talk", "Video", "https://example.com/video"), listOf("Slides", "Document", slides))), describe(saved))
        // A new cover is stored under a new name rather than over "cover".
        assertNotEquals("cover", saved.courseImage)
        assertTrue(stored("images/${saved.courseImage}"))
        assertTrue(stored("documents/$slides"))
        assertFalse(stored("documents/doc1"))
        // The profile's published copy must match the saved course field for field.
        assertEquals(describe(saved), describe(app.profile!!.coursesPublished.single()))
        assertEquals("Kotlin 2", view.findViewById<TextView>(R.id.courseName).text)
        assertEquals(listOf("Kotlin 2"), main.findViewById<RecyclerView>(R.id.userCreatedCoursesRecycler).texts(R.id.courseName))
    }

    @Test
    fun failedUploadsAreToldAndKeepTheRemovedDocument() {
        val edit = openEditor()
        val card = edit.findViewById<RecyclerView>(R.id.recyclerEditCourseInfo).row(0)
        val modules = card.findViewById<RecyclerView>(R.id.unitEditableRecycler).row(0).findViewById<RecyclerView>(R.id.moduleEditableRecycler)
        // Notes is removed and Page becomes a Document whose file is then deleted. The upload
        // fails, and doc1 must still be stored.
        modules.row(1).findViewById<View>(R.id.deleteModuleButton).click()
        modules.row(0).findViewById<View>(R.id.docButton).click()
        modules.row(0).findViewById<View>(R.id.uploadDocumentButton).click()
        val gone = fileUri("gone.pdf", "%PDF".toByteArray())
        pick(edit, gone)
        java.io.File(gone.path!!).delete()
        edit.findViewById<View>(R.id.saveButton).click()
        assertEquals("Document upload failed, the course was not saved.", ShadowToast.getTextOfLatestToast())
        assertTrue(stored("documents/doc1"))

        card.findViewById<View>(R.id.courseImageEdit).click()
        pick(edit, gone, CropImageView.CropShape.RECTANGLE)
        edit.findViewById<View>(R.id.saveButton).click()
        assertEquals("Picture upload failed, the course was not saved.", ShadowToast.getTextOfLatestToast())
        // The editor stays open, and its result is still RESULT_CANCELED, the default.
        assertEquals(listOf(false, android.app.Activity.RESULT_CANCELED), listOf(edit.isFinishing, shadowOf(edit).resultCode))
        // The stored course is unchanged from the seeded one.
        assertEquals(describe(course), describe(courses().single { it.id == course.id }))
    }

    @Test
    fun savedWithoutNewCoverOrDocumentsKeepsThem() {
        val edit = openEditor()
        edit.findViewById<RecyclerView>(R.id.recyclerEditCourseInfo).row(0).type(R.id.courseNameEdit, "Kotlin Again")
        val saved = save(edit)
        // A save with only a name change keeps the cover name and the doc1 url, and doc1 stays
        // stored.
        assertEquals(listOf("Kotlin Again", "cover", "doc1"), listOf(saved.courseName, saved.courseImage, saved.units[0].modules[1].url))
        assertTrue(stored("documents/doc1"))
        assertEquals("Kotlin Again", view.findViewById<TextView>(R.id.courseName).text)
    }
}
