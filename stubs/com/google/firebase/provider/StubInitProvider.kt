// Stand-in for Firebase's start-up provider (FirebaseInitProvider, which sets up FirebaseApp): the
// system creates it when the application starts, and it records the application Context that the
// stand-ins for Realtime Database, Storage and Auth belong to. A new application gets new ones.
package com.google.firebase.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

class StubInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        application = context!!.applicationContext
        components.clear()
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        private lateinit var application: Context
        private val components = mutableMapOf<Class<*>, Any>()

        /** The stand-in of this type for the running application, as FirebaseApp keeps one of each. */
        fun <T : Any> component(type: Class<T>, create: (Context) -> T): T = type.cast(components.getOrPut(type) { create(application) })
    }
}
