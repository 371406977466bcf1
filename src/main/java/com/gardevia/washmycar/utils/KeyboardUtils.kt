/*
 * Hides the soft keyboard for the view that has focus in an Activity; any other context, or no
 * focused view, leaves it as it is.
 */
package com.gardevia.washmycar.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun hideKeyboard(context: Context?){
        if (context != null){
            if (context is Activity){
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Without a focused view there is no window token to pass to the input manager.
                if (context.currentFocus != null){
                    inputMethodManager.hideSoftInputFromWindow(context.currentFocus.windowToken, 0)
                }
            }
        }
    }
}
