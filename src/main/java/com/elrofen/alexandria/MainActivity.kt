/*
 * Hosts the main screen. On create it reads the login flag and stored email from the "UserInfo"
 * preferences and redirects to LoginActivity when either check fails; otherwise it loads the
 * matching profile from the Firebase Realtime Database. A bottom navigation bar swaps Home, Search
 * and Profile fragments into one container through switchFragment, which the profile query also
 * calls once a profile arrives. The floating action button starts AddCourseActivity through the
 * Activity Result API, and an OK result with extras moves the user to the profile tab. The profile
 * fetch is asynchronous, so myProfile stays unset until its callback runs.
 */
package com.elrofen.alexandria

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.database.ktx.getValue
import com.google.firebase.ktx.Firebase
import com.elrofen.alexandria.login.LoginActivity
import com.elrofen.alexandria.login.parcelable
import com.elrofen.alexandria.profile.ProfileFragment

import java.util.ArrayList

class MainActivity : AppCompatActivity() {

    /**
     * Each known menu id puts a new fragment instance in the container. Returning true marks the
     * item as selected, while returning false for any other id leaves the selection unchanged.
     */
    private val onItemSelectedListener =
        NavigationBarView.OnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    switchFragment(HomeFragment())
                    return@OnItemSelectedListener true
                }

                R.id.nav_search -> {
                    switchFragment(SearchFragment())
                    return@OnItemSelectedListener true
                }

                R.id.nav_profile -> {
                    switchFragment(ProfileFragment())
                    return@OnItemSelectedListener true
                }

                else -> return@OnItemSelectedListener false
            }
        }

    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Root reference of the default Realtime Database; profile queries start from its "profiles"
     * child.
     */
    private lateinit var courseDatabase: DatabaseReference
    private lateinit var mAuth: FirebaseAuth

    companion object {
        /**
         * Kept in the companion object, so it belongs to the process rather than to one activity
         * instance; in this class it is only read for logging.
         */
        var courseList: MutableList<Course> = ArrayList()
    }

    /**
     * Set only when the profile query returns a matching, non-null child; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var myProfile: Profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAuth = FirebaseAuth.getInstance()
        courseDatabase = Firebase.database.reference
        // Must run before the check below, because it copies the stored "isLoggedIn" flag into
        // Alexandria.instance.isLoggedIn.
        updateUserStatus()

        // finish() followed by return ends onCreate early, so a signed-out user gets no layout or
        // listeners.
        if (!Alexandria.instance.isLoggedIn) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        val sharedPreferences: SharedPreferences =
            getSharedPreferences("UserInfo", MODE_PRIVATE)
        // The profile is fetched only when the Email is stored and the user is signed in. The
        // lookup itself uses only the email.
        if (!TextUtils.isEmpty(sharedPreferences.getString("Email", "").toString()) &&
                mAuth.currentUser != null
        ) {
            fetchUserProfile(sharedPreferences.getString("Email", "").toString())
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        // A redirect to login has closed this activity above, so the layout is only set for a
        // signed-in user.
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.bottom_nav)
        navView.setOnItemSelectedListener(onItemSelectedListener)

        // Activity Result API to get a new course from AddCourseActivity
        var launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    // A course is only read when the result carries extras. Setting selectedItemId
                    // also runs the item listener above, which swaps in another ProfileFragment.
                    if (data != null && data.extras != null) {
                        val newCourse: Course? = data.parcelable("newCourse")
                        switchFragment(ProfileFragment())
                        navView.selectedItemId = R.id.nav_profile
                    }
                }
            }

        Log.d("Test", courseList.toString())
        val fab: FloatingActionButton = findViewById(R.id.fab)
        // Each tap starts AddCourseActivity; its result comes back through the launcher callback
        // above.
        fab.setOnClickListener { view ->
            launcher.launch(Intent(this, AddCourseActivity::class.java))
        }
    }

    /**
     * Runs a single query for "profiles" children whose "email" value equals the argument. It
     * reads once instead of staying attached, and the result arrives later in a callback.
     */
    fun fetchUserProfile(email: String) {
        val courses = ArrayList<Course>()
        val courseUnits = ArrayList<Unit>()

        courseDatabase.child("profiles").orderByChild("email").equalTo(email)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Every matching child is visited. With duplicate emails the last non-null
                    // profile wins for myProfile and the shared references, and Home is replaced
                    // once per match. An empty result leaves myProfile unset and shows no fragment
                    // from here.
                    for (snapshot in snapshot.children) {
                        // A null value skips the assignments; only the log line below still runs
                        // for that child.
                        val profile: Profile? = snapshot.getValue<Profile>()
                        profile?.let {
                            myProfile = profile
                            Alexandria.instance.profile = myProfile
                            // Stores the matched child's database location in the application-wide
                            // state next to the profile.
                            Alexandria.instance.profileDatabaseRef = snapshot.ref
                            switchFragment(HomeFragment())
                        }
                        Log.d("Test", "Fetched profile: ${profile}")
                    }

                }

                // Reports the error in a toast and leaves myProfile unset.
                override fun onCancelled(error: DatabaseError) {
                    Toast.makeText(
                        applicationContext,
                        "Failed to fetch user profile: $error",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * replace removes whatever fragment is in R.id.nav_host_fragment. commit schedules the
     * transaction instead of running it at once, and with no back stack entry, Back does not
     * return to the previous tab.
     */
    private fun switchFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit()
    }

    /**
     * Reads "isLoggedIn" from preferences, using false when the key is absent.
     */
    private fun updateUserStatus() {
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("UserInfo", MODE_PRIVATE)
        Alexandria.instance.isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false)
    }

    private fun populate() {

    }

    private fun populateCourses(units: List<Unit>) {
        // Titles, images and instructors are parallel arrays matched by index.
        val titles = arrayOf("Hello World", "Jorma")
        val courseImages =
            arrayOf(
                R.drawable.wikipedia_w,
                R.drawable.jorma
            )
        val instructors = arrayOf("Wikipedia", "YouTube")

        for (i in 0..1) {
        }
    }

    /**
     * Builds two units from a parallel title array, and unit i gets only modules[i]. For example,
     * a two-module list gives the first unit modules[0] and the second modules[1]. Fewer than two
     * modules makes the loop throw IndexOutOfBoundsException.
     */
    private fun populateUnits(modules: List<Module>): List<Unit> {
        val unitTitles = arrayOf("Unit 1.1 One Two Oatmeal", "Unit 1.2 Kirby Is A Pink Guy")
        val units = ArrayList<Unit>()
        for (i in 0..1) {
            units.add(Unit(unitTitles[i], arrayListOf(modules[i])))
        }
        return units
    }

    /**
     * Builds two modules of type "url" from parallel arrays; each array needs at least two entries
     * because the loop reads indexes 0 and 1.
     */
    private fun populateModules(): List<Module> {
        val moduleNames = arrayOf("Hello World", "Jorma")
        val moduleImages =
            arrayOf(
                R.drawable.wikipedia_w,
                R.drawable.jorma
            )
        val moduleDescriptions = arrayOf("Wikipedia", "YouTube")
        val urls = arrayOf(
            "https://en.m.wikipedia.org/wiki/%22Hello,_World!%22_program",
            "https://youtu.be/1MtKzZ8PzH8"
        )
        val types = arrayOf("url", "url")

        val modules = ArrayList<Module>()
        for (i in 0..1) {
            modules.add(
                Module(
                    moduleImages[i],
                    moduleNames[i],
                    moduleDescriptions[i],
                    urls[i],
                    types[i]
                )
            )
        }
        return modules
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    /**
     * Gives Up to the NavController of the content host, and falls back to the default handling
     * when it cannot navigate up.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }
}
