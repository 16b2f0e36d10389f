// Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase.kt): the children of a path
// whose child `orderKey` is a string within [start, end], in the order of that string.
package com.google.firebase.database

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val orderKey: String? = null,
    private val start: String? = null,
    private val end: String? = null
) {
    fun orderByChild(key: String) = Query(database, path, key)

    fun equalTo(value: String) = Query(database, path, orderKey, value, value)

    fun startAt(value: String) = Query(database, path, orderKey, value, end)

    fun endAt(value: String) = Query(database, path, orderKey, start, value)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.post { listener.onDataChange(snapshot()) }
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(this, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    internal fun snapshot(): DataSnapshot {
        val ref = DatabaseReference(database, path)
        val node = database.read(path)
        if (orderKey == null) return DataSnapshot(ref, node)
        // Children whose orderKey value is missing or is not a string are left out, even when no
        // range is set; real Firebase keeps them and sorts missing values first.
        val matches = JsonObject()
        (node as? JsonObject)?.entrySet().orEmpty()
            .map { child -> child to ((child.value as? JsonObject)?.get(orderKey) as? JsonPrimitive)?.takeIf { it.isString }?.asString }
            .filter { (_, value) -> value != null && (start == null || value >= start) && (end == null || value <= end) }
            .sortedBy { (_, value) -> value }
            .forEach { (child, _) -> matches.add(child.key, child.value) }
        return DataSnapshot(ref, matches, ordered = true)
    }
}
