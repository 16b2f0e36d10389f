/*
 * Drives the course editor through its nested RecyclerViews of course card, units and modules. It
 * answers the image and document pickers and the cropper by hand through Robolectric's shadow of
 * the activity, then checks what lands in the database, in Storage and in the author's profile.
 * EditorTest holds the helpers shared with the edit-course tests: row reads a list child after
 * layout has run, pick replays the picker and crop results, and stored, courses and describe read
 * the outcome back.
 */
package com.elrofen.alexandria

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.elrofen.alexandria.profile.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config

/** Helpers for the course editors, AddCourseActivity and EditCourseActivity, on a screen tall enough for every row. */
@Config(qualifiers = "h4000dp")
abstract class EditorTest : AppTest() {
    /**
     * getChildAt only sees rows that are currently laid out, so idle first lets the list bind
     * added or removed rows. The tall screen keeps every row laid out, so the child index follows
     * list order.
     */
    fun RecyclerView.row(index: Int): View {
        idle()
        return getChildAt(index)
    }

    /**
     * The receiver must hold an EditText with this id; otherwise the platform-typed result is null
     * and setText throws.
     */
    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Answers the picker, then (for a picture) the cropper, that the activity launched last. */
    fun pick(activity: Activity, uri: Uri, cropShape: CropImageView.CropShape? = null) {
        val shadow = shadowOf(activity)
        // Takes the pending launch off Robolectric's queue, so each call of pick consumes one
        // request the activity made.
        val request = shadow.nextStartedActivityForResult
        // Hands back RESULT_OK with the picked uri as data, as a picker would.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        // Documents stop after the picker. Pictures go on to the crop screen that the activity
        // starts once it receives the pick.
        if (cropShape == null) return
        val crop = shadow.nextStartedActivityForResult.intent
        val options = crop.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)!!.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, CropImageOptions::class.java)!!
        // Checks that the cropper was asked for the given shape at a fixed 1:1 ratio, so every
        // cover comes out square.
        assertEquals(listOf(cropShape, 1, 1, true), listOf(options.cropShape, options.aspectRatioX, options.aspectRatioY, options.fixAspectRatio))
        // Both the original and the cropped uri are the picked one, so the editor uploads that
        // same file; the remaining fields are empty or zero.
        shadow.receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(uri, uri, null, floatArrayOf(), Rect(), 0, Rect(), 1)))
        idle()
    }

    /**
     * Asks Storage for the download URL and idles so the task settles. A missing file fails the
     * task, so the result is false.
     */
    fun stored(path: String): Boolean = FirebaseStorage.getInstance().reference.child(path).downloadUrl.also { idle() }.isSuccessful

    /**
     * Reads the courses node once; the !! fails the test if any child does not map to a Course.
     */
    fun courses(): List<Course> = snapshot(db.child("courses")).children.map { it.getValue(Course::class.java)!! }

    /**
     * Flattens a course into its name and description, then, for each unit, its name followed by a
     * name, type and url list per module, so a whole course is compared in one assertEquals.
     */
    fun describe(course: Course) = listOf(course.courseName, course.courseDesc) +
        course.units.map { unit -> listOf(unit.unitName) + unit.modules.map { listOf(it.moduleName, it.type, it.url) } }
}

/**
 * A top-level alias visible to every file of this package, so Uri can be written here without
 * importing android.net.Uri.
 */
typealias Uri = android.net.Uri

/**
 * Runs AddCourseActivity, either as MainActivity's add button opens it or directly, and checks
 * publishing, failed uploads, module row state and the default cover.
 */
class AddCourseTest : EditorTest() {
    @Test
    fun publishedCourseIsUploadedPushedAddedToTheProfileAndShownThere() {
        // logIn stores the profile and the UserInfo keys that MainActivity reads, then launches
        // MainActivity.
        val main = logIn(Profile("ann", "ann@example.com", "Ann"))
        main.findViewById<View>(R.id.fab).click()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val add = launch(AddCourseActivity::class.java, request)
        val editor = add.findViewById<RecyclerView>(R.id.recyclerCourseInfo)
        editor.row(0).type(R.id.courseNameEdit, "Robotics")
        editor.row(0).type(R.id.courseDescEdit, "Build robots")
        editor.row(0).findViewById<View>(R.id.courseImageEdit).click()
        pick(add, imageUri("ic_delete"), CropImageView.CropShape.RECTANGLE)
        val card = editor.row(0)

        val units = card.findViewById<RecyclerView>(R.id.unitEditableRecycler)
        // Each new unit comes with one empty module row, so there are now three units. Unit 1 gets
        // the name Practice and a Lab module, unit 2 a Quiz module.
        repeat(2) { card.findViewById<View>(R.id.newUnitButton).click() }
        units.row(1).type(R.id.unitEditable, "Practice")
        for ((row, name) in listOf(1 to "Lab", 2 to "Quiz")) {
            units.row(row).findViewById<RecyclerView>(R.id.moduleEditableRecycler).row(0).type(R.id.moduleNameEditable, name)
        }
        // Deleting unit 2 together with its Quiz module must leave nothing of it in the published
        // course.
        units.row(2).findViewById<View>(R.id.deleteUnitButton).click()
        val unit = units.row(0)
        unit.type(R.id.unitEditable, "Basics")
        val modules = unit.findViewById<RecyclerView>(R.id.moduleEditableRecycler)
        modules.row(0).type(R.id.moduleNameEditable, "Intro")
        modules.row(0).type(R.id.urlInputEditText, "https://example.com/intro")
        // Three new modules make four. Row 1 becomes a Video, row 3 is deleted, and row 2 becomes
        // a Document with an uploaded pdf.
        repeat(3) { unit.findViewById<View>(R.id.newModuleCard).click() }
        modules.row(1).type(R.id.moduleNameEditable, "Talk")
        modules.row(1).findViewById<View>(R.id.videoButton).click()
        modules.row(1).type(R.id.urlInputEditText, "https://example.com/talk")
        modules.row(3).findViewById<View>(R.id.deleteModuleButton).click()
        modules.row(2).type(R.id.moduleNameEditable, "Notes")
        modules.row(2).findViewById<View>(R.id.docButton).click()
        modules.row(2).findViewById<View>(R.id.uploadDocumentButton).click()
        // The pdf bytes are first written to the cache dir; a document pick has no crop step.
        pick(add, fileUri("notes.pdf", "%PDF-1.4".toByteArray()))

        // The click idles, which here is long enough for the uploads and the push to finish and
        // the activity to close.
        add.findViewById<View>(R.id.publishButton).click()
        assertTrue(add.isFinishing)
        // single fails unless exactly one course was pushed.
        val course = courses().single()
        val document = course.units[0].modules[2].url
        // The untouched Lab module keeps the defaults Website and URL. The document's url is a
        // name chosen by the upload, so it is read back from the course itself.
        assertEquals(listOf("Robotics", "Build robots", listOf("Basics", listOf("Intro", "Website", "https://example.com/intro"),
            listOf("Talk", "Video", "https://example.com/talk"), listOf("Notes", "Document", document)), listOf("Practice", listOf("Lab", "Website", "URL"))), describe(course))
        assertTrue(stored("images/${course.courseImage}"))
        assertTrue(stored("documents/$document"))
        // After publishing, the in-memory profile of the logged-in user lists exactly this
        // course's id.
        assertEquals(listOf(course.id), app.profile!!.coursesPublished.map { it.id })

        // Delivers the editor's result to MainActivity, which switches to the Profile tab and
        // lists the new course there.
        shadowOf(main).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        idle()
        assertEquals(R.id.nav_profile, main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) is ProfileFragment)
        val authored = main.findViewById<RecyclerView>(R.id.userCreatedCoursesRecycler)
        assertEquals(listOf("Robotics"), authored.texts(R.id.courseName))
        authored.row(0).click()
        // Tapping the authored card starts CourseActivity; loaded waits for Glide to show the
        // uploaded cover.
        assertTrue(launch(CourseActivity::class.java, started()).findViewById<android.widget.ImageView>(R.id.courseImage).loaded())
    }

    @Test
    fun failedUploadsAreToldAndPublishNothing() {
        logIn(Profile("ann", "ann@example.com", "Ann"))
        val add = launch(AddCourseActivity::class.java)
        val editor = add.findViewById<RecyclerView>(R.id.recyclerCourseInfo)
        editor.row(0).findViewById<View>(R.id.courseImageEdit).click()
        pick(add, imageUri("ic_delete"), CropImageView.CropShape.RECTANGLE)
        val unit = editor.row(0).findViewById<RecyclerView>(R.id.unitEditableRecycler).row(0)
        unit.findViewById<View>(R.id.newModuleCard).click()
        val modules = unit.findViewById<RecyclerView>(R.id.moduleEditableRecycler)
        modules.row(1).findViewById<View>(R.id.docButton).click()
        modules.row(1).findViewById<View>(R.id.uploadDocumentButton).click()
        val gone = fileUri("gone.pdf", "%PDF".toByteArray())
        pick(add, gone)
        // The editor now holds a uri whose file is gone, so the upload can only fail at publish
        // time.
        File(gone.path!!).delete()
        add.findViewById<View>(R.id.publishButton).click()
        assertEquals("Document upload failed, the course was not published.", ShadowToast.getTextOfLatestToast())

        editor.row(0).findViewById<View>(R.id.courseImageEdit).click()
        // The cover is picked again from the same missing file while the failed document is still
        // in place, and the latest toast names the picture.
        pick(add, gone, CropImageView.CropShape.RECTANGLE)
        add.findViewById<View>(R.id.publishButton).click()
        assertEquals("Picture upload failed, the course was not published.", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(emptyList<Course>(), courses())
    }

    @Test
    fun moduleRowsShowTheRightFieldsAfterARemovalAndAPickSurvivesARecreation() {
        val controller = Robolectric.buildActivity(AddCourseActivity::class.java).setup()
        val modules = controller.get().findViewById<RecyclerView>(R.id.recyclerCourseInfo).row(0)
            .findViewById<RecyclerView>(R.id.unitEditableRecycler).row(0).findViewById<RecyclerView>(R.id.moduleEditableRecycler)
        modules.row(0).findViewById<View>(R.id.docButton).click()
        modules.row(0).findViewById<View>(R.id.uploadDocumentButton).click()
        pick(controller.get(), fileUri("notes.pdf", "%PDF".toByteArray()))
        controller.get().findViewById<RecyclerView>(R.id.recyclerCourseInfo).row(0).findViewById<RecyclerView>(R.id.unitEditableRecycler)
            .row(0).findViewById<View>(R.id.newModuleCard).click()
        modules.row(1).findViewById<View>(R.id.docButton).click()
        // Row 0 had a picked document and row 1 was just switched to Document. After row 0 is
        // removed, the row now first must show only an upload button, with no file name and no url
        // field.
        modules.row(0).findViewById<View>(R.id.deleteModuleButton).click()
        val row = modules.row(0)
        // Visibilities are read in the order upload button, file-name layout, url field.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.uploadDocumentButton, R.id.fileNameConstraintLayout, R.id.urlInputEditText).map { row.findViewById<View>(it).visibility })

        row.findViewById<View>(R.id.uploadDocumentButton).click()
        // Captured before recreate so that its request code can be replayed against the new
        // instance.
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        // Destroys and rebuilds the activity as a configuration change does; the result must then
        // reach the rebuilt editor through its registry.
        controller.recreate()
        idle()
        // The test has no assertion after this, so it passes as long as delivering the pick to the
        // recreated activity throws nothing.
        controller.get().activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent().setData(fileUri("new.pdf", "%PDF".toByteArray())))
        idle()
    }

    @Test
    fun courseWithoutCoverOrDocumentsIsPublishedWithTheDefaultImage() {
        // A course with only a name is published with the app's default image name as courseImage,
        // and the editor returns RESULT_OK.
        logIn(Profile("ann", "ann@example.com", "Ann"))
        val add = launch(AddCourseActivity::class.java)
        add.findViewById<RecyclerView>(R.id.recyclerCourseInfo).row(0).type(R.id.courseNameEdit, "Plain")
        add.findViewById<View>(R.id.publishButton).click()
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val course = courses().single()
        assertEquals(listOf("Plain", app.defaultImage()), listOf(course.courseName, course.courseImage))
        assertEquals(listOf(course.id), app.profile!!.coursesPublished.map { it.id })
    }
}
