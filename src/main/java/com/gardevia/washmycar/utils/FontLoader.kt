/*
 * Loads two weights of the Montserrat font from the assets folder, calling
 * Typeface.createFromAsset again on every request.
 */
package com.gardevia.washmycar.utils

import android.content.Context
import android.graphics.Typeface

object FontLoader {

    fun getSemiBoldTypeface(context: Context?): Typeface {
        return Typeface.createFromAsset(context?.assets, "fonts/Montserrat-SemiBold.ttf")
    }

    fun getBoldTypeface(context: Context?): Typeface {
        return Typeface.createFromAsset(context?.assets, "fonts/Montserrat-Bold.ttf")
    }
}
