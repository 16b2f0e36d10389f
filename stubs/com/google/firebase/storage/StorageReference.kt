// Stand-in for Firebase Storage's StorageReference (see FirebaseStorage.kt).
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {
    private val file = File(storage.folder, path)

    fun child(pathString: String) = StorageReference(storage, "$path/$pathString".trim('/'))

    val downloadUrl: Task<Uri>
        get() = whenStored { Uri.fromFile(file) }

    /**
     * Copies on the calling thread, so the task is already complete; Firebase uploads in the
     * background.
     */
    fun putFile(uri: Uri): UploadTask = UploadTask(
        try {
            val bytes = storage.application.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            file.parentFile!!.mkdirs()
            file.writeBytes(bytes)
            Tasks.forResult(UploadTask.TaskSnapshot(StorageMetadata(this)))
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    )

    fun getFile(destination: File): FileDownloadTask =
        FileDownloadTask(whenStored { FileDownloadTask.TaskSnapshot(file.copyTo(destination, overwrite = true).length()) })

    fun delete(): Task<Void> = if (file.delete()) Tasks.forResult(null) else missing()

    private fun <T> whenStored(action: () -> T): Task<T> = if (file.isFile) Tasks.forResult(action()) else missing()

    /**
     * Fails with FileNotFoundException where Firebase fails with StorageException.
     */
    private fun <T> missing(): Task<T> = Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
}

class StorageMetadata internal constructor(val reference: StorageReference?)
