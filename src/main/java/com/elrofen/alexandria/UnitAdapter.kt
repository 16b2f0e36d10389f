/*
 * Shows a course as a vertical list of unit cards, each holding a nested list of that unit's
 * modules that the user can collapse or expand by tapping the card. One ModuleAdapter and one
 * collapsed flag are built per unit at construction, in the same order as units. onBindViewHolder
 * reads both by position to attach the nested adapter and set the arrow and visibility, and a tap
 * flips the flag and rebinds.
 */
package com.elrofen.alexandria

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class UnitAdapter(private val context: Context, private val course: Course) : RecyclerView.Adapter<UnitAdapter.CardViewHolder>() {
    var units: List<Unit> = course.units
    var moduleAdapters = mutableListOf<ModuleAdapter>()
    /**
     * Parallel to units: true hides that unit's module list, and every unit starts expanded.
     */
    var unitCollapsedStatus = mutableListOf<Boolean>()


    /**
     * Runs once, so the three lists must keep the same length for the position lookups in
     * onBindViewHolder to work.
     */
    init {
        for (i in units.indices) {
            val moduleAdapter = ModuleAdapter(this.context, units[i])
            this.moduleAdapters.add(moduleAdapter)
            this.unitCollapsedStatus.add(false)
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.unit_card_recycler, parent, false)
        return CardViewHolder(view)
    }



    override fun getItemCount(): Int {
        return this.units.size
    }



    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val moduleAdapter = moduleAdapters[holder.adapterPosition]
        holder.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@UnitAdapter.context)
            adapter = moduleAdapter
        }

        holder.unitName.text = units[holder.adapterPosition].unitName
        holder.dropdownUnitImage.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)

        // A collapsed card shows a right arrow, hides its module list and is marked activated,
        // while an expanded one shows a down arrow.
        var isUnitCollapsed = unitCollapsedStatus[holder.adapterPosition]
        if (!isUnitCollapsed) {
            holder.dropdownUnitImage.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
        } else {
            holder.dropdownUnitImage.setImageResource(R.drawable.baseline_keyboard_arrow_right_24)
        }

        holder.recyclerView.visibility = if (isUnitCollapsed) View.GONE else View.VISIBLE
        holder.itemView.isActivated = isUnitCollapsed


        // Toggle the collapsed state and rebind so the card redraws
        holder.unitCard.setOnClickListener {
            // The flag captured at bind time goes stale after a flip, so the card is rebound to
            // capture the new value for the next tap.
            this.unitCollapsedStatus[holder.adapterPosition] = !isUnitCollapsed
            notifyItemRangeChanged(position, itemCount)
        }


    }



    /**
     * Looks up one card's views once, and the ids must exist in unit_card_recycler.
     */
    inner class CardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var recyclerView: RecyclerView = itemView.findViewById(R.id.moduleRecycler)
        var unitName: TextView = itemView.findViewById(R.id.tv_unit)
        var dropdownUnitImage: ImageView = itemView.findViewById(R.id.dropdownImage)
        var unitCard: CardView = itemView.findViewById(R.id.unitCard)
    }



}
