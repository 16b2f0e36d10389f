/*
 * Holds a named unit and its list of modules, by default one default Module. It is Parcelable by
 * hand: it writes the name, then the module count, then each module in its own parcel form. It
 * reads them back in the same order, rebuilding each module with parcelableCreator.
 */
package com.elrofen.alexandria

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Inside this package an unqualified Unit refers to this class, not kotlin.Unit.
 */
class Unit(
    var unitName: String = "Unit",
    var modules: List<Module> = listOf(Module())
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.unitName)
        parcel.writeInt(modules.size)

        for (module in modules) {
            module.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Unit> {
        override fun createFromParcel(parcel: Parcel): Unit {
            val unitName = parcel.readString()!!
            val size = parcel.readInt()
            val modules = mutableListOf<Module>()

            // The count read just before decides how many modules are read, so it must match what
            // writeToParcel wrote.
            repeat(size) {
                modules.add(parcelableCreator<Module>().createFromParcel(parcel))
            }

            return Unit(unitName, modules)
        }

        override fun newArray(size: Int): Array<Unit?> {
            return arrayOfNulls(size)
        }
    }
}
