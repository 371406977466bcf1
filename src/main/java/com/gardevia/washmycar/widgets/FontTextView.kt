/*
 * Applies one of seven font weights to a TextView, chosen by the fontType XML attribute, where 0
 * to 6 run from thin to extra bold through FontUtils. Views created from code alone keep the
 * platform default typeface.
 */
package com.gardevia.washmycar.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.gardevia.washmycar.R
import com.gardevia.washmycar.utils.FontUtils

class FontTextView : TextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val styledAttributes = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.FontTextView,
                0, 0)

        try {
            // When the attribute is unset, style 2 applies the regular font.
            setTypeface(styledAttributes.getInt(R.styleable.FontTextView_fontType, 2))
        } finally {
            styledAttributes.recycle()
        }
    }

    /**
     * Values outside 0 to 6 match no branch and leave the typeface unchanged.
     */
    private fun setTypeface(fontStyle: Int) {
        when(fontStyle){
            0 -> FontUtils.setThinFont(this)
            1 -> FontUtils.setLightFont(this)
            2 -> FontUtils.setRegularFont(this)
            3 -> FontUtils.setMediumFont(this)
            4 -> FontUtils.setSemiBoldFont(this)
            5 -> FontUtils.setBoldFont(this)
            6 -> FontUtils.setExtraBoldFont(this)
        }
    }
}
