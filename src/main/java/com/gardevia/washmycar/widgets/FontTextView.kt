package com.gardevia.washmycar.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.gardevia.washmycar.R
import com.gardevia.washmycar.utils.setBoldFont
import com.gardevia.washmycar.utils.setExtraBoldFont
import com.gardevia.washmycar.utils.setLightFont
import com.gardevia.washmycar.utils.setMediumFont
import com.gardevia.washmycar.utils.setRegularFont
import com.gardevia.washmycar.utils.setSemiBoldFont
import com.gardevia.washmycar.utils.setThinFont

class FontTextView : TextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val styledAttributes = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.FontTextView,
                0, 0)

        try {
            // Index 0 of R.styleable.FontTextView. When the attribute is unset, style 2 applies
            // the regular font.
            setTypeface(styledAttributes.getInt(0, 2))
        } finally {
            styledAttributes.recycle()
        }
    }

    private fun setTypeface(fontStyle: Int) {
        // Values outside 0 to 6 match no branch and leave the typeface unchanged.
        when(fontStyle){
            0 -> setThinFont()
            1 -> setLightFont()
            2 -> setRegularFont()
            3 -> setMediumFont()
            4 -> setSemiBoldFont()
            5 -> setBoldFont()
            6 -> setExtraBoldFont()
        }
    }
}
