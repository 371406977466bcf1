/*
 * Draws a two-state switch as a ConstraintLayout holding a square knob and optional left and right
 * text labels, all created in code from XML attributes. The knob is pinned to all four parent
 * edges, so its horizontal bias alone sets its place: 0 at the left for unchecked, 1 at the right
 * for checked. Taps, clicks and horizontal swipes change the checked property, whose setter
 * notifies the listener and recolours the labels and knob, and a ValueAnimator then moves the
 * bias. While an animator is held, touches and further changes are ignored.
 */
package com.gardevia.washmycar.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gardevia.washmycar.App
import com.gardevia.washmycar.R
import com.gardevia.washmycar.utils.DisplayUtils
import com.gardevia.washmycar.utils.FontUtils
import kotlin.math.abs

class CustomSwitch : ConstraintLayout, View.OnClickListener {

    enum class Side {
        LEFT, RIGHT
    }

    /**
     * Fixed ids given to the generated children so ConstraintSet calls can address them by id.
     */
    private val leftLabelId = 1111111
    private val rightLabelId = 2222222
    private val knobId = 33333333

    // Horizontal bias of the knob in each state
    private val checkedPosition = 1.0f
    private var uncheckedPosition = 0.0f

    /**
     * Knob side length and label width in pixels, converted from the switchWidth attribute given
     * in dp.
     */
    private var switchWidth = 0
    private var knob: View? = null
    private var leftLabel: TextView? = null
    private var rightLabel: TextView? = null

    /**
     * When checked, the right label takes the active (white) colour and the left the inactive
     * (black) one; unchecked swaps them.
     */
    private var activeTextColor = Color.WHITE
    private var inactiveTextColor = Color.BLACK
    private var activeBackground = R.drawable.round_black_stroke
    private var inactiveBackground = R.drawable.round_black_stroke


    /**
     * Non-null while a knob animation runs; the update listeners clear it near the end of travel,
     * and toggle, setCheckedAnimated, onTouchEvent and onScroll all bail out while it is set.
     */
    private var animator: ValueAnimator? = null


    /**
     * The setter runs on every assignment, even of the same value: it calls the listener first and
     * then recolours, but does not move the knob, so every caller follows it with an animate call
     * or, in applyAttributes, with addKnob.
     */
    private var checked: Boolean = false
        set(value) {
            field = value
            onCheckedListener?.invoke(value)
            updateColors()
        }

    private var onCheckedListener: ((Boolean) -> Unit)? = null
    private var animationDuration = 200L



    private var gestureDetector: GestureDetectorCompat? = null
    private val gestureListener = GestureListener()
    /**
     * Set by onScroll once a swipe passes the 3 px threshold, so the ACTION_UP ending that swipe
     * does not also toggle.
     */
    private var dragged = false

    constructor(context: Context) : super(context) {
        setOnClickListener(this)
    }

    /**
     * Used when inflated from XML; only this path builds the knob and labels, so applyPosition
     * needs an instance created this way.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setOnClickListener(this)
        val styledAttributes = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.CustomSwitch,
                0, 0)
        try {
            val constraintSet = ConstraintSet()
            styledAttributes.applyAttributes(constraintSet)
            constraintSet.applyTo(this)
            invalidate()
        } finally {
            styledAttributes.recycle()
            // Runs after the children exist; the checked assignment inside applyAttributes
            // recoloured before the knob and labels were added.
            updateColors()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Swallows every event while the knob is animating, so no tap or swipe starts during a
        // run.
        if (animator != null) return true

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                dragged = false
            }
            MotionEvent.ACTION_UP -> {
                // A tap without a drag toggles the switch
                if (!dragged) toggle()
            }
        }
        // Returns false only when the detector reports the event handled; otherwise true keeps the
        // rest of the gesture coming to this view.
        if (gestureDetector?.onTouchEvent(event) == true) return false
        return true
    }

    private fun TypedArray.applyAttributes(constraintSet: ConstraintSet) {
        // The detector is created with the application instance from App rather than the view's
        // own context.
        gestureDetector = GestureDetectorCompat(App.getInstance(), gestureListener)
        // The width defaults to 20 dp.
        val textSize = getFloat(R.styleable.CustomSwitch_labelTextSize, 16.0f)
        // Assigned before addKnob so the knob starts at the matching bias; no listener is
        // registered yet at this point.
        checked = getBoolean(R.styleable.CustomSwitch_checked, false)
        activeBackground = getResourceId(R.styleable.CustomSwitch_activeBackground, R.drawable.switch_active_bg)
        inactiveBackground = getResourceId(R.styleable.CustomSwitch_inactiveBackground, R.drawable.switch_inactive_bg)
        switchWidth = DisplayUtils.dpToPx(context, getInt(R.styleable.CustomSwitch_switchWidth, 20))

        addKnob(constraintSet)
        try {
            // getString gives null when the attribute is absent; passing it to the non-null
            // labelText parameter throws, the catch swallows it, and no label is added for that
            // side.
            val leftLabel = getString(R.styleable.CustomSwitch_leftLabel)
            addLabel(constraintSet, leftLabelId, leftLabel, Side.LEFT, textSize)
        } catch (e: Exception) { }

        try {
            val rightLabel = getString(R.styleable.CustomSwitch_rightLabel)
            addLabel(constraintSet, rightLabelId, rightLabel, Side.RIGHT, textSize)
        } catch (e: Exception) { }
    }

    private fun addKnob(constraintSet: ConstraintSet) {
        val knobView = View(context)
        knobView.id = knobId
        knobView.setBackgroundResource(R.drawable.round_black_red)
        knobView.invalidate()
        addView(knobView)

        constraintSet.run {
            connect(knobView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(knobView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(knobView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(knobView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            setVerticalBias(knobView.id, 0.5f)
            setHorizontalBias(knobView.id, if (checked) checkedPosition else uncheckedPosition)
            // Square knob, switchWidth pixels on each side, vertically centred by the 0.5 bias.
            constrainHeight(knobView.id, switchWidth)
            constrainWidth(knobView.id, switchWidth)
        }

        knob = knobView
    }

    private fun addLabel(constraintSet: ConstraintSet, labelId: Int, labelText: String, side: Side, textSize: Float) {
        val label = TextView(context)
        label.id = labelId
        label.setTextColor(Color.BLACK)
        label.textSize = textSize
        FontUtils.setBoldFont(label)
        label.gravity = Gravity.CENTER
        label.text = labelText
        label.layoutParams = ConstraintLayout.LayoutParams(switchWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(label)

        when (side) {
            Side.LEFT -> {
                constraintSet.run {
                    // Only one horizontal edge is connected, so the label sits flush against that
                    // parent edge, under where the knob rests when that label is the active one.
                    connect(label.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                }
                leftLabel = label
            }
            Side.RIGHT -> {
                constraintSet.run {
                    connect(label.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }
                rightLabel = label
            }
        }

        constraintSet.run {
            connect(label.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(label.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            setVerticalBias(label.id, 0.5f)
            setHorizontalBias(label.id, 0.5f)
            constrainWidth(label.id, switchWidth)
            // Height 0 means match-constraint, so the label spans between its top and bottom
            // connections, the full parent height.
            constrainHeight(label.id, 0)
        }
    }

    /**
     * Flips the state and animates the knob from the opposite end; ignored while an animation
     * runs.
     */
    fun toggle() {
        if (animator != null) return
        checked = !checked
        if (checked) animateToCheckedState(true)
        else animateToUncheckedState(true)
    }

    /**
     * With animated false the bias jumps straight to the end position; while an animation runs the
     * call is dropped entirely, without a listener call.
     */
    fun setCheckedAnimated(checked: Boolean, animated: Boolean) {
        if(animator != null) return
        this.checked = checked
        if(this.checked) animateToCheckedState(animated)
        else animateToUncheckedState(animated)
    }



    fun setOnCheckedListener(listener: (Boolean) -> Unit) {
        this.onCheckedListener = listener
    }

    private fun createAnimator(from: Float, to: Float): ValueAnimator {
        // Ends any previous animator first, which jumps it to its final value and fires its update
        // listeners.
        animator?.end()
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = animationDuration
        return animator
    }

    private fun animateToUncheckedState(animated: Boolean) {
        if (animated) {
            try {
                // Runs the bias from 1.0 to 0.0 over 200 ms; the reference is released once the
                // value reaches 0.1, so new input is accepted during the last tenth of travel.
                animator = createAnimator(checkedPosition, uncheckedPosition)
                animator?.addUpdateListener { animation ->
                    if (animation.animatedValue as Float <= 0.1f) {
                        animator = null
                    }
                    applyPosition(animation.animatedValue as Float)
                }
                animator?.start()
            } catch (e: Exception) {
                // If creating or starting the animation throws, the knob jumps to the end position
                // instead.
                applyPosition(uncheckedPosition)
            }
        } else {
            applyPosition(uncheckedPosition)
        }
    }

    private fun animateToCheckedState(animated: Boolean) {
        if (animated) {
            try {
                // Mirror of the unchecked case: the bias runs from 0.0 to 1.0 and the reference is
                // released once it reaches 0.9.
                animator = createAnimator(uncheckedPosition, checkedPosition)
                animator?.addUpdateListener { animation ->
                    if (animation.animatedValue as Float >= 0.9f) {
                        animator = null
                    }
                    applyPosition(animation.animatedValue as Float)
                }
                animator?.start()
            } catch (e: Exception) {
                applyPosition(checkedPosition)
            }
        } else {
            applyPosition(checkedPosition)
        }
    }



    private fun applyPosition(position: Float) {
        val constraintSet = ConstraintSet()
        // Cloning the current constraints keeps every label and knob connection so only the knob
        // bias changes; knob!! requires addKnob to have run.
        constraintSet.clone(this)
        constraintSet.setHorizontalBias(knob!!.id, position)
        constraintSet.applyTo(this)
    }


    private fun updateColors() {
        if(checked){
            rightLabel?.setTextColor(activeTextColor)
            leftLabel?.setTextColor(inactiveTextColor)
            knob?.setBackgroundResource(activeBackground)
        }else{
            rightLabel?.setTextColor(inactiveTextColor)
            leftLabel?.setTextColor(activeTextColor)
            knob?.setBackgroundResource(inactiveBackground)
        }
    }

    override fun onClick(v: View?) {
        toggle()
    }


    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * GestureDetector reports distanceX as previous minus current x, so a finger moving right
         * from x=100 to x=110 gives -10 and checks the switch. Moves of 3 px or less per event are
         * ignored, and the method always returns false.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            try {
                if(animator != null ) return false
                if(abs(distanceX) > 3.0f){
                    dragged = true
                    // A swipe to the right checks the switch, a swipe to the left unchecks it
                    if(distanceX < 0){
                        if(!checked){
                            checked = true
                            animateToCheckedState(true)
                        }
                    }else{
                        if(checked){
                            checked = false
                            animateToUncheckedState(true)
                        }
                    }
                }

            } catch (exception: Exception) {
                // Exceptions from the state change or the animation are logged at debug level and
                // dropped.
                exception.message?.let { Log.d("ololo", it) }
            }
            return false
        }

    }


}
