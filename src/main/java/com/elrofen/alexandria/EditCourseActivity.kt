package com.elrofen.alexandria

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import java.util.UUID

class EditCourseActivity : ComponentActivity(){
    private lateinit var courseDatabase: DatabaseReference
    lateinit var imageUri: Uri
    lateinit var storage: FirebaseStorage
    lateinit var storageRef: StorageReference
    private var unitPosition = 0
    private lateinit var tempHolder: UnitCardAdapter.ModuleCardViewHolder
    lateinit var adapter: CourseEditorAdapter
    lateinit var launchGalleryActivity: ActivityResultLauncher<Intent>
    lateinit var baseCourse: Course

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courseDatabase = Firebase.database.reference
        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference
        // Update Course Info and pass to CourseEditorAdapter
        val course: Course? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.extras?.getParcelable("course", Course::class.java)
        } else {
            // Before API 33 only the untyped getter exists. The safe cast yields null for a
            // non-Course value.
            @Suppress("DEPRECATION") intent.extras?.getParcelable<Parcelable>("course") as? Course
        }

        // Copies the course through JSON so later edits don't touch the original
        fun deepCopy(course: Course): Course {
            val gson = Gson()
            val json = gson.toJson(course)
            return gson.fromJson(json, Course::class.java)
        }

        // The snapshot taken here is what uploadPicture and uploadDocuments compare against, while
        // the adapter gets the original course and edits it in place. A missing or non-Course
        // "course" extra throws here.
        baseCourse = deepCopy(course!!)
        setContentView(R.layout.activity_edit_course)
        val recyclerEditCourseInfo = findViewById<RecyclerView>(R.id.recyclerEditCourseInfo)
        recyclerEditCourseInfo.layoutManager = LinearLayoutManager(this)
        adapter = CourseEditorAdapter(this, course)
        recyclerEditCourseInfo.adapter = adapter
        adapter.contextType = "EditCourseActivity"

        // Update image in adapter
        val imagesRef: StorageReference = storageRef.child("images/" + course.courseImage)
        // The image loads asynchronously. courseImage is used as the key under "images/", and the
        // adapter is only updated on success.
        imagesRef.downloadUrl.addOnSuccessListener { uri ->
            adapter.setCourseImage(uri)
        }

        launchGalleryActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result: ActivityResult ->
            if (result.resultCode == RESULT_OK
                && result.data != null && result.data!!.data != null) {
                val imageUri = result.data?.data
                if (imageUri != null) {
                    // Start the crop activity with a square rectangle crop
                    val cropOptions = CropImageOptions()
                    cropOptions.guidelines = CropImageView.Guidelines.ON
                    cropOptions.aspectRatioX = 1
                    cropOptions.aspectRatioY = 1
                    // Locks the crop box to the 1:1 ratio above, so the result is always square.
                    cropOptions.fixAspectRatio = true
                    cropOptions.cropShape = CropImageView.CropShape.RECTANGLE

                    // cropImageActivity is declared further down but is already initialized,
                    // because property initializers run before onCreate.
                    cropImageActivity.launch(CropImageContractOptions(imageUri, cropOptions))
                }
            }
        }

        val saveButton = findViewById<Button>(R.id.saveButton)
        saveButton.setOnClickListener {
            val newCourse = adapter.masterCourse
            courseToDatabaseProcessor(newCourse, courseDatabase)
            // Return the edited course to the caller
            val intent = Intent()
            intent.putExtra("newCourse", adapter.masterCourse)
            // Saving does not close the screen. updateCourse or the upload path sets RESULT_OK and
            // calls finish after the database write; until then the edit counts as not saved.
            setResult(RESULT_CANCELED, intent)
        }

        val backButton = findViewById<ImageButton>(R.id.back_button_edit_course)
        backButton.setOnClickListener{
            // Go back to the previous screen
            finish()
        }

    }

    // This will check if the user has submitted a new picture
    // If yes then I will update the images folder in firebase storage
    // then I will call uploadDocuments() to check for documents and then upload them to firebase storage
    // Then I will update the database
    fun courseToDatabaseProcessor(course: Course, database: DatabaseReference) {
        uploadPicture(course, database)
    }

    /**
     * This is registered as a property so registration happens at construction, before the
     * activity starts, as the result API requires. It is also already set when the gallery
     * callback in onCreate launches it.
     */
    private val cropImageActivity =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                // A successful crop is expected to carry a content URI. The image is shown right
                // away but only uploaded on save.
                imageUri = result.uriContent!!
                adapter.setCourseImage(imageUri)
            }
        }

    private fun uploadPicture(course: Course, database: DatabaseReference) {
        // Has the user picked a new picture? imageUri is only assigned by a successful crop
        if(::imageUri.isInitialized) {
            // This part uploads only new pictures.
            val uniqueID = UUID.randomUUID().toString()
            val imageRef = storageRef.child("images/$uniqueID")
            val uploadTask = imageRef.putFile(imageUri)

            uploadTask.addOnSuccessListener { taskSnapshot ->
                val downloadUrl = taskSnapshot.metadata?.reference?.downloadUrl
                // Like AddCourseActivity, the course stores the storage name under images/
                course.courseImage = uniqueID
                uploadDocuments(course, database)
            }.addOnFailureListener { exception ->
                Toast.makeText(this, "Picture upload failed, the course was not saved.", Toast.LENGTH_LONG).show()
            }
        }
        else{
            uploadDocuments(course, database)
        }
    }

    // Check if the user has added any new Documents. If yes upload them to firebase storage then
    // update the database
    fun uploadDocuments(course: Course, database: DatabaseReference){
        // Collect the document urls of the new course and of the original course
        // Every document of the original course that is missing in the new course
        // is deleted from the documents folder in firebase storage
        // Documents that are only in the new course are uploaded to the documents folder,
        // and the url in their module is replaced by the storage key
        // Then the course object is written to the database
        // and returned to the caller
        var totalDocumentsToUpload = 0
        var currentDocumentsUploaded = 0
        val newUrlCourses = ArrayList<String?>()
        val oldUrlCourses = ArrayList<String?>()
        val deleteDocuments = ArrayList<String?>()
        val uploadDocuments = ArrayList<String?>()

        // Collect the urls of all the document modules in the new course
        for (unit in course.units) {
            for (module in unit.modules) {
                // Only get document modules
                if (module.type == "Document") {
                    // Only "Document" modules take part in the upload and delete comparison.
                    newUrlCourses.add(module.url)
                }
            }
        }

        // Collect the urls of all the document modules in the old course
        for(unit in baseCourse.units){
            for(module in unit.modules){
                if(module.type == "Document"){
                    Log.d("edit course", "Module name: ${module.moduleName}")
                    oldUrlCourses.add(module.url)
                }
            }
        }

        // Go through each of the old course objects and check if it's in the new course object
        // If it is not then it is deleted from firebase storage once the course is saved
        for (oldUrlCourse in oldUrlCourses) {
            // An old url that is still present in the new course keeps its stored file. Only urls
            // that disappeared are deleted, after the course no longer refers to them.
            if (!newUrlCourses.contains(oldUrlCourse)) {
                Log.d("edit course", "Removing Document: documents/$oldUrlCourse")
                deleteDocuments.add(oldUrlCourse)
            }
        }


        Log.d("edit course", "Updated courses: $newUrlCourses")
        Log.d("edit course", "Old url courses: $oldUrlCourses")
        // Compare old and new course objects and return list with uploaded documents
        for (newUrlCourse in newUrlCourses) {
            // A url counts as new when the snapshot lacks it, so documents picked during this edit
            // are uploaded. Null urls are compared like any other value.
            if (!oldUrlCourses.contains(newUrlCourse)) {
                totalDocumentsToUpload++
                Log.d("edit course", "Documents to upload: $totalDocumentsToUpload")
                uploadDocuments.add(newUrlCourse)
            }
        }

        // If there are no new documents just to update course in database
        if (uploadDocuments.isEmpty()){
            updateCourse(course, database, deleteDocuments)
        } else{
            // Loop through the document modules and upload the new ones to firebase storage
            // Update url to be correct for the edited course object
            for (unit in course.units) {
                for (module in unit.modules) {
                    if ((module.type == "Document") && uploadDocuments.contains(module.url)) {
                        // Upload the document to firebase storage
                        val uniqueID = UUID.randomUUID().toString()
                        val documentRef = storageRef.child("documents/$uniqueID")
                        // At this point the url is still the content URI picked in
                        // documentChooser, because only urls missing from the snapshot reach here.
                        val uploadTask = documentRef.putFile(Uri.parse(module.url))
                        uploadTask.addOnSuccessListener { taskSnapshot ->
                            currentDocumentsUploaded++
                            val downloadUrl = taskSnapshot.metadata?.reference?.downloadUrl
                            Log.d("courseDocument", "Download URL: $uniqueID")
                            // The module keeps the storage key rather than a download link. The
                            // deletion step and later comparisons against the snapshot expect
                            // keys, so a removed document maps to "documents/<key>".
                            module.url = uniqueID
                            // Success callbacks arrive one at a time, so the counter is only
                            // bumped after each finished upload. The course is written once, when
                            // the last one completes.
                            if (currentDocumentsUploaded == totalDocumentsToUpload) {
                                // All files have been uploaded
                                // Update the course in the database
                                Log.d("edit course", "Documents fully uploaded!")
                                val id = course.id
                                Log.d("edit course", "Course id: ${course.id}")
                                val coursesRef = database.child("courses")
                                coursesRef.orderByChild("id").startAt(id).endAt(id + "\uf8ff")
                                    .addListenerForSingleValueEvent(object : ValueEventListener {
                                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                                            Log.d("edit course", "Found values in database that matches these courses")
                                            Log.d("edit course", dataSnapshot.children.toString())
                                            // The write only happens when exactly one course
                                            // matches the prefix. With zero or several matches
                                            // nothing is saved and the screen stays open.
                                            if (dataSnapshot.childrenCount.toInt() == 1) {
                                                for (childSnapshot in dataSnapshot.children) {
                                                    childSnapshot.ref.setValue(course)
                                                    // Delete the removed documents from firebase storage
                                                    deleteDocuments.forEach { storageRef.child("documents/$it").delete() }
                                                    Alexandria.instance.profile!!
                                                        .updatePublishedCourses(course)
                                                    // Send back the updated course
                                                    val intent = Intent()
                                                    intent.putExtra("newCourse", course)
                                                    setResult(RESULT_OK, intent)
                                                    finish()
                                                }
                                            }
                                        }
                                        override fun onCancelled(databaseError: DatabaseError) {
                                            Toast.makeText(this@EditCourseActivity, "The course could not be saved: $databaseError", Toast.LENGTH_LONG).show()
                                        }
                                    })
                            }
                        }.addOnFailureListener { exception ->
                            // The count never reaches the total, so the course is not saved
                            Toast.makeText(this, "Document upload failed, the course was not saved.", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks every unit index and every module index of the adapter's current course, so each
     * visible row is pushed into it.
     */
    fun updateCourseInfo(adapter: CourseEditorAdapter) {
        for (i in adapter.masterCourse.units.indices) {
            adapter.updateUnitName(i)
            for (j in adapter.masterCourse.units[i].modules.indices) {
                adapter.updateModuleInfo(i, j)
            }
        }
    }

    private fun updateCourse(course: Course, database: DatabaseReference, deleteDocuments: List<String?>) {
        val id = course.id
        val coursesRef: DatabaseReference = database.child("courses")
        coursesRef.orderByChild("id").startAt(id).endAt(id + "\uf8ff")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.childrenCount.toInt() == 1) {
                        for (childSnapshot in dataSnapshot.children) {
                            childSnapshot.ref.setValue(course)
                            // Delete the removed documents from firebase storage
                            deleteDocuments.forEach { storageRef.child("documents/$it").delete() }
                            Alexandria.instance.profile!!.updatePublishedCourses(course)
                            // Send back the updated course
                            val intent = Intent()
                            intent.putExtra("newCourse", course)
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Toast.makeText(this@EditCourseActivity, "The course could not be saved: $databaseError", Toast.LENGTH_LONG).show()
                }
            })
    }

    fun imageChooser() {
        val i = Intent()
        i.type = "image/*"
        i.action = Intent.ACTION_GET_CONTENT
        launchGalleryActivity.launch(i)
    }

    /**
     * Like the crop launcher, this must be registered before the activity reaches STARTED.
     */
    val launchDocumentActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK &&
                result.data != null && result.data!!.data != null) {
                val documentUri = result.data?.data
                if (documentUri != null) {
                    // This uses the unit and holder saved by the most recent documentChooser call;
                    // a recreated activity has none, and the pick is dropped.
                    if (::tempHolder.isInitialized) adapter.setModuleDocument(unitPosition, tempHolder, documentUri)
                }
            }
        }

    fun documentChooser(unitPos: Int, holder: UnitCardAdapter.ModuleCardViewHolder) {
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        // Only PDF documents can be picked, and CATEGORY_OPENABLE limits results to URIs that can
        // be opened as streams.
        i.setType("application/pdf")
        // The result callback has no link to the tapped row, so the unit position and holder are
        // stored before launching. tempHolder is only assigned here.
        unitPosition = unitPos
        tempHolder = holder
        launchDocumentActivity.launch(i)
    }
}
