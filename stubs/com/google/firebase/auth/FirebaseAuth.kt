// Stand-in for Firebase Authentication (firebase-auth, not served), a sign-in service: accounts of
// email and password held in memory for the application's process.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.provider.StubInitProvider

class FirebaseAuth private constructor() {
    private val passwords = mutableMapOf<String, String>()
    private val users = mutableMapOf<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    /**
     * Takes any password here and fails a taken email with a plain FirebaseException, whereas
     * Firebase rejects passwords under six characters and raises
     * FirebaseAuthUserCollisionException.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in users) return Tasks.forException(FirebaseException("The email address is already in use by another account."))
        passwords[email] = password
        users[email] = FirebaseUser(email)
        return signInWithEmailAndPassword(email, password)
    }

    /**
     * A wrong password also gives a plain FirebaseException here, not a FirebaseAuthException
     * subclass as in Firebase.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (passwords[email] != password) {
            return Tasks.forException(FirebaseException("The email address or the password is wrong."))
        }
        currentUser = users[email]
        return Tasks.forResult(AuthResult(currentUser))
    }

    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> =
        Tasks.forResult(SignInMethodQueryResult(if (email in users) listOf("password") else emptyList()))

    companion object {
        @JvmStatic
        fun getInstance() = StubInitProvider.component(FirebaseAuth::class.java) { FirebaseAuth() }
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class SignInMethodQueryResult internal constructor(val signInMethods: List<String>?)

class FirebaseUser internal constructor(val email: String) {
    var displayName: String? = null
        private set
    var photoUrl: Uri? = null
        private set

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        displayName = request.displayName
        photoUrl = request.photoUri
        return Tasks.forResult(null)
    }
}

class UserProfileChangeRequest private constructor(val displayName: String?, val photoUri: Uri?) {
    class Builder {
        private var displayName: String? = null
        private var photoUri: Uri? = null

        fun setDisplayName(name: String?) = apply { displayName = name }

        fun setPhotoUri(uri: Uri?) = apply { photoUri = uri }

        fun build() = UserProfileChangeRequest(displayName, photoUri)
    }
}
