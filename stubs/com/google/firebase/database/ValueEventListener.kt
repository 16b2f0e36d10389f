// Stand-in for Firebase Realtime Database's listener types (see FirebaseDatabase.kt).
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String) {
    override fun toString() = "DatabaseError: $message"
}
