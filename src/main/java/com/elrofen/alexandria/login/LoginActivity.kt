/*
 * Reads an email and password from the form, checks that both are filled, and signs in through
 * FirebaseAuth. On success it records the email and a logged-in flag in the private "UserInfo"
 * preferences and replaces the whole task with a fresh MainActivity. Any failure only shows a
 * message in tvErrorMessage and leaves the user on this screen.
 */
package com.elrofen.alexandria.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.elrofen.alexandria.MainActivity
import com.elrofen.alexandria.R

/**
 * Signs an existing account in. MainActivity opens this screen until "UserInfo" holds the
 * email and isLoggedIn, and the user is signed in.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * All five views are bound in onCreate right after setContentView; as lateinit fields they
     * throw if touched before that.
     */
    private lateinit var etEmail: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var tvSignUpLink: TextView
    private lateinit var tvErrorMessage: TextView

    /**
     * Assigned in onCreate before any click listener exists, so loginUser always finds it set.
     */
    private lateinit var mAuth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        btnLogin = findViewById(R.id.btnLogin)
        tvSignUpLink = findViewById(R.id.tvSignUpLink)
        tvErrorMessage = findViewById(R.id.tvErrorMessage)

        mAuth = FirebaseAuth.getInstance()

        btnLogin.setOnClickListener {
            // Only the email is trimmed. A password with leading or trailing spaces goes to
            // Firebase exactly as typed.
            loginUser(etEmail.text.toString().trim(), etPassword.text.toString())
        }
        tvSignUpLink.setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }
    }

    private fun loginUser(email: String, password: String) {
        // Because the email was trimmed, an email of only spaces stops here. A password of only
        // spaces does not stop here and goes on to Firebase.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            tvErrorMessage.text = "Please enter your email and password."
            return
        }
        // The listener runs later on the main thread, once Firebase answers.
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener { task: Task<AuthResult> ->
            if (task.isSuccessful) {
                // Store the email and login flag under the keys that MainActivity reads
                val sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE)
                with(sharedPreferences.edit()) {
                    putString("Email", email)
                    putBoolean("isLoggedIn", true)
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so the MainActivity started below already reads the new values.
                    apply()
                }
                // A new MainActivity fetches the profile of this email and shows Home
                val intent = Intent(this, MainActivity::class.java)
                // NEW_TASK with CLEAR_TASK drops every activity in the task, including this one
                // and any earlier MainActivity, so Back from Home cannot return to the login form.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            } else {
                // Every unsuccessful task shows this same text, whatever the cause.
                tvErrorMessage.text = "Login failed: wrong email or password."
            }
        }
    }
}
