// Stand-in for Firebase Storage's task types (see FirebaseStorage.kt): each hands its work to a real
// play-services Task, whose listeners run on the main thread.
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/**
 * Offers no progress listeners, pause or cancel, which Firebase's StorageTask has.
 */
abstract class StorageTask<R> internal constructor(private val task: Task<R>) : Task<R>() {
    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    override fun isCanceled() = task.isCanceled
    override fun getResult(): R = task.result
    override fun <X : Throwable> getResult(exceptionType: Class<X>): R = task.getResult(exceptionType)
    override fun getException() = task.exception

    override fun addOnSuccessListener(listener: OnSuccessListener<in R>) = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in R>) = apply { task.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in R>) = apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = apply { task.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = apply { task.addOnFailureListener(activity, listener) }
}

class UploadTask internal constructor(task: Task<TaskSnapshot>) : StorageTask<UploadTask.TaskSnapshot>(task) {
    /**
     * Only metadata; Firebase's snapshot also reports byte counts.
     */
    class TaskSnapshot internal constructor(val metadata: StorageMetadata?)
}

class FileDownloadTask internal constructor(task: Task<TaskSnapshot>) : StorageTask<FileDownloadTask.TaskSnapshot>(task) {
    /**
     * Carries only the total byte count, without Firebase's bytes transferred.
     */
    class TaskSnapshot internal constructor(val totalByteCount: Long)
}
