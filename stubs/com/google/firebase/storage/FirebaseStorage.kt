// Stand-in for Firebase Storage (firebase-storage, not served): the stored files live under
// firebase-storage/ in the application's own files folder, so a download URL is a file: Uri. The
// bytes to upload are read through the application's ContentResolver.
package com.google.firebase.storage

import android.content.Context
import com.google.firebase.provider.StubInitProvider
import java.io.File

class FirebaseStorage private constructor(internal val application: Context) {
    internal val folder = File(application.filesDir, "firebase-storage")

    val reference: StorageReference
        get() = StorageReference(this, "")

    companion object {
        @JvmStatic
        fun getInstance() = StubInitProvider.component(FirebaseStorage::class.java) { FirebaseStorage(it) }
    }
}
