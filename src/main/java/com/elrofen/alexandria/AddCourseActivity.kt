/*
 * Lets the user assemble a new course in a list editor, choose and crop a cover picture, attach
 * PDF files to modules, and publish the result. Pressing save starts a chain:
 * courseToDatabaseProcessor calls uploadPicture, whose success calls uploadDocuments, which writes
 * the course to the database once every document is stored. Picked images go from the gallery
 * launcher to the cropper and then to the adapter. documentChooser records the target unit and
 * holder in fields, and the document launcher reads them later. Publishing adds the course to the
 * profile, returns it to the caller under "newCourse" and closes the activity.
 */
package com.elrofen.alexandria

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import java.util.UUID

class AddCourseActivity : ComponentActivity() {
    /**
     * Built in onCreate; it holds masterCourse, which save reads, and it receives the cropped
     * image and the picked documents.
     */
    public lateinit var adapter: CourseEditorAdapter
    private lateinit var courseDatabase: DatabaseReference
    lateinit var storage: FirebaseStorage
    lateinit var storageRef : StorageReference
    public lateinit var launchGalleryActivity: ActivityResultLauncher<Intent>
    /**
     * Starts as the ic_menu_camera resource URI; uploadPicture treats that exact URI as meaning
     * that no picture was chosen.
     */
    public lateinit var imageUri: Uri
    private var unitPosition: Int = 0
    /**
     * Set together with unitPosition by documentChooser and read only in the
     * launchDocumentActivity callback.
     */
    private lateinit var tempHolder: UnitCardAdapter.ModuleCardViewHolder

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires; a failed or cancelled crop leaves imageUri unchanged.
     */
    private val cropImageActivity =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                // use the returned uri
                imageUri = result.uriContent!!
                adapter.setCourseImage(imageUri)
            }
        }

    //Setting up Document
    val launchDocumentActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled pick, or a result carrying no data URI, falls into the empty branch and
            // changes nothing.
            if (it.resultCode == Activity.RESULT_OK) { if (it.data == null 
                    ||it.data?.data == null){}
            else {
                // Just the URI
                val uri = it.data!!.data!!

                // Applies the pick to the unit and holder that documentChooser recorded just
                // before launching; a recreated activity has none, and the pick is dropped.
                if (::tempHolder.isInitialized) adapter.setModuleDocument(unitPosition, tempHolder, uri)

            }

        }
    }

    fun courseToDatabaseProcessor(course: Course, database: DatabaseReference) {
        uploadPicture(course, database)
    }

    /**
     * The Firebase references are fetched before super.onCreate, so they are ready before any
     * click handler can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        courseDatabase = FirebaseDatabase.getInstance().reference
        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_course)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerCourseInfo)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CourseEditorAdapter(this)
        recyclerView.adapter = adapter
        adapter.contextType = "AddCourseActivity"


        // Creating the default image URI
        imageUri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    resources.getResourcePackageName(R.drawable.ic_menu_camera) + '/' +
                    resources.getResourceTypeName(R.drawable.ic_menu_camera) + '/' +
                    resources.getResourceEntryName(R.drawable.ic_menu_camera)
        )

        // Giving the adapter the same default URI keeps it consistent with the check in
        // uploadPicture until a crop succeeds.
        adapter.courseImageUri = imageUri

        //Setting up activityResultLauncher
        launchGalleryActivity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // A successful gallery pick is not used directly; it is passed to the cropper, and
                // only the cropped output becomes the course image.
                if (it.resultCode == Activity.RESULT_OK) { if (it.data == null 
                ||it.data?.data == null){}
                    else {
                        // Just the URI
                         val uri = it.data!!.data

                        //Open CropImageActivity to crop your selected picture
                        val options = CropImageOptions()
                        options.guidelines = CropImageView.Guidelines.ON
                        // With fixAspectRatio the crop is locked to a square, so an 800x600
                        // picture allows a crop of at most 600x600.
                        options.aspectRatioX = 1
                        options.aspectRatioY = 1
                        options.fixAspectRatio = true
                        options.cropShape = CropImageView.CropShape.RECTANGLE
                        cropImageActivity.launch(CropImageContractOptions(uri, options))
                    }

                }

            }

        // Define the SAVE Button handler
        val saveButton = findViewById<Button>(R.id.publishButton)
        // masterCourse is read at click time, so edits made before the click are published; each
        // click starts a new upload chain.
        saveButton.setOnClickListener {

            var masterCourse: Course = adapter.masterCourse

            // Writing the new course to the database.
            courseToDatabaseProcessor(masterCourse, courseDatabase)
        }

        // finish() is called without setResult, so the caller receives RESULT_CANCELED and no
        // course.
        val btnExit = findViewById<ImageButton>(R.id.back_button_add_course)
        btnExit.setOnClickListener {
            finish()
        }
    }

    /**
     * The default URI is rebuilt and compared by value. Uploading only when the user cropped a
     * picture avoids storing the bundled icon, and uploadDocuments runs only after this step
     * succeeds.
     */
    private fun uploadPicture(course: Course, database: DatabaseReference) {
        val defaultImageUri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    resources.getResourcePackageName(R.drawable.ic_menu_camera) + '/' +
                    resources.getResourceTypeName(R.drawable.ic_menu_camera) + '/' +
                    resources.getResourceEntryName(R.drawable.ic_menu_camera)
        )
        if (imageUri != defaultImageUri) {
            // Setting file's location
            var imageUUID = UUID.randomUUID().toString()
            // Each picture gets a fresh random name under images/, so uploads never overwrite one
            // another.
            var pictureRef: StorageReference = storageRef.child("images/$imageUUID")
            var uploadTask: UploadTask = pictureRef.putFile(imageUri)

            //Handling unsuccessful uploads: nothing is published, and the user can try again
            uploadTask.addOnFailureListener {
                Toast.makeText(this, "Picture upload failed, the course was not published.", Toast.LENGTH_LONG).show()
            }.addOnSuccessListener { taskSnapshot ->
                // taskSnapshot.metadata contains file metadata such as size, content-type, etc.
                val downloadUrl = taskSnapshot.metadata?.reference?.downloadUrl.toString()
                Log.d("courseImage", "Download URL: " + imageUUID)
                // The course stores the UUID, which is the child name under images/, rather than a
                // URL.
                course.courseImage = imageUUID

                uploadDocuments(course, database)

            }
        } else {
            // No upload is needed here, so the app-wide default image name is stored and
            // publishing moves on at once.
            course.courseImage = Alexandria.instance.defaultImage()
            uploadDocuments(course, database)
        }
    }

    /**
     * The first pass counts the modules whose type is exactly "Document". The second pass uploads
     * each one, and the success callbacks count completions. For example, with 3 documents the
     * callbacks can finish in any order, and the third success triggers the database write. With
     * none, the course is written at once.
     */
    fun uploadDocuments(course: Course, database: DatabaseReference) {
        //Checking if any documents should be uploaded
        var docLength = 0
        for (unit in course.units) {
            for (module in unit.modules) {
                if (module.type == "Document") {
                    docLength += 1
                    Log.d("edit course", docLength.toString())
                }
            }
        }
        var counter = 0

        //Uploading the documents to storage
        if (docLength > 0) {
            for (unit in course.units) {
                for (module in unit.modules) {
                    if (module.type == "Document") {

                        //Generating UUID
                        var docUUID = UUID.randomUUID().toString()

                        //Uploading to storage
                        var pictureRef: StorageReference = storageRef.child("documents/$docUUID")
                        // module.url is parsed as the local file to read, so it must hold a URI
                        // that the app can open at this point.
                        var uploadTask: UploadTask =
                            pictureRef.putFile(Uri.parse(module.url))

                        //Handling unsuccessful uploads
                        uploadTask.addOnFailureListener {
                            // The counter never reaches docLength, so the course is not published
                            Toast.makeText(this, "Document upload failed, the course was not published.", Toast.LENGTH_LONG).show()
                        }.addOnSuccessListener { taskSnapshot ->
                            // taskSnapshot.metadata contains file metadata such as size, content-type, etc.
                            var downloadUrl = taskSnapshot.metadata?.reference?.downloadUrl.toString()
                            Log.d("courseDocument", "Download URL: " + docUUID)
                            // Replacing the local URI with the storage name means the stored
                            // course refers to documents/<uuid>, not to a file on this device.
                            module.url = docUUID

                            ///Checking if all documents have been uploaded
                            counter++
                            Log.d("edit course", counter.toString())
                            Log.d("edit course", docLength.toString())
                            // counter and docLength are locals captured by every callback. If any
                            // upload fails, counter stays below docLength and the course is never
                            // written.
                            if (counter == docLength) {
                                // push() creates a new unique key under courses, so each publish
                                // adds a new entry and does not replace an existing one.
                                val key = database.child("courses").push().setValue(course)
                                // The !! throws if no profile was set on the application.
                                Alexandria.instance.profile!!
                                    .addToPublishedCourses(course)

                                val returnIntent = Intent()
                                returnIntent.putExtra("newCourse", course)
                                setResult(RESULT_OK, returnIntent)
                                finish() // This closes this activity

                            }
                        }
                    }
                }
            }
        } else {
            //Writing to database
            val key = database.child("courses").push().setValue(course)

            //Add course to my courses
            Alexandria.instance.profile!!.addToPublishedCourses(course)

            val returnIntent = Intent()
            returnIntent.putExtra("newCourse", course)
            setResult(RESULT_OK, returnIntent)

            finish() // This closes this activity
        }
    }

    /**
     * For every unit index i it refreshes the unit name, then every module j in that unit; with
     * zero units or modules the ranges 0..-1 are empty and nothing runs.
     */
    fun updateCourseInfo(adapter: CourseEditorAdapter) {
        for (i in 0..adapter.masterCourse.units.size - 1) {
            adapter.updateUnitName(i)
            for (j in 0..adapter.masterCourse.units[i].modules.size - 1) {
                adapter.updateModuleInfo(i, j)
            }
        }

        return
    }

    /**
     * The picked image arrives in the launchGalleryActivity callback, which then opens the
     * cropper.
     */
    fun imageChooser() { //Just choosing image
        val imageIntent = Intent()
        imageIntent.setType("image/*")
        imageIntent.setAction(Intent.ACTION_GET_CONTENT)
        launchGalleryActivity.launch(imageIntent)
    }

    /**
     * The chooser is limited to openable PDF files; its result arrives in launchDocumentActivity.
     */
    fun documentChooser(unitPos: Int, holder: UnitCardAdapter.ModuleCardViewHolder) {
        val documentIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        documentIntent.setType("application/pdf")


        // These fields must be set before the launch, because the result callback has no other way
        // to know which unit and holder the document belongs to.
        unitPosition = unitPos
        tempHolder = holder
        launchDocumentActivity.launch(documentIntent)
    }

}
