// Stand-in for androidx.navigation:navigation-ui (not served): the set of top-level destinations,
// and Up navigation, which here is the NavController's own.
package androidx.navigation.ui

import androidx.navigation.NavController

class AppBarConfiguration(val topLevelDestinations: Set<Int>)

fun NavController.navigateUp(configuration: AppBarConfiguration): Boolean = navigateUp()
