package com.elrofen.alexandria

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Creates the manifest's content providers, as Android does when the app's process starts. */
fun installProviders() {
    val context = RuntimeEnvironment.getApplication()
    val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
    for (provider in info.providers.orEmpty()) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    }
}
