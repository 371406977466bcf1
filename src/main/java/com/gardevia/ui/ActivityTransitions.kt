/*
 * Activity extensions overriding the next transition; 0 leaves that side unanimated.
 */
package com.gardevia.ui

import android.app.Activity
import com.gardevia.washmycar.R

fun Activity.slideInFromRight() {
    overridePendingTransition(R.anim.slide_in_right, 0)
}

fun Activity.slideOutToRight() {
    overridePendingTransition(0, R.anim.slide_out_right)
}

fun Activity.fadeTransition() {
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
}
