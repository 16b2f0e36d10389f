package com.elrofen.alexandria

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Creates the manifest's content providers, as Android does when the app's process starts. */
fun installProviders() {
    val context = RuntimeEnvironment.getApplication()
    val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
    for (provider in info.providers.orEmpty()) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }
}

/** Each test is a new process of the app, with the stand-ins of stubs/ empty. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Alexandria get() = RuntimeEnvironment.getApplication() as Alexandria
    val db: DatabaseReference get() = FirebaseDatabase.getInstance().reference

    @Before
    fun startProcess() = installProviders()

    /** Runs what is due on the main thread, frames included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Starts an activity with a copy of the intent, parcelled as Android hands it on. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(type.classLoader) }
        parcel.recycle()
        return Robolectric.buildActivity(type, copy).setup().get().also { idle() }
    }

    /** The activity that the app started last. */
    fun started(): Intent = shadowOf(app).nextStartedActivity

    fun logIn(profile: Profile): MainActivity {
        db.child("profiles").push().setValue(profile)
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(profile.email, "Secret123")
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
            .putString("Email", profile.email).putBoolean("isLoggedIn", true).apply()
        return launch(MainActivity::class.java)
    }

    /** A picture, as a picker or the cropper hands it on. */
    fun imageUri(name: String): Uri = Uri.parse("android.resource://com.elrofen.alexandria/drawable/$name")

    fun fileUri(name: String, bytes: ByteArray): Uri = Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })

    /** The text of each view with this id in the shown rows of a list. */
    fun RecyclerView.texts(id: Int): List<String> {
        idle()
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<android.widget.TextView>(id)?.text?.toString() }
    }

    fun snapshot(ref: DatabaseReference): DataSnapshot {
        lateinit var result: DataSnapshot
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { result = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return result
    }

    fun <T> read(ref: DatabaseReference, type: Class<T>): T? = snapshot(ref).getValue(type)

    fun View.click() = performClick().also { idle() }

    /** Whether Glide, which loads on threads of its own, has put a picture in the view. */
    fun ImageView.loaded(): Boolean {
        repeat(50) { if (drawable == null) { Thread.sleep(20); idle() } }
        return drawable != null
    }

    /** The shown items of the popup menu opened by this button; picks the item titled [choose]. */
    fun menu(button: View, choose: String? = null): List<String> {
        button.click()
        val list = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }
        items.indexOfFirst { it.title == choose }.takeIf { it >= 0 }?.let {
            list.performItemClick(list.adapter.getView(it, null, list), it, list.adapter.getItemId(it))
            idle()
        }
        return items.map { it.title.toString() }
    }
}
