package com.elrofen.alexandria

import android.app.Application
import com.google.firebase.database.DatabaseReference

/**
 * Application-wide holder for the signed-in profile.
 */
class Alexandria : Application() {

    //Initialize variables
    private var currentProfile: Profile? = null
    var profileDatabaseRef: DatabaseReference? = null

    /**
     * Null until setProfile is called.
     */
    fun getProfile(): Profile? {
        return currentProfile
    }

    fun setProfile(profile: Profile) {
        currentProfile = profile
    }

    var isLoggedIn = false

    override fun onCreate() {
        super.onCreate()
        // Calling getInstance before this line runs throws because instance is lateinit.
        instance = this
    }

    fun defaultImage(): String {
        return "Alexandria Logo Icon.png"
    }

    companion object {
        private lateinit var instance: Alexandria
         fun getInstance(): Alexandria {
            return instance
        }
    }
}
