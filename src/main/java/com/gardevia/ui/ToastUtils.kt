/*
 * Toast helpers that show nothing when the context is null.
 */
package com.gardevia.ui

import android.content.Context
import android.widget.Toast

fun showShort(context: Context?, message: String) {
    showToast(context, message, Toast.LENGTH_SHORT)
}

fun showLong(context: Context?, message: String) {
    showToast(context, message, Toast.LENGTH_LONG)
}

private fun showToast(context: Context?, message: String, duration: Int) {
    context?.let { Toast.makeText(context, message, duration).show() }
}
