/*
 * Follows the app from its launcher intent. Each activity is built and set up, then the main
 * looper is drained, and the intent it started becomes the next one to build, until an activity
 * starts none. The last activity's views are printed from its decor view, indented by depth.
 */
package com.elrofen.alexandria

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, not a test: does what Android does when the launcher icon is tapped, follows
 * the activities that start, and prints each shown view of the screen on top.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        installProviders()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen on top: ${activity!!.javaClass.name}")
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown) return
        // Only ids in the app's resource package, 0x7f, get names; others print as "-".
        val id = if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.let { "\"${it.text}\"" + if (it.hint != null) " hint \"${it.hint}\"" else "" }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName} ${id ?: "-"} ${text ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
