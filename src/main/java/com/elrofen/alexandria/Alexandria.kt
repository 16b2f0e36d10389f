package com.elrofen.alexandria

import android.app.Application
import com.google.firebase.database.DatabaseReference

/**
 * Application-wide holder for the signed-in profile.
 */
class Alexandria : Application() {

    //Initialize variables
    @get:JvmName("currentProfile") @set:JvmName("currentProfile")
    var profile: Profile? = null
    var profileDatabaseRef: DatabaseReference? = null

    /**
     * Null until setProfile is called.
     */
    fun getProfile(): Profile? {
        return profile
    }

    fun setProfile(profile: Profile) {
        this.profile = profile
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
        @get:JvmName("instance")
        lateinit var instance: Alexandria
         fun getInstance(): Alexandria {
            return instance
        }
    }
}
