// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase.kt).
package com.google.firebase.database

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class DataSnapshot internal constructor(val ref: DatabaseReference, private val node: JsonElement?, private val ordered: Boolean = false) {
    val children: Iterable<DataSnapshot>
        get() {
            val entries = (node as? JsonObject)?.entrySet().orEmpty()
            // Keys sort as plain strings here, whereas Firebase puts integer-like keys first, in
            // numeric order.
            return (if (ordered) entries else entries.sortedBy { it.key }).map { DataSnapshot(ref.child(it.key), it.value) }
        }

    val childrenCount: Long
        get() = (node as? JsonObject)?.size()?.toLong() ?: 0

    fun <T> getValue(valueType: Class<T>): T? = node?.let { FirebaseDatabase.gson.fromJson(it, valueType) }
}
