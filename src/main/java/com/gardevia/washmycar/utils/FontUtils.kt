/*
 * Applies Montserrat font weights from the assets folder to TextViews, and colours a slice of a
 * string. Each setter loads its typeface again through Typeface.createFromAsset and does nothing
 * for a null view. setTextWithColorSpan checks and clamps the range first, then resolves the
 * colour through WeatherIcons.getColor and applies the span.
 */
package com.gardevia.washmycar.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

object FontUtils{
    fun setRegularFont(view: TextView?){
        if (view != null) {
            // The file must exist at this path in the assets folder; the other setters follow the
            // same steps with a different file name.
            val typeface = Typeface.createFromAsset(view.context?.assets, "fonts/Montserrat-Regular.ttf")
            view.typeface = typeface
        }
    }

    fun setSemiBoldFont(view: TextView?){
        if (view != null) {
            val typeface = Typeface.createFromAsset(view.context?.assets, "fonts/Montserrat-SemiBold.ttf")
            view.typeface = typeface
        }
    }

    fun setBoldFont(view: TextView?){
        if (view != null) {
            val typeface = Typeface.createFromAsset(view.context?.assets, "fonts/Montserrat-Bold.ttf")
            view.typeface = typeface
        }
    }

    fun setExtraBoldFont(view: TextView?){
        if (view != null) {
            val typeface = Typeface.createFromAsset(view.context?.assets, "fonts/Montserrat-ExtraBold.ttf")
            view.typeface = typeface
        }
    }

    fun setMediumFont(view: TextView?){
        if (view != null) {
            val typeface = Typeface.createFromAsset(view.context?.assets, "fonts/Montserrat-Medium.ttf")
            view.typeface = typeface
        }
    }

    fun setThinFont(view: TextView?){
        if (view != null) {
            val typeface = Typeface.createFromAsset(view.context?.assets, "fonts/Montserrat-Thin.ttf")
            view.typeface = typeface
        }
    }

    fun setLightFont(view: TextView?){
        if (view != null) {
            val typeface = Typeface.createFromAsset(view.context?.assets, "fonts/Montserrat-Light.ttf")
            view.typeface = typeface
        }
    }

    /**
     * colorResource is a colour resource id, resolved through getColor.
     */
    fun setTextWithColorSpan(view: TextView?, text: String, colorResource : Int, startIndex: Int, endIndex: Int) {

        if (view != null) {
            // A reversed range, or one that starts past the text, shows the text without any
            // colour.
            if (startIndex > endIndex || startIndex > text.length) {
                view.text = text
                return
            }
            val spannableString = SpannableString(text)
            // The colour is resolved only once the range has passed the check above.
            val color = WeatherIcons.getColor(view.context, colorResource)

            // The starting 0 is always overwritten by one of the two branches below.
            var end: Int = 0

            // clamp the span to the length of the new text
            if (endIndex > text.length) {
                end = text.length
            } else {
                end = endIndex
            }

            // With text "Hello", start 1 and end 9, end is clamped to 5 and "ello" is coloured.
            // Equal start and end give an empty span with no visible colour. EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge uncoloured.
            spannableString.setSpan(ForegroundColorSpan(color), startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.text = spannableString
        }
    }
}
