/*
 * Shows a unit's modules as cards in a RecyclerView, with each card showing the module name. A tap
 * opens the module URL in WebModuleActivity for type "Website" or "Video", or in PDFModuleActivity
 * for "Document"; any other type does nothing. The list is taken from unit.modules when the
 * adapter is built.
 */
package com.elrofen.alexandria

import android.content.Intent
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

class ModuleAdapter(private val context: Context, private val unit: Unit): RecyclerView.Adapter<ModuleAdapter.CardViewHolder>() {
        private var modules = unit.modules

        inner class CardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            var moduleCard: CardView
            var moduleName: TextView

            init {
                moduleCard = itemView.findViewById(R.id.moduleCard)
                moduleName = itemView.findViewById(R.id.tvModuleName)
            }
        }

        /**
         * Inflates module_card without attaching it to the parent, because the RecyclerView
         * attaches it itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            val layoutInflater =
                LayoutInflater.from(parent.context)
            val cardView: View = layoutInflater.inflate(R.layout.module_card, parent, false)

            return CardViewHolder(cardView)
        }

        override fun getItemCount(): Int {
            return modules.size
        }

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            // bindingAdapterPosition is read here and again inside the click listener. A tap
            // therefore uses the card's position at tap time, not the position it was bound at.
            holder.moduleName.text = modules[holder.bindingAdapterPosition].moduleName

            holder.moduleCard.setOnClickListener {
                if (modules[holder.bindingAdapterPosition].type == "Website" || modules[holder.bindingAdapterPosition].type == "Video") {
                    val intent = Intent(context, WebModuleActivity::class.java)
                    intent.putExtra("url", modules[holder.bindingAdapterPosition].url)
                    context.startActivity(intent)
                } else if (modules[holder.bindingAdapterPosition].type == "Document") {
                    val intent = Intent(context, PDFModuleActivity::class.java)
                    intent.putExtra("url", modules[holder.bindingAdapterPosition].url)
                    context.startActivity(intent)
                }
            }
        }
    }
