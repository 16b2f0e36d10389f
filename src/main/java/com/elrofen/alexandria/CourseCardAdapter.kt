/*
 * Shows an editable list of course units, where each card holds a nested RecyclerView of modules
 * run by its own UnitCardAdapter. Three parallel lists are indexed by unit position: list for the
 * units, unitAdapters for the nested adapters and unitCollapsedStatus for the collapse flags. The
 * add and remove methods change all three at the same index. Binding wires each card's name field,
 * add-module button, delete button and collapse toggle. Module and unit events go to the listeners
 * registered through the create methods, and are dropped while a listener is null.
 */
package com.elrofen.alexandria

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Unit resolves to a type in this package that carries modules and unitName.
 */
class CourseCardAdapter(context: Context, list: MutableList<Unit>) :
    RecyclerView.Adapter<CourseCardAdapter.UnitCardViewHolder>() {

    var addModuleListener: AddModuleListener? = null

    fun createAddModuleListener(newAddModuleListener: AddModuleListener) {
        addModuleListener = newAddModuleListener
    }

    var unitListener: UnitListener? = null

    fun createUnitListener(newUnitListener: UnitListener) {
        unitListener = newUnitListener
    }

    var removeModuleListener: RemoveModuleListener? = null

    fun createRemoveModuleListener(newRemoveModuleListener: RemoveModuleListener) {
        removeModuleListener = newRemoveModuleListener
    }

    /**
     * Only the unit entry is replaced, and the nested adapter at the same index is reused. The
     * rebind then reads the new unit's name into the card.
     */
    fun updateUnit(pos: Int, newUnit: Unit) {
        list[pos] = newUnit
        notifyItemChanged(pos)
    }

    /**
     * All three parallel lists grow together, so the indexes stay aligned. The nested adapter gets
     * the new unit's index, so with three existing units it gets 3.
     */
    fun addUnit(newUnit: Unit) {
        list.add(newUnit)
        val newAdapter = UnitCardAdapter(context, newUnit.modules.toMutableList(), list.size - 1)
        unitAdapters.add(newAdapter)
        unitCollapsedStatus.add(false)
        notifyItemInserted(list.size - 1)

    }

    var context = context
    var list = list
    /**
     * Used at bind time to choose which contextType string the nested adapters receive.
     */
    var contextType: String = "AddCourseActivity"

    /**
     * These are declared before the init block, so they are already empty lists when init fills
     * them.
     */
    var unitAdapters = mutableListOf<UnitCardAdapter>()
    /**
     * One flag per unit, where false means expanded; new units start expanded.
     */
    var unitCollapsedStatus = mutableListOf<Boolean>()


    /**
     * The same index is removed from all three lists. The range change rebinds the rows after pos
     * so their stored positions shift down, and then unitListener is told.
     */
    fun removeUnit(pos: Int) {
        list.removeAt(pos)
        unitAdapters.removeAt(pos)
        unitCollapsedStatus.removeAt(pos)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, itemCount)
        unitListener?.onRemoveUnit(pos)
    }

    /**
     * indexOf matches the first equal unit. The parallel lists are trimmed only when it is found,
     * and unlike the positional overload this one does not notify unitListener.
     */
    fun removeUnit(unit: Unit) {
        val pos = list.indexOf(unit)
        list.remove(unit)
        if (pos != -1) {
            unitAdapters.removeAt(pos)
            unitCollapsedStatus.removeAt(pos)
        }
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, itemCount)
    }

    /**
     * unitPos must be a valid index into unitAdapters.
     */
    fun setModuleDocument(unitPos: Int, holder: UnitCardAdapter.ModuleCardViewHolder, documentUri: Uri) {
        unitAdapters[unitPos].setModuleDocument(holder, documentUri)
    }

    /**
     * Builds one nested adapter per starting unit. Its removal callback copies that unit's
     * modules, drops modulePosition and writes the list back, so [A,B,C] with position 1 becomes
     * [A,C]. It then reports the unitIndex captured here.
     */
    init {
        for (unitIndex in 0 until list.size) {
            val adapter = UnitCardAdapter(context, list[unitIndex].modules.toMutableList(), unitIndex)
            adapter.createModuleRemovedListener( object : UnitCardAdapter.ModuleRemovedListener {
                override fun onRemoveModule(modulePosition: Int) {
                    val temp = this@CourseCardAdapter.list[unitIndex].modules.toMutableList()
                    temp.removeAt(modulePosition)
                    this@CourseCardAdapter.list[unitIndex].modules = temp
                    removeModuleListener?.onRemoveModule(modulePosition, unitIndex)
                }
            })
            unitAdapters.add(adapter)
            unitCollapsedStatus.add(false)
        }
    }

    interface AddModuleListener {
        fun onAddModule(module: Module, unitPosition: Int)
    }

    interface UnitListener {
        fun onRemoveUnit(position: Int)
    }

    interface RemoveModuleListener {
        fun onRemoveModule(modulePosition: Int, unitPosition: Int)
    }

    inner class UnitCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recyclerView: RecyclerView = itemView.findViewById(R.id.moduleEditableRecycler)
        var dropdownUnitImage: ImageView = itemView.findViewById(R.id.dropdownImageEdit)
        var addModuleImage: ImageView = itemView.findViewById(R.id.addModuleImageEdit)
        var unitCard: CardView = itemView.findViewById(R.id.unitCardEditable)
        var newModuleButton: CardView = itemView.findViewById(R.id.newModuleCard)
        var deleteUnitButton: ImageView = itemView.findViewById(R.id.deleteUnitButton)
        /**
         * This is a getter, so each read builds a new Module.
         */
        val defaultModule get() = Module(0, "Module Name","Module Desc","","Website")
        val unitNameInput: EditText = itemView.findViewById(R.id.unitEditable)

        var moduleList: MutableList<com.elrofen.alexandria.Module> = ArrayList()
        var unitIsCollapsed = false
        /**
         * Stays -1 until the holder is bound.
         */
        var unitPosition = -1
        var unitExpandedPosition = -1

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitCardViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.unit_card_editable, parent, false)
        return UnitCardViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: UnitCardViewHolder, position: Int) {
        // The binding position indexes all three parallel lists and picks this card's nested
        // adapter.
        val adapter = unitAdapters[holder.bindingAdapterPosition]
        val layoutManager = LinearLayoutManager(context)
        holder.recyclerView.layoutManager = layoutManager
        holder.recyclerView.adapter = adapter
        holder.dropdownUnitImage.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
        holder.addModuleImage.setImageResource(R.drawable.ic_add)
        holder.unitPosition = holder.bindingAdapterPosition
        holder.unitNameInput.setText(list[holder.bindingAdapterPosition].unitName)
        // This replaces the removal callback set in init. It reads the unit position when the
        // event fires and forwards it, but does not edit the unit's module list itself.
        adapter.createModuleRemovedListener( object : UnitCardAdapter.ModuleRemovedListener {
            override fun onRemoveModule(modulePosition: Int) {
                val currentUnit = holder.bindingAdapterPosition
                removeModuleListener?.onRemoveModule(modulePosition, currentUnit)
                Log.d("moduleListener", "Pay attention: ${list[currentUnit].modules.toMutableList()}")

            }
        })
        // The nested adapter's contextType is set only when the context really is the matching
        // activity. Any other combination leaves it unchanged.
        when(contextType) {
            "AddCourseActivity" -> {
                if (context is AddCourseActivity) {
                    adapter.contextType = "AddCourseActivity"
                }
            }
            "EditCourseActivity" -> {
                if (context is EditCourseActivity) {
                    adapter.contextType = "EditCourseActivity"
                }
            }
        }
        holder.newModuleButton.setOnClickListener {
            // Each press makes a new default module and passes that same instance both to the
            // inner adapter and to the listener.
            val newModule = holder.defaultModule
            unitAdapters[holder.bindingAdapterPosition].addModule(newModule)
            addModuleListener?.onAddModule(newModule, holder.bindingAdapterPosition)
        }
        holder.deleteUnitButton.setImageResource(R.drawable.ic_delete)
        holder.deleteUnitButton.setOnClickListener {
            // Uses the position passed to this bind call, not the holder's current position.
            removeUnit(position)
        }

        holder.unitNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Writes each edit back into the unit at the holder's current position, so names
                // in list follow the field.
                list[holder.bindingAdapterPosition].unitName = holder.unitNameInput.text.toString()
            }
        })

        // This value is read once per bind, and the icon, visibility and click toggle below all
        // depend on it.
        var unitIsCollapsed = unitCollapsedStatus[holder.bindingAdapterPosition]

        if (unitIsCollapsed) {
            holder.dropdownUnitImage.setImageResource(R.drawable.baseline_keyboard_arrow_right_24)
        } else {
            holder.dropdownUnitImage.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
        }
        holder.recyclerView.visibility = if (unitIsCollapsed) View.GONE else View.VISIBLE
        holder.newModuleButton.visibility = if (!unitIsCollapsed) View.VISIBLE else View.GONE
        // isActivated mirrors the collapsed state for state-based drawables.
        holder.itemView.isActivated = unitIsCollapsed
        // Toggle the collapsed state and rebind so the views reflect it
        holder.unitCard.setOnClickListener {
            // The flag flips relative to the value read at bind time. Because each tap rebinds and
            // the bind reads the flag again, repeated taps alternate between collapsed and
            // expanded.
            unitCollapsedStatus[holder.bindingAdapterPosition] = !unitIsCollapsed
            // Rebinds from this position onward, which redraws the arrow and hides or shows the
            // module list and the new-module button.
            notifyItemRangeChanged(position, itemCount)
        }
    }

}
