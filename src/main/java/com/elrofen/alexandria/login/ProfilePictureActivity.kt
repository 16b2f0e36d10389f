/*
 * Runs the last step of a sign-up flow, taking a Profile plus email, password and date of birth
 * from the launching Intent's extras. Tapping the picture opens a document picker, whose result
 * feeds the cropper, and the cropped URI is kept in profilePictureUri and displayed. Tapping Done
 * saves email and date of birth locally and creates the Firebase Auth user. On success it sets the
 * display name and photo, pushes the profile under "profiles" and opens MainActivity. Both
 * launchers are registered as fields, so they exist before the activity starts, as the Activity
 * Result API requires.
 */
package com.elrofen.alexandria.login

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.elrofen.alexandria.MainActivity
import com.elrofen.alexandria.Profile
import com.elrofen.alexandria.R

class ProfilePictureActivity : AppCompatActivity() {
    private lateinit var profile: Profile

    private lateinit var profilePicture: ImageView
    /**
     * Stays null until a crop succeeds, and is passed to setPhotoUri as it stands at registration
     * time.
     */
    private var profilePictureUri: Uri? = null

    private lateinit var btnDone: Button
    private lateinit var btnBack: ImageButton

    private lateinit var mAuth: FirebaseAuth
    private lateinit var database: DatabaseReference
    // Crops the picked image to an oval shape
    private val pickImageActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result: ActivityResult ->
        if (result.resultCode == RESULT_OK && result.data?.data != null) {
            val options = CropImageOptions()
            options.guidelines = CropImageView.Guidelines.ON
            // A fixed 1:1 ratio makes the oval crop a circle.
            options.aspectRatioX = 1; options.aspectRatioY = 1; options.fixAspectRatio = true
            options.cropShape = CropImageView.CropShape.OVAL
            // cropImageActivity is declared below, but this lambda only runs after construction,
            // so the forward reference is already initialised.
            cropImageActivity.launch(CropImageContractOptions(result.data?.data, options))
        }
    }
    // Shows the cropped image as the profile picture
    private val cropImageActivity = registerForActivityResult(CropImageContract()) {result: CropImageView.CropResult ->
        if (result.isSuccessful) {
            // A failed or cancelled crop leaves the earlier picture and URI untouched.
            profilePictureUri = result.uriContent!!
            profilePicture.setImageURI(result.uriContent)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_picture)

        profilePicture = findViewById(R.id.profilePicture)
        btnDone = findViewById(R.id.btnDone)
        btnBack = findViewById(R.id.btn_back)

        mAuth = FirebaseAuth.getInstance()
        database = Firebase.database.reference

        // Init vars
        profile = intent.extras?.parcelable<Profile>("newProfile")!!

        // Each missing extra throws during creation, so the screen only runs when all three
        // strings are supplied.
        val email = intent.extras?.getString("email") ?: throw NullPointerException()
        val password = intent.extras?.getString("password") ?: throw NullPointerException()
        val dateOfBirth = intent.extras?.getString("dateOfBirth") ?: throw NullPointerException()

        // Clips the image to the view's outline, so the picture takes the shape of its background.
        profilePicture.clipToOutline = true
        profilePicture.setOnClickListener {
            openGallery()
        }
        btnDone.setOnClickListener {
            // The values are captured once in onCreate, so each tap starts a new account-creation
            // call with the same credentials.
            registerNewUser(email, password, dateOfBirth)
        }
        btnBack.setOnClickListener {
            finish()
        }
    }

    private fun openGallery() {
        // The picked document's URI comes back as result.data.data in pickImageActivity.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "image/*"
        pickImageActivity.launch(intent)
    }

    private fun registerNewUser(email: String, password: String, doB: String) {
        // Store the user's email; the password stays with the sign-in service
        val sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE)
        // apply() writes asynchronously and runs before account creation, so these values are
        // stored even when registration then fails.
        with(sharedPreferences.edit()) {
            putString("Email", email)
            putString("Date of Birth", doB)
            apply()
        }

        // Create the new user account
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener {task: Task<AuthResult> ->
            if (task.isSuccessful) {
                Toast.makeText(applicationContext, "Registration successful!", Toast.LENGTH_LONG).show()
                // A successful createUserWithEmailAndPassword signs the new user in, so
                // currentUser is that account here.
                val currentUser = Firebase.auth.currentUser!!
                // Update user with new name and profile picture
                val updateProfileRequest = UserProfileChangeRequest.Builder()
                updateProfileRequest.setDisplayName(this.profile.displayName)
                updateProfileRequest.setPhotoUri(profilePictureUri)
                // Neither this update nor the database write below is awaited, so navigation goes
                // ahead whatever their outcome.
                currentUser.updateProfile(updateProfileRequest.build())
                // Create an entry for the new user
                val database_entry = database.child("profiles").push()
                // push() generates a unique key, so each registration adds a new child under
                // "profiles" rather than overwriting one.
                database_entry.setValue(profile)

                // Done! Open the main screen:
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing removes this screen, so Back from MainActivity does not return to it.
                finish()
            } else {
                Toast.makeText(applicationContext, "Registration failed! Please try again later", Toast.LENGTH_LONG).show()
            }
        }
    }
}

/**
 * API 33 added the typed overload. Older versions use the untyped call, and the safe cast
 * yields null on a type mismatch instead of throwing.
 */
inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= 33 -> getParcelableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra(key) as? T
}

/**
 * onCreate uses this Bundle version via intent.extras, and it has the same API 33 split and
 * null-on-mismatch fallback.
 */
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
    Build.VERSION.SDK_INT >= 33 -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable(key) as? T
}
