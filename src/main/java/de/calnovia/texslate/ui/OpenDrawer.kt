/*
 * Suspends the calling coroutine until the drawer has finished opening.
 */
package de.calnovia.texslate.ui

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
