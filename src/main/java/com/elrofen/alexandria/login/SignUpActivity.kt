package com.elrofen.alexandria.login

import android.content.Intent
import android.icu.text.SimpleDateFormat
import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.elrofen.alexandria.Profile
import com.elrofen.alexandria.R
import com.elrofen.alexandria.WebModuleActivity

import java.text.ParseException
import java.util.Locale

/**
 * Activity for the first sign-up step. It checks the form fields and passes them to
 * ProfilePictureActivity only when no check set an error.
 */
class SignUpActivity : AppCompatActivity() {

    private lateinit var etName: EditText
    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var etEmail: EditText
    lateinit var etDateOfBirth: EditText

    private lateinit var btnNext: Button
    private lateinit var btnBack: ImageButton

    // TextInputLayout components
    private lateinit var etLayoutName: TextInputLayout
    private lateinit var etLayoutUsername: TextInputLayout
    private lateinit var etLayoutPassword: TextInputLayout
    private lateinit var etLayoutEmail: TextInputLayout
    private lateinit var etLayoutDateOfBirth: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        //set local variables using xml view
        etName = findViewById(R.id.etName)
        etUsername = findViewById(R.id.etUsername)
        etPassword = findViewById(R.id.etPassword)
        etEmail = findViewById(R.id.etEmail)
        etDateOfBirth = findViewById(R.id.etDateOfBirth)
        btnNext = findViewById(R.id.btnNext)
        btnBack = findViewById(R.id.btn_back)

        //set TextInputLayout items
        etLayoutName = findViewById(R.id.outlinedNameField)
        etLayoutUsername = findViewById(R.id.outlinedUsernameField)
        etLayoutPassword = findViewById(R.id.outlinedPasswordField)
        etLayoutEmail = findViewById(R.id.outlinedEmailField)
        etLayoutDateOfBirth = findViewById(R.id.outlinedDoBField)

        //listens for focus changes on the EditText views to reset error messages
        etName.setOnFocusChangeListener { currentView, hasFocus ->
            if(currentView == etName){
                resetErrorEnabled(etLayoutName)
            }
        }
        etUsername.setOnFocusChangeListener { currentView, hasFocus ->
            if(currentView == etUsername){
                resetErrorEnabled(etLayoutUsername)
            }
        }
        etPassword.setOnFocusChangeListener { currentView, hasFocus ->
            if(currentView == etPassword){
                resetErrorEnabled(etLayoutPassword)
            }
        }
        etEmail.setOnFocusChangeListener { currentView, hasFocus ->
            if(currentView == etEmail){
                resetErrorEnabled(etLayoutEmail)
            }
        }
        // Clears the error on both gaining and losing focus. Gaining focus also opens the picker,
        // so the field is filled through the dialog.
        etDateOfBirth.setOnFocusChangeListener { currentView, hasFocus ->
            if(currentView == etDateOfBirth){
                resetErrorEnabled(etLayoutDateOfBirth)
            }
            if(hasFocus){
                openDatePicker()
            }
        }
        // A click on a field that already has focus fires no focus change, so the click also opens
        // the picker.
        etDateOfBirth.setOnClickListener { openDatePicker() }

        val termsTextView = findViewById<TextView>(R.id.termsTextView)

        // Create the SpannableString with the full text
        val spannableString = SpannableString("I agree to the app's Terms of Use")

        // Define the span for the "Terms of Use" text
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Open the terms of use page
                val intent = Intent(applicationContext, WebModuleActivity::class.java)
                intent.putExtra("url", "https://app.example/TermsOfUse")
                startActivity(intent)
            }
        }
        // Indexes 21 to 33 cover "Terms of Use" in the 33-character text. The end is exclusive, so
        // the span runs to the last character. Changing the wording means recounting both numbers.
        spannableString.setSpan(
            clickableSpan,
            21,  // The start index of "Terms of Use"
            33, // The end index of "Terms of Use"
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Apply the SpannableString to the TextView
        termsTextView.text = spannableString

        // Make sure the TextView handles clicks
        termsTextView.movementMethod = LinkMovementMethod.getInstance()

        val termsCheckbox = findViewById<CheckBox>(R.id.agreeCheckbox)
        // Next follows the checkbox on every change, so it can only be pressed while the terms are
        // accepted.
        termsCheckbox.setOnCheckedChangeListener { _, isChecked ->
            btnNext.isEnabled = isChecked
        }

        //set the onclick listeners for the buttons
        btnNext.setOnClickListener{
            saveUserInformation()
        }

        btnBack.setOnClickListener {
            //close this screen
            finish()
        }
    }

    /**
     * Turning error display off also removes the message set in saveUserInformation.
     */
    private fun resetErrorEnabled(textInputLayout: TextInputLayout){
        textInputLayout.isErrorEnabled = false
    }

    /**
     * Shows the date of birth picker. It opens on the field's current date, or on today if the
     * field is empty.
     */
    private fun openDatePicker(){
        //Hide the keyboard before showing the date picker
        currentFocus?.let { view ->
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            // The keyboard would otherwise stay over the dialog.
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        //Pull the text from the date of birth string
        val dateString = etDateOfBirth.text.toString()

        //using the current date obtained from "todayInUtcMilliseconds()" is the default
        //unless there is a value set in the EditText view which will allow the user
        //to select the DATE already set
        val calendarInMillis = if(dateString == ""){
            // The picker works in UTC milliseconds, and this gives today at UTC midnight.
            MaterialDatePicker.todayInUtcMilliseconds()
        }else{
            convertStringToMilliseconds(dateString)
        }

        //These constraints ensure that the default date selection and allowed dates for
        //the date picker are set correctly to match expectation
        val calendarStartEndDates = MaterialDatePicker.todayInUtcMilliseconds()
        // A UTC calendar keeps the year change below on the same UTC day as the picker's values.
        val calendarStartEndConstraint = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendarStartEndConstraint.setTimeInMillis(calendarStartEndDates)

        //1912 is the earliest selectable year
        calendarStartEndConstraint.set(Calendar.YEAR, 1912)
        // Only the year changes, so the range starts on today's month and day in 1912. For
        // example, on 14 March the start is 14 March 1912.
        val calendarStart: Long = calendarStartEndConstraint.getTimeInMillis()

        // Set calendar end to today
        calendarStartEndConstraint.setTimeInMillis(calendarStartEndDates)
        // The end is today, so future birth dates cannot be picked.
        val calendarEnd: Long = calendarStartEndConstraint.getTimeInMillis()

        val constraints = CalendarConstraints.Builder()
            .setOpenAt(calendarInMillis)
            .setStart(calendarStart)
            .setEnd(calendarEnd)
            .build()

        val dateDialog = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Select date")
            .setSelection(calendarInMillis)
            .setCalendarConstraints(constraints)
            .build()

        //show the date picker and write the chosen date into the EditText view
        dateDialog.show(this@SignUpActivity.supportFragmentManager, "dateOfBirth")
        // The listener can be added after show() because the positive button is only pressed
        // later.
        dateDialog.addOnPositiveButtonClickListener {
            selectionMillis ->
            val simpleFormatter = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            // Selections are UTC midnight. Formatting them in a zone west of UTC would show the
            // day before the one picked.
            simpleFormatter.timeZone = TimeZone.getTimeZone("UTC");
            val newSelectedDateValue = simpleFormatter.format(selectionMillis)
            etDateOfBirth.setText(newSelectedDateValue)
        }
    }

    /**
     * Reads text back with the same MM/dd/yyyy pattern and UTC zone the picker writes into the
     * field.
     */
    private fun convertStringToMilliseconds(date: String): Long{
        val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try{
            return simpleDateFormat.parse(date).time
        }
        catch (e: ParseException){
            e.printStackTrace()
        }
        return 0L
    }

    //Clear focus from all input views so the keyboard won't pop up
    private fun resetAllFocus(){
        etName.clearFocus()
        etUsername.clearFocus()
        etPassword.clearFocus()
        etEmail.clearFocus()
        etDateOfBirth.clearFocus()
    }

    //Validate user information and continue to the profile picture screen
    private fun saveUserInformation(){
        //Set the error match to false to allow control of the error messages
        var hasMatchingErrors = false
        // The username and email checks answer later; the form goes on once both have answered
        var uniqueChecksAnswered = 0

        if (TextUtils.isEmpty(etName.text.toString())) {
            etLayoutName.isErrorEnabled = true
            etLayoutName.error = "Please enter a name."
            hasMatchingErrors = true
        }

        if(TextUtils.isEmpty(etUsername.text.toString())){
            etLayoutUsername.isErrorEnabled = true
            etLayoutUsername.error = "Please enter a username."
            hasMatchingErrors = true
        }else{
            // Check Firebase that the username is not taken
            isUniqueUsername(etUsername.text.toString()) { isUnique ->
                if (!isUnique) {
                    etLayoutUsername.isErrorEnabled = true
                    etLayoutUsername.error = "Username is already taken."
                    hasMatchingErrors = true
                }
                if (++uniqueChecksAnswered == 2 && !hasMatchingErrors) openProfilePicture()
            }
        }

        //Determine if password is securely made
        //If password is not secure. Ensure the error matches
        //this is done with "when"
        if(TextUtils.isEmpty(etPassword.text.toString())){
            etLayoutPassword.isErrorEnabled = true
            etLayoutPassword.error = "Please enter a password."
            hasMatchingErrors = true
        }else{
            // Only the first failed rule is shown. 0 means every rule passed.
            when (testSecurePassword(etPassword.text.toString())) {
                1 -> {
                    etLayoutPassword.isErrorEnabled = true
                    etLayoutPassword.error = "Password must be more than 8 characters"
                    hasMatchingErrors = true
                }

                2 -> {
                    etLayoutPassword.isErrorEnabled = true
                    etLayoutPassword.error = "Password must contain at least 1 number"
                    hasMatchingErrors = true
                }

                3 -> {
                    etLayoutPassword.isErrorEnabled = true
                    etLayoutPassword.error = "Password must contain upper and lowercase letters"
                    hasMatchingErrors = true
                }

                else -> {

                }
            }
        }

        //Determine if email is valid properly formatted email
        //if not valid, ensure the matching error
        if (TextUtils.isEmpty(etEmail.text.toString())) {
            etLayoutEmail.isErrorEnabled = true
            etLayoutEmail.error = "Please enter email."
            hasMatchingErrors = true
        }else if(!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString()).matches()){
            etLayoutEmail.isErrorEnabled = true
            etLayoutEmail.error = "Please enter a valid email."
            hasMatchingErrors = true
        }else{
            // Check if email is unique in FirebaseAuth
            isUniqueEmail(etEmail.text.toString()) { isUnique ->
                if (!isUnique) {
                    etLayoutEmail.isErrorEnabled = true
                    etLayoutEmail.error = "Email is already taken."
                    hasMatchingErrors = true
                }
                if (++uniqueChecksAnswered == 2 && !hasMatchingErrors) openProfilePicture()
            }
        }

        //Ensure date of birth was set
        if (TextUtils.isEmpty(etDateOfBirth.text.toString())) {
            etLayoutDateOfBirth.isErrorEnabled = true
            etLayoutDateOfBirth.error = "Please enter your date of birth."
            hasMatchingErrors = true
        }

        //Reset the keyboard input state; the form goes on from the uniqueness checks above
        resetAllFocus()
    }

    //Continue to the profile picture screen once every check has passed
    private fun openProfilePicture(){
        //Store the user information that was in the fields into a profile object
        val newProfile = Profile(etUsername.text.toString(), etEmail.text.toString(), etName.text.toString())

        // Go to profile picture screen
        val profilePictureIntent = Intent(this, ProfilePictureActivity::class.java)
        profilePictureIntent.putExtra("newProfile", newProfile)
        profilePictureIntent.putExtra("email", etEmail.text.toString())
        profilePictureIntent.putExtra("password", etPassword.text.toString())
        profilePictureIntent.putExtra("dateOfBirth", etDateOfBirth.text.toString())
        startActivity(profilePictureIntent)
    }

    //This function checks whether the username inputted into the signup screen
    //is already used by an existing account
    private fun isUniqueUsername(username: String, callback: (Boolean) -> Unit) {
        val database = Firebase.database
        val ref = database.reference
        ref.child("profiles").orderByChild("username").equalTo(username).addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Counts profiles whose username child equals the name exactly. Any match, even
                // one, makes the name taken.
                val count = snapshot.childrenCount.toInt()
                // If count is 0, the username is not taken
                val isUnique = count == 0
                callback(isUnique)
            }

            // A cancelled or denied read reports the name as taken.
            override fun onCancelled(error: DatabaseError) {
                callback(false)
            }
        })
    }

    //This function checks whether the email inputted into the signup screen
    //is already used by an existing account
    private fun isUniqueEmail(email: String, callback: (Boolean) -> Unit){
        val mAuth = FirebaseAuth.getInstance()
        Log.d("Signup","$email")
        mAuth.fetchSignInMethodsForEmail(email).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val signInMethods = task.result?.signInMethods
                Log.d("Signup","$signInMethods")
                // A null or empty list means no account uses this address.
                if (signInMethods.isNullOrEmpty()) {
                    //No matching sign in methods
                    callback(true)
                    //User is unique
                } else {
                    //A sign in method exists
                    //User is not unique
                    callback(false)
                }
            } else {
                callback(false)
            }
        }
    }

    //This tests to make sure the user password is secure before the user advances in the flow
    private fun testSecurePassword(password: String): Int{
        if(password.length < 8){
            //Length error
            return 1
        }else if(!Regex("[0-9]").containsMatchIn(password)){
            //Number error
            return 2
        }else if(!Regex("[a-z]").containsMatchIn(password) || !Regex("[A-Z]").containsMatchIn(password)){
            //Uppercase and lowercase error
            return 3
        }
        return 0
    }

}
