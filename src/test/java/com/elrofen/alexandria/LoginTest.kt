package com.elrofen.alexandria

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrofen.alexandria.login.LoginActivity
import com.elrofen.alexandria.login.SignUpActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    /**
     * Launches a new LoginActivity on each call, so every loop pass gets a fresh form.
     */
    private fun logInWith(email: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).click()
        return login
    }

    @Test
    fun rightPasswordLeadsToTheMainScreenWithTheProfileFetchedByEmail() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "Secret123")
        // Bob is pushed first, so the profile can only come out as ann if it is looked up by email
        // rather than taken first.
        db.child("profiles").push().setValue(Profile("bob", "bob@example.com", "Bob"))
        db.child("profiles").push().setValue(Profile("ann", "ann@example.com", "Ann"))
        // Creating the account has already signed ann in, yet MainActivity is expected to finish
        // at once and start LoginActivity.
        assertTrue(launch(MainActivity::class.java).isFinishing)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)

        val login = logInWith("ann@example.com", "Secret123")
        assertTrue(login.isFinishing)
        // Exactly these two keys and no others.
        assertEquals(setOf("Email", "isLoggedIn"), app.getSharedPreferences("UserInfo", 0).all.keys)
        // Opens MainActivity with the intent that LoginActivity started, as Android would.
        val main = launch(MainActivity::class.java, started())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("ann", app.profile!!.username)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) is HomeFragment)
    }

    @Test
    fun wrongPasswordOrEmptyFieldShowsAMessageAndStays() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "Secret123")
        // Three failures: a wrong password, an empty email and an empty password, each on its own
        // LoginActivity.
        for ((email, password) in listOf("ann@example.com" to "Wrong123", "" to "Secret123", "ann@example.com" to "")) {
            val login = logInWith(email, password)
            assertFalse(login.isFinishing)
            assertTrue(login.findViewById<TextView>(R.id.tvErrorMessage).text.isNotEmpty())
            assertNull(shadowOf(app).nextStartedActivity)
        }
        // None of the three attempts may have stored a login.
        assertFalse(app.getSharedPreferences("UserInfo", 0).getBoolean("isLoggedIn", false))
    }

    @Test
    fun signUpLinkOpensSignUp() {
        launch(LoginActivity::class.java).findViewById<TextView>(R.id.tvSignUpLink).click()
        assertEquals(SignUpActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun homeListsTheSavedCoursesOfTheProfile() {
        val main = logIn(Profile("ann", "ann@example.com", "Ann", coursesSaved = listOf(Course(courseName = "Saved One"), Course(courseName = "Saved Two"))))
        val list = main.findViewById<RecyclerView>(R.id.homeCourseRecycler)
        assertEquals(listOf("Saved One", "Saved Two"), list.texts(R.id.courseName))
    }

    @Test
    fun bottomNavigationSwitchesTheShownFragment() {
        val main = logIn(Profile("ann", "ann@example.com", "Ann"))
        val nav = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav)
        // Home comes last, so the return to it from another tab is checked too.
        for ((item, type) in listOf(R.id.nav_search to SearchFragment::class.java, R.id.nav_profile to com.elrofen.alexandria.profile.ProfileFragment::class.java, R.id.nav_home to HomeFragment::class.java)) {
            nav.selectedItemId = item
            // Lets the fragment transaction run before the check.
            idle()
            assertEquals(type, main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.javaClass)
        }
    }
}
