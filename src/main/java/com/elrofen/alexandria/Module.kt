/*
 * Parcelable module record with image resource, name, description, URL and type; each field has a
 * default.
 */
package com.elrofen.alexandria

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class Module(
    var moduleImage: Int = R.drawable.ic_menu_camera,
    var moduleName: String = "",
    var moduleDesc: String = "Module Desc",
    var url: String = "",
    var type: String = "Website"
) : Parcelable
