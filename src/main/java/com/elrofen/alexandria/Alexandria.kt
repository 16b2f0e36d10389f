package com.elrofen.alexandria

import android.app.Application
import com.google.firebase.database.DatabaseReference

/**
 * Application-wide holder for the signed-in profile.
 */
class Alexandria : Application() {

    //Initialize variables
    /**
     * Null until a profile is set.
     */
    var profile: Profile? = null
    var profileDatabaseRef: DatabaseReference? = null

    var isLoggedIn = false

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this line runs throws because instance is lateinit.
        instance = this
    }

    fun defaultImage(): String {
        return "Alexandria Logo Icon.png"
    }

    companion object {
        lateinit var instance: Alexandria
    }
}
