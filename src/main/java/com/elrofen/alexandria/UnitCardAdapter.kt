package com.elrofen.alexandria

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

/*
* Adapter for the modules of a course unit.
* This provides a layout showing all of the modules belonging to a unit.
* */
class UnitCardAdapter(
    var context: Context, //The context it was created in
    var list: MutableList<Module>, //A list of all of the modules (assumes a full object)
    val unitPosition: Int, //Position of the unit these modules belong to
) :
    RecyclerView.Adapter<UnitCardAdapter.ModuleCardViewHolder>() {
    var moduleRemovedListener: ModuleRemovedListener? = null //Callback so it can communicate to its parent view
    var showUrl: Boolean = false //Property for if it requires a URL
    var showUploadButton: Boolean = false //Property for if it requires an upload button or not
    var moduleTypes = mutableListOf<String>() //Types of the modules in the list
    var contextType: String = "AddCourseActivity" //Is it being added in the add course activity or edit course activity?

    init {
        //Record the type of every module passed in
        for (i in 0 until list.size) {
            // moduleTypes is filled here and in addModule only. Type changes from the toggle
            // group, updates and removals do not touch it.
            moduleTypes.add(list[i].type)
        }
    }

    /*
    * Listener to allow the adapter to update the list held by its parent
    *
    * This keeps it in sync when items are removed from the adapter
    * */
    fun createModuleRemovedListener(newModuleRemovedListener: ModuleRemovedListener) {
        moduleRemovedListener = newModuleRemovedListener
    }

    interface ModuleRemovedListener {
        fun onRemoveModule(modulePosition: Int)
    }

    //Updates the modules array
    fun updateModule(pos: Int, newModule: Module) {
        list[pos] = newModule
        notifyItemChanged(pos)
    }

    //Adds a module to the array
    fun addModule(newModule: Module) {
        list.add(newModule)
        moduleTypes.add(newModule.type)
        notifyItemInserted(list.size - 1)
    }

    //Removes an object at a given position
    fun removeModule(pos: Int) {
        list.removeAt(pos)
        notifyItemRemoved(pos)
        // Rebinds the items from pos onward so that each one captures its new, shifted index for
        // its delete listener.
        notifyItemRangeChanged(pos, itemCount)
    }

    //Removes an object that is provided to the function
    fun removeModule(module: Module) {
        // The index must be read before removal, since the module can no longer be found
        // afterwards.
        val pos = list.indexOf(module)
        list.remove(module)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, itemCount)
    }

    //Removes all modules from the array
    fun clearModules() {
        // The size is saved first because list.size is 0 after clear(). For example, 5 modules
        // give notifyItemRangeRemoved(0, 5).
        val tempSize = list.size
        list.clear()
        notifyItemRangeRemoved(0, tempSize)
    }

    //Gets all modules from the array
    fun getModules(): List<Module> {
        // Returns the backing list itself, so callers see later edits made by the adapter.
        return list
    }

    //Sets the URI into an arraylist value
    fun setModuleDocument(holder: ModuleCardViewHolder, documentUri: Uri) {
        Log.d("Document", "Document URI: $documentUri")
        val fileName = getFileName(documentUri)
        holder.fileNameText.text = fileName
        holder.fileNameLayout.visibility = View.VISIBLE
        holder.addDocumentButton.visibility = View.GONE
        holder.hasFile = true
        // Only Document modules store the picked URI as their url. Any other type keeps its typed
        // URL, though the file name is still shown.
        if (list[holder.bindingAdapterPosition].type == "Document") {
            list[holder.bindingAdapterPosition].url = documentUri.toString()
        }

    }

    //On create, inflate this view with the module_card_editable layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleCardViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.module_card_editable, parent, false)
        return ModuleCardViewHolder(view)
    }

    //Determines the number of items in the array
    override fun getItemCount(): Int {
        return list.size
    }

    //Bind the data to the views within this
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ModuleCardViewHolder, position: Int) {
        //Bind the basic data
        holder.moduleNameInput.setText(list[holder.bindingAdapterPosition].moduleName)
        // Captured once at bind time. The delete click removes this index, while the text, toggle
        // and clear listeners read the holder's current position when they fire.
        val bindingAdapterPosition = holder.bindingAdapterPosition

        //Does it have a file associated with it
        holder.hasFile = list[holder.bindingAdapterPosition].url.isNotBlank()
                && list[holder.bindingAdapterPosition].type == "Document"

        //Update the views based on if it has a file, otherwise show its URL
        if (holder.hasFile) {
            // A fixed label is used on rebind. Only a freshly picked document gets its real
            // display name through setModuleDocument.
            holder.fileNameText.text = "PDF File"
            holder.fileNameLayout.visibility = View.VISIBLE
            holder.addDocumentButton.visibility = View.GONE
            holder.urlText.visibility = View.GONE
            holder.urlInput.visibility = View.GONE
        } else {
            holder.urlInput.setText(list[holder.bindingAdapterPosition].url)
            // A recycled holder may still show a file; a module without one shows its URL, or
            // for a document the upload button
            holder.fileNameLayout.visibility = View.GONE
            val urlVisibility = if (list[holder.bindingAdapterPosition].type == "Document") View.GONE else View.VISIBLE
            holder.urlText.visibility = urlVisibility
            holder.urlInput.visibility = urlVisibility
        }

        //Set the default delete button
        holder.deleteModuleButton.setImageResource(R.drawable.ic_delete)

        //When clicked, remove this item from the array (uses the position captured when bound)
        holder.deleteModuleButton.setOnClickListener {
            // The adapter's own list is updated first. The parent is then told the same index so
            // it can drop its matching entry.
            removeModule(bindingAdapterPosition)
            Log.d("moduleListener", "Pay attention: ${this.list.toMutableList()}")
            if (moduleRemovedListener != null)
                moduleRemovedListener!!.onRemoveModule(bindingAdapterPosition)
        }

        //Show the upload button only for a document without a file; the toggle group controls it from here
        holder.addDocumentButton.visibility =
            if (!holder.hasFile && list[holder.bindingAdapterPosition].type == "Document") View.VISIBLE else View.GONE

        //Create an event listener so that we can track the changing text of the moduleNameInput
        holder.moduleNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Writes through the holder's current position, so the name stays attached to the
                // right module as the user types.
                list[holder.bindingAdapterPosition].moduleName = holder.moduleNameInput.text.toString()
            }
        })

        //Create an event listener so that we can track the changing text of the urlInput
        holder.urlInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                list[holder.bindingAdapterPosition].url = holder.urlInput.text.toString()
            }
        })

        //Check the button matching the module's type
        if (list[holder.bindingAdapterPosition].type == "Website") {
            holder.moduleType.check(R.id.websiteButton)
        } else if (list[holder.bindingAdapterPosition].type == "Video") {
            holder.moduleType.check(R.id.videoButton)
        } else if (list[holder.bindingAdapterPosition].type == "Document") {
            holder.moduleType.check(R.id.docButton)
        }

        //When a button is checked update the layout and visibilities of relevant objects
        holder.moduleType.addOnButtonCheckedListener{ group, checkedId, isChecked->
            if (isChecked) {
                if (checkedId == R.id.websiteButton || checkedId == R.id.videoButton) {
                    holder.urlText.visibility = if (isChecked) View.VISIBLE else View.GONE
                    holder.urlInput.visibility = if (isChecked) View.VISIBLE else View.GONE
                    holder.addDocumentButton.visibility = View.GONE
                    holder.fileNameLayout.visibility = View.GONE
                    if (checkedId == R.id.websiteButton) {
                        list[holder.bindingAdapterPosition].type = "Website"
                    } else {
                        list[holder.bindingAdapterPosition].type = "Video"
                    }
                } else if (checkedId == R.id.docButton) {
                    holder.urlText.visibility = View.GONE
                    holder.urlInput.visibility = View.GONE
                    if (holder.hasFile) {
                        holder.fileNameLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
                    } else {
                        holder.addDocumentButton.visibility = if (isChecked) View.VISIBLE else View.GONE
                    }
                    // The chosen type is written to the module in list, not to moduleTypes.
                    list[holder.bindingAdapterPosition].type = "Document"
                }
            }
        }

        //On clicking the upload button launch the appropriate activity and prompt the document chooser
        holder.addDocumentButton.setOnClickListener{
            //If the event is being accessed from the AddCourseActivity run Document Choose there
            if(contextType == "AddCourseActivity") {
                // Both contextType and the actual class of context must match. If either does not,
                // the click does nothing.
                if(context is AddCourseActivity){
                    (context as AddCourseActivity).documentChooser(unitPosition, holder)
                }
            }  //If the event is being accessed from the EditCourseActivity run Document Choose there
            else if (contextType == "EditCourseActivity") {
                if(context is EditCourseActivity){
                    (context as EditCourseActivity).documentChooser(unitPosition, holder)
                }
            }
        }

        //On clicking it clear the file name and associated values if there are any
        holder.fileClearImage.setImageResource(R.drawable.ic_delete)
        holder.fileClearImage.setOnClickListener {
            holder.fileNameText.text = ""
            holder.hasFile = false
            // Clearing url makes the next bind compute hasFile as false, so the upload button
            // returns.
            list[holder.bindingAdapterPosition].url = ""
            holder.fileNameLayout.visibility = View.GONE
            holder.addDocumentButton.visibility = View.VISIBLE
        }
    }

    //The ViewHolder containing the var's for easier access to the views
    class ModuleCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var moduleNameInput: EditText = itemView.findViewById(R.id.moduleNameEditable)
        var deleteModuleButton: ImageView = itemView.findViewById(R.id.deleteModuleButton)
        var addDocumentButton: Button = itemView.findViewById(R.id.uploadDocumentButton)
        var moduleType: MaterialButtonToggleGroup = itemView.findViewById(R.id.moduleTypeButtonToggleGroup)
        /**
         * Read once when the holder is created, so it reflects the layout's initial state rather
         * than any later check() during binding.
         */
        var buttonId = moduleType.checkedButtonId
        var moduleTypeButton: MaterialButton? = moduleType.findViewById(buttonId)
        var websiteTypeButton: Button = itemView.findViewById(R.id.websiteButton)
        var videoTypeButton: Button = itemView.findViewById(R.id.videoButton)
        var docTypeButton: Button = itemView.findViewById(R.id.docButton)
        var fileNameText: TextView = itemView.findViewById(R.id.fileName)
        var fileNameLayout: ConstraintLayout = itemView.findViewById(R.id.fileNameConstraintLayout)
        var fileClearImage: ImageView = itemView.findViewById(R.id.clearFileButton)
        var urlText: TextView = itemView.findViewById(R.id.urlTextView)
        var urlInput: EditText = itemView.findViewById(R.id.urlInputEditText)
        var hasFile: Boolean = false
    }

    // Retrieves the name of the Uri file so it can be displayed in the UI
    private fun getFileName(uri: Uri): String {
        val resolver = context.contentResolver
        // query returns null when the provider gives no cursor, and "" is returned then.
        // getColumnIndexOrThrow throws IllegalArgumentException if DISPLAY_NAME is absent.
        resolver.query(uri, null, null, null, null)?.use { cursor ->
            cursor.moveToFirst()
            val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            return cursor.getString(nameIndex)
        }
        return ""
    }

    companion object{
        const val FILE_PICKER_REQUEST = 123
    }

}
