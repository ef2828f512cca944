/*
 * Toolbar helpers: the action bar's up arrow, and a top margin that clears a display cutout.
 */
package de.torralix.fleetbutler.extensions

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.setupToolbarWithHome() {
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

/**
 * Moves the view below a display cutout at the top.
 */
fun Activity.adjustToolbarMarginForNotch(window: Window, view: View) {
    // No insets before the view is attached, or no cutout, leaves the margin as is; otherwise the
    // inset adds to the existing margin.
    val cutoutTop = window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: return
    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin += cutoutTop
        view.layoutParams = it
    }
}
