/*
 * Shows a row of number labels for the values minValue to maxValue from XML attributes and keeps
 * exactly one highlighted. Each label is inflated in the constructor and stored in numberViews
 * under its value. A touch on the container is mapped to the child under it, whose text is parsed
 * back to an integer, highlighted and reported to the listener. The selection can also be set from
 * code.
 */
package com.gardevia.washmycar.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gardevia.ui.findChildAt
import com.gardevia.ui.inflate
import com.gardevia.washmycar.R
import com.gardevia.washmycar.utils.WeatherIcons

class NumberSelectorView : LinearLayout{

    private var selectionListener: ((Int) -> Unit)? = null

    private var minValue = 1
    private var maxValue = 5
    private var selectedValue = 3
    private var selectedBackground = R.drawable.round_black_red
    private var defaultBackground = R.color.full_transparent
    private var selectedTextColor = R.color.white
    private var defaultTextColor = R.color.description_text

    /**
     * Lookup table for setSelectedView, so values outside minValue..maxValue are ignored.
     */
    private val numberViews = HashMap<Int, View>()

    /**
     * No attributes are read and createNumberViews is not called here, so this view stays empty.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.NumberSelectorView, 0, 0).apply {
            try {
                minValue = getInt(R.styleable.NumberSelectorView_minValue, 1)
                maxValue = getInt(R.styleable.NumberSelectorView_maxValue, 5)
                selectedTextColor = getResourceId(R.styleable.NumberSelectorView_selectedTextColor, R.color.white)
                defaultTextColor = getResourceId(R.styleable.NumberSelectorView_defaultTextColor, R.color.description_text)
                selectedBackground = getResourceId(R.styleable.NumberSelectorView_selectedBackground, R.drawable.round_black_red)
                defaultBackground = getResourceId(R.styleable.NumberSelectorView_defaultBackground, R.color.full_transparent)
                createNumberViews(minValue, maxValue)
            } finally {
                // Runs in finally so the typed array is recycled even if inflating a label throws.
                recycle()
            }
        }
    }

    private fun createNumberViews(from: Int, to: Int) {
        if(from <= to) {
            for (i in from..to) {
                val textView = inflate(this, R.layout.selector_text) as TextView
                textView.text = "$i"
                numberViews[i] = textView
                addView(textView)
            }
        }
        // The start value is the integer midpoint, for example (5 + 1) / 2 = 3 and (4 + 1) / 2 =
        // 2. If from > to, no labels exist and nothing is highlighted.
        setSelectedView((maxValue + minValue) / 2)
        // Touches are handled by the container and mapped to the child under the pointer
        setOnTouchListener { _, event ->
            onNumberClicked(findChildAt(this, event))
            true
        }
    }

    private fun highlightView(view: View) {
        // Clears every label first so only one stays highlighted.
        resetAllViews()
        view.setBackgroundResource(selectedBackground)
        if (view is TextView) {
            view.setTextColor(WeatherIcons.getColor(context, selectedTextColor))
        }
    }

    private fun setDefaultView(view: View) {
        view.setBackgroundResource(defaultBackground)
        if (view is TextView) {
            view.setTextColor(WeatherIcons.getColor(context, defaultTextColor))
        }
    }

    private fun resetAllViews() {
        numberViews.values.forEach { setDefaultView(it) }
    }

    private fun onNumberClicked(view: View?) {
        if (view is TextView && view.text != null) {
            // The value comes from the label text set in createNumberViews. Text that is not a
            // number is ignored.
            val value = view.text.toString().toIntOrNull()
            if (value != null) {
                setSelectedView(value)
                selectionListener?.invoke(value)
            }
        }
    }

    /**
     * Only a touch calls the listener. A call from code only highlights.
     */
    fun setSelectedView(i: Int) {
        val view = numberViews[i]
        if(view != null) {
            this.selectedValue = i
            highlightView(view)
        }
    }

    fun setOnNumberSelectedListener(listener: (Int) -> Unit) {
        selectionListener = listener
    }

}
