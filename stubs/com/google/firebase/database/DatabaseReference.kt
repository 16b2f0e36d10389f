// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase.kt).
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path) {
    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    fun push() = child(database.pushKey())

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value?.let { FirebaseDatabase.gson.toJsonTree(it) })
        // The task is already complete here, whereas Firebase's completes once the server confirms
        // the write.
        return Tasks.forResult(null)
    }

    fun removeValue() = setValue(null)
}
