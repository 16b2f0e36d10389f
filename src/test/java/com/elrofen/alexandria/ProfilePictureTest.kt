/*
 * Tests ProfilePictureActivity, opened with the new profile, email, password and birth date that
 * sign-up passes on. The picture path runs from a tap, through an ACTION_OPEN_DOCUMENT result, to
 * a CanHub crop request whose result replaces the picture. done then taps Done and checks the
 * Firebase user, the "UserInfo" preferences and the profile stored under "profiles".
 */
package com.elrofen.alexandria

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.widget.Button
import android.widget.ImageView
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.elrofen.alexandria.login.ProfilePictureActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfilePictureTest : AppTest() {
    private fun open() = launch(ProfilePictureActivity::class.java, Intent(app, ProfilePictureActivity::class.java)
        .putExtra("newProfile", Profile("ann", "ann@example.com", "Ann Lee"))
        .putExtra("email", "ann@example.com").putExtra("password", "Secret123").putExtra("dateOfBirth", "01/02/2000"))

    /**
     * Shared end of both tests; the Done tap alone makes the account, preferences and profile it
     * checks.
     */
    private fun done(activity: ProfilePictureActivity) {
        activity.findViewById<Button>(R.id.btnDone).click()
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals(listOf("ann@example.com", "Ann Lee"), listOf(user.email, user.displayName))
        val prefs = app.getSharedPreferences("UserInfo", 0)
        // Exactly these two entries; unlike a login, no isLoggedIn flag is stored.
        assertEquals(mapOf("Email" to "ann@example.com", "Date of Birth" to "01/02/2000"), prefs.all)
        assertTrue(activity.isFinishing)
        // single() also fails if no profile, or more than one, was stored.
        assertEquals("ann", read(db.child("profiles"), Map::class.java)!!.values.map { (it as Map<*, *>)["username"] }.single())
    }

    @Test
    fun pickedPictureIsCroppedOvalShownAndRegistered() {
        val activity = open()
        val picture = activity.findViewById<ImageView>(R.id.profilePicture)
        val placeholder = picture.drawable
        picture.click()
        val shadow = shadowOf(activity)
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val original = imageUri("ic_add")
        // Hands the chosen image back to the activity as the picker's result.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(original))
        idle()

        // The pick must lead straight to a crop request.
        val crop = shadow.nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        val bundle = crop.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)!!
        val options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, CropImageOptions::class.java)!!
        assertEquals(CropImageView.CropShape.OVAL, options.cropShape)
        val cropped = imageUri("ic_delete")
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
            CropImage.ActivityResult(original, cropped, null, floatArrayOf(), Rect(), 0, Rect(), 1)))
        idle()
        // This only checks that the placeholder was replaced, not which image replaced it.
        assertNotSame(placeholder, picture.drawable)

        done(activity)
        assertEquals(cropped, FirebaseAuth.getInstance().currentUser!!.photoUrl)
    }

    @Test
    fun doneWithoutAPictureRegistersToo() {
        done(open())
        assertNull(FirebaseAuth.getInstance().currentUser!!.photoUrl)
    }
}
