package com.elrofen.alexandria

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Shows exactly one editable card for one course. Every edit made here is written into
 * masterCourse rather than held in the views.
 */
class CourseEditorAdapter(var context: Context, course: Course = Course()): RecyclerView.Adapter<CourseEditorAdapter.CardViewHolder>(){
    //this class contains all the code for adapting course cards to the recyclerview in the corresponding course editor activities
    interface ImageUploadListener {
        fun onImageUploaded(downloadUrl: String)
    }
    var imageUploadListener: ImageUploadListener? = null
    /**
     * Assigned on every bind, so reading storage or storageRef before the first onBindViewHolder
     * throws UninitializedPropertyAccessException.
     */
    lateinit var storage: FirebaseStorage
    lateinit var storageRef: StorageReference
    var mCourse = course //local copy of the course data for displaying the viewholders
    val defaultModule get() = Module(0, "Module Name", "Module Desc", "URL", "Website") //new default modules and units to be added with the button
    val defaultModList get() = mutableListOf(defaultModule)
    var defaultUnit = Unit("Unit", defaultModList)
    val defaultUnitList = mutableListOf(defaultUnit)

    /**
     * Starts as the same Course object as mCourse, so edits through masterCourse are visible
     * through mCourse too.
     */
    var masterCourse = course
    //this default course image is used for rapidly changing the image source by simply reassigning the glide image source
    var courseImageUri = Uri.parse("android.resource://"
            + context.resources.getResourcePackageName(R.drawable.ic_menu_camera) + '/'
            + context.resources.getResourceTypeName(R.drawable.ic_menu_camera) + '/'
            + context.resources.getResourceEntryName(R.drawable.ic_menu_camera))
    var courseImageDrawable: Drawable = context.getDrawable(R.drawable.ic_menu_camera)!!
    /**
     * If the URI cannot be opened or read as an image, the placeholder is used instead. Position 0
     * is rebound because the adapter only ever holds that one item.
     */
    fun setCourseImage(imageUri: Uri){
        courseImageUri = imageUri
        courseImageDrawable = try {
            val inputStream: InputStream? = context.contentResolver.openInputStream(courseImageUri)
            inputStream?.use { Drawable.createFromStream(it, courseImageUri.toString()) }
                ?: context.getDrawable(R.drawable.ic_menu_camera)!!
        } catch(e: FileNotFoundException){
            context.getDrawable(R.drawable.ic_menu_camera)!! //if there is no valid image, set to default
        }
        notifyItemChanged(0)
    }
    /**
     * Built once from a copy of the unit list. Adding or removing a unit must therefore update
     * both this adapter's list and masterCourse.units, as the new-unit button does.
     */
    val adapter: CourseCardAdapter = CourseCardAdapter(context, masterCourse.units.toMutableList())
    var contextType = "AddCourseActivity"   //used to determine which context is referenced for the AddCourseActivity and EditCourseActivity contexts
    fun setModuleDocument(unitPos: Int, holder: UnitCardAdapter.ModuleCardViewHolder, documentUri: Uri) = adapter.setModuleDocument(unitPos, holder, documentUri)
    /**
     * Copies the name edited in the unit adapter back into masterCourse. unitIndex must be valid
     * in both lists.
     */
    fun updateUnitName(unitIndex: Int){
        masterCourse.units.get(unitIndex).unitName = adapter.list[unitIndex].unitName
    }
    fun updateModuleInfo(unitIndex: Int, moduleIndex: Int) {
        //updates the course list to match the contents of the module when its info is changed
        masterCourse.units.get(unitIndex).modules.get(moduleIndex).moduleName = adapter.list.get(unitIndex).modules.get(moduleIndex).moduleName
        // Only the name and url are copied back; other module fields keep their old values in
        // masterCourse.
        masterCourse.units.get(unitIndex).modules.get(moduleIndex).url = adapter.list.get(unitIndex).modules.get(moduleIndex).url
    }

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var courseImageBox: ImageView = itemView.findViewById(R.id.courseImageEdit)
        var courseNameBox: EditText = itemView.findViewById(R.id.courseNameEdit)
        var courseDescBox: EditText = itemView.findViewById(R.id.courseDescEdit)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.unitEditableRecycler)
        val buttonListener: Button = itemView.findViewById(R.id.newUnitButton)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseEditorAdapter.CardViewHolder {
        //inflate the layout for a single course card
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.course_card_editable, parent, false)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CourseEditorAdapter.CardViewHolder, position: Int) {
        storage = FirebaseStorage.getInstance()
        storageRef = storage.reference

        //set layout fields to their corresponding values
        Glide.with(context)
                .load(courseImageUri)
                .into(holder.courseImageBox)
        // Text is set before the watchers below are added, so filling the boxes on the first bind
        // writes nothing back.
        holder.courseNameBox.setText(masterCourse.courseName)
        holder.courseDescBox.setText(masterCourse.courseDesc)
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        holder.recyclerView.adapter = adapter

        //initialize listeners for the adapter to modify the course structure in masterCourse
        adapter.createAddModuleListener(object: CourseCardAdapter.AddModuleListener {
            override fun onAddModule(module: Module, unitPosition: Int) {
                // The module list is copied, changed and reassigned rather than changed in place.
                val newModList = masterCourse.units.get(unitPosition).modules.toMutableList()
                newModList.add(module)
                masterCourse.units.get(unitPosition).modules = newModList
                Log.d("module listener test", masterCourse.units.get(unitPosition).modules.toString())
            }
        })
        adapter.createRemoveModuleListener(object: CourseCardAdapter.RemoveModuleListener {
            override fun onRemoveModule(modulePosition: Int, unitPosition: Int) {
                Log.d("moduleListener", "Pay attention: " + masterCourse.units.get(unitPosition).modules.toMutableList().toString())
                Log.d("moduleListener", "Pay attention: " + modulePosition)
                val newModList = masterCourse.units.get(unitPosition).modules.toMutableList()
                // removeAt throws IndexOutOfBoundsException when modulePosition is outside the
                // unit's module list.
                newModList.removeAt(modulePosition)
                masterCourse.units.get(unitPosition).modules = newModList
                Log.d("module listener test", masterCourse.units.get(unitPosition).modules.toString())
            }
        })
        adapter.createUnitListener(object: CourseCardAdapter.UnitListener {
            override fun onRemoveUnit(position: Int) {
                val newUnitList = masterCourse.units.toMutableList()
                // Throws IndexOutOfBoundsException for a position outside masterCourse.units.
                newUnitList.removeAt(position)
                masterCourse.units = newUnitList
                Log.d("module listener test", masterCourse.units.toString())
            }
        })
        holder.buttonListener.setOnClickListener{
            //append a new default unit to both the course and the unit adapter
            var newUnitList = masterCourse.units.toMutableList()
            // A new Unit is made on each click, and that same object goes into both masterCourse
            // and the unit adapter.
            defaultUnit = Unit("Unit", defaultModList)
            newUnitList.add(defaultUnit)
            masterCourse.units = newUnitList
            adapter.addUnit(defaultUnit)
            Log.d("module listener test", masterCourse.units.toString())
        }
        //provide to adapter the context for document intent usage and image input creation usage
        if(contextType == "AddCourseActivity"){
            if(context is AddCourseActivity) {
                adapter.contextType = "AddCourseActivity"
            }
        }else if(contextType == "EditCourseActivity"){
            if(context is EditCourseActivity) {
                adapter.contextType = "EditCourseActivity"
            }
        }

        //listeners for the course name/image/desc views
        holder.courseImageBox.setOnClickListener {
            // Tapping the image opens the picker only when contextType and the class of context
            // agree; otherwise it does nothing.
            if(contextType == "AddCourseActivity") {
                if (context is AddCourseActivity) {
                    (context as AddCourseActivity).imageChooser()
                }
            }else if(contextType == "EditCourseActivity") {
                if (context is EditCourseActivity) {
                    (context as EditCourseActivity).imageChooser()
                }
            }
        }
        // Every keystroke writes the whole text back, so masterCourse always holds what the box
        // shows.
        holder.courseNameBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                masterCourse.courseName = holder.courseNameBox.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        holder.courseDescBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                masterCourse.courseDesc = holder.courseDescBox.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun getItemCount(): Int {
        //only support one course per adapter, hard code to 1
        return 1
    }
}
