/*
 * Tests SignUpActivity's form. fill sets every field to a valid value, applies the given
 * overrides, ticks the terms box and taps Next, so each test changes only what it is about. The
 * tests cover the MaterialDatePicker behind the birth-date field, the error each failed check
 * shows on its TextInputLayout, and the terms box and link. A passing form starts
 * ProfilePictureActivity with the profile, plus the password and date as extras.
 */
package com.elrofen.alexandria

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.elrofen.alexandria.login.ProfilePictureActivity
import com.elrofen.alexandria.login.SignUpActivity
import com.google.android.material.R as MaterialR
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SignUpTest : AppTest() {
    private fun fill(activity: SignUpActivity, vararg values: Pair<Int, String>) {
        // Adding the overrides to the map replaces the defaults that have the same id, so
        // fill(activity, R.id.etPassword to "Sec12") leaves the other four fields valid.
        val form = mapOf(R.id.etName to "Ann Lee", R.id.etUsername to "ann", R.id.etPassword to "Secret123",
            R.id.etEmail to "ann@example.com", R.id.etDateOfBirth to "01/02/2000") + values
        form.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
        activity.findViewById<CheckBox>(R.id.agreeCheckbox).isChecked = true
        activity.findViewById<Button>(R.id.btnNext).click()
    }

    @Test
    fun validFormWithPickedDateOpensProfilePictureWithTheNewProfile() {
        val activity = launch(SignUpActivity::class.java)
        fill(activity, R.id.etDateOfBirth to "")
        // Forgets any start recorded so far, so only the later Next tap counts.
        shadowOf(app).clearNextStartedActivities()
        activity.findViewById<EditText>(R.id.etDateOfBirth).click()
        val picker = activity.supportFragmentManager.findFragmentByTag("dateOfBirth") as MaterialDatePicker<*>
        // Confirms whatever day the picker opened on; the field is then expected to read today's
        // date.
        picker.requireView().findViewById<Button>(MaterialR.id.confirm_button).click()
        // Formatted in UTC, because MaterialDatePicker selections are UTC midnight milliseconds.
        val today = SimpleDateFormat("MM/dd/yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        assertEquals(today, activity.findViewById<EditText>(R.id.etDateOfBirth).text.toString())

        // The picker opens again on the chosen day, east of UTC too, and on a date it can't read
        val zone = android.icu.util.TimeZone.getDefault()
        // Tokyo is ahead of UTC, so a day turned into local midnight would fall on the previous
        // UTC day.
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            // The second text isn't in MM/dd/yyyy form.
            for ((text, day) in listOf("03/14/2000" to 952992000000L, "2000-03-14" to 0L)) {
                activity.findViewById<EditText>(R.id.etDateOfBirth).setText(text)
                activity.findViewById<EditText>(R.id.etDateOfBirth).click()
                assertEquals(day, (activity.supportFragmentManager.findFragmentByTag("dateOfBirth") as MaterialDatePicker<*>).selection)
            }
        } finally {
            // Restored in finally, so a failing check doesn't leave Tokyo as the default for later
            // tests.
            android.icu.util.TimeZone.setDefault(zone)
        }
        // Puts back today's date, which the final checks expect.
        activity.findViewById<EditText>(R.id.etDateOfBirth).setText(today)

        activity.findViewById<Button>(R.id.btnNext).click()
        val next = started()
        assertEquals(ProfilePictureActivity::class.java.name, next.component!!.className)
        val profile = next.getParcelableExtra("newProfile", Profile::class.java)!!
        assertEquals(listOf("ann", "ann@example.com", "Ann Lee"), listOf(profile.username, profile.email, profile.displayName))
        // The password and birth date travel as their own extras, not inside Profile.
        assertEquals(listOf("Secret123", today), listOf(next.getStringExtra("password"), next.getStringExtra("dateOfBirth")))
    }

    @Test
    fun eachFailedCheckShowsItsErrorAndStops() {
        // Seeds the taken username and email that two of the cases below hit.
        db.child("profiles").push().setValue(Profile("taken", "old@example.com", "Old"))
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("used@example.com", "Secret123")
        // Each case sets one field wrong and pairs it with the field layout and message expected.
        // The password rules are checked one at a time: "Sec12" has 5 characters, "SecretPass" has
        // no digit and "secret123" has no uppercase letter.
        val cases = listOf(
            (R.id.etName to "") to (R.id.outlinedNameField to "Please enter a name."),
            (R.id.etUsername to "") to (R.id.outlinedUsernameField to "Please enter a username."),
            (R.id.etUsername to "taken") to (R.id.outlinedUsernameField to "Username is already taken."),
            (R.id.etPassword to "") to (R.id.outlinedPasswordField to "Please enter a password."),
            (R.id.etPassword to "Sec12") to (R.id.outlinedPasswordField to "Password must be more than 8 characters"),
            (R.id.etPassword to "SecretPass") to (R.id.outlinedPasswordField to "Password must contain at least 1 number"),
            (R.id.etPassword to "secret123") to (R.id.outlinedPasswordField to "Password must contain upper and lowercase letters"),
            (R.id.etEmail to "") to (R.id.outlinedEmailField to "Please enter email."),
            (R.id.etEmail to "ann@") to (R.id.outlinedEmailField to "Please enter a valid email."),
            (R.id.etEmail to "used@example.com") to (R.id.outlinedEmailField to "Email is already taken."),
            (R.id.etDateOfBirth to "") to (R.id.outlinedDoBField to "Please enter your date of birth."))
        for ((input, error) in cases) {
            // A fresh activity for each case, so an error from the previous case can't linger.
            val activity = launch(SignUpActivity::class.java)
            fill(activity, input)
            // The input serves as the assertion message, naming the failing case.
            assertEquals(input.toString(), error.second, activity.findViewById<TextInputLayout>(error.first).error)
            assertNull(input.toString(), shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun termsBoxTurnsNextOnAndOffAndTheLinkOpensTheTerms() {
        val activity = launch(SignUpActivity::class.java)
        val next = activity.findViewById<Button>(R.id.btnNext)
        val box = activity.findViewById<CheckBox>(R.id.agreeCheckbox)
        assertFalse(next.isEnabled)
        box.isChecked = true
        assertTrue(next.isEnabled)
        box.isChecked = false
        assertFalse(next.isEnabled)

        val terms = activity.findViewById<TextView>(R.id.termsTextView)
        val text = terms.text as Spanned
        // The terms text must hold exactly one link, and it must cover "Terms of Use".
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Terms of Use", text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
        // Calls the link as a tap on it would.
        link.onClick(terms)
        val page = started()
        assertEquals(WebModuleActivity::class.java.name, page.component!!.className)
        assertEquals("https://app.example/TermsOfUse", page.getStringExtra("url"))
    }
}
