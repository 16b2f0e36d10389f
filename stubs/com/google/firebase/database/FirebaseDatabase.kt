// Stand-in for Firebase Realtime Database (firebase-database, not served): one JSON tree held in
// memory for the application's process. Values are converted to and from JSON by Gson. Listeners are
// called on the main thread after the call that registered them has returned, as the real service's.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.firebase.provider.StubInitProvider
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class FirebaseDatabase private constructor() {
    private val root = JsonObject()
    private val listeners = mutableListOf<Pair<Query, ValueEventListener>>()
    private val mainThread = Handler(Looper.getMainLooper())
    private var lastPushTime = 0L
    private var pushesAtLastTime = 0

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    internal fun read(path: List<String>): JsonElement? =
        path.fold(root as JsonElement?) { node, key -> (node as? JsonObject)?.get(key) }

    internal fun write(path: List<String>, value: JsonElement?) {
        var parent = root
        for (key in path.dropLast(1)) {
            parent = parent.get(key) as? JsonObject ?: JsonObject().also { parent.add(key, it) }
        }
        if (value == null || value.isJsonNull) parent.remove(path.last()) else parent.add(path.last(), value)
        // Like the real service, keep no empty node.
        for (depth in path.size - 1 downTo 1) {
            if ((read(path.take(depth)) as? JsonObject)?.size() != 0) break
            (read(path.take(depth - 1)) as JsonObject).remove(path[depth - 1])
        }
        // A change at a path concerns the listeners at, above and under it.
        for (entry in listeners.toList()) {
            if (entry.first.path.startsWith(path) || path.startsWith(entry.first.path)) notifyLater(entry)
        }
    }

    internal fun listen(query: Query, listener: ValueEventListener) {
        val entry = query to listener
        listeners.add(entry)
        notifyLater(entry)
    }

    // Called on the main thread, unless the listener has been removed by then.
    private fun notifyLater(entry: Pair<Query, ValueEventListener>) {
        post { if (entry in listeners) entry.second.onDataChange(entry.first.snapshot()) }
    }

    // A removed listener hears nothing more, not even a change made before its removal.
    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.removeAll { (query, registered) -> query.path == path && registered === listener }
    }

    internal fun post(block: () -> Unit) {
        mainThread.post(block)
    }

    // Keys that sort in the order they were made, unique within the process.
    internal fun pushKey(): String {
        val now = System.currentTimeMillis()
        pushesAtLastTime = if (now == lastPushTime) pushesAtLastTime + 1 else 0
        lastPushTime = now
        return "-%011x%05x".format(now, pushesAtLastTime)
    }

    private fun List<String>.startsWith(prefix: List<String>) = size >= prefix.size && subList(0, prefix.size) == prefix

    companion object {
        internal val gson = Gson()
        @JvmStatic
        fun getInstance() = StubInitProvider.component(FirebaseDatabase::class.java) { FirebaseDatabase() }
    }
}
