/*
 * Shows a welcome overlay whose car the user drags right to dismiss it. Presses are tracked only
 * when location permission, finished setup or GPS allows it; otherwise the SwipeListener is told
 * of the press. A rightward scroll moves the car's left margin and starts animateCarOut, which
 * runs the car to the screen width. After that, animateCarOffScreen slides the whole view away,
 * and resetState marks it closed. The animating flag blocks touches and overlapping animations
 * between these steps.
 */
package com.gardevia.washmycar.main

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.gardevia.ui.AnimationListener
import com.gardevia.ui.ViewAnimator
import com.gardevia.ui.disable
import com.gardevia.ui.inflate
import com.gardevia.ui.translateX
import com.gardevia.washmycar.R
import com.gardevia.washmycar.logic.SetupChecker
import com.gardevia.washmycar.services.LocationService
import com.gardevia.washmycar.utils.DisplayUtils
import com.gardevia.washmycar.utils.FontUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class WelcomeScreenView : RelativeLayout {

    private val gestureListener = GestureListener()
    private var gestureDetector: GestureDetectorCompat? = null
    private var listener: SwipeListener? = null
    private var swipeContainer: ConstraintLayout? = null
    private var swipeCar: View? = null
    // minimum swipe distance in pixels
    private val SWIPE_THRESHOLD = DisplayUtils.dpToPx(context, 100)
    /**
     * True while an exit animation runs; onTouch skips events and each animate method returns
     * early while it is set.
     */
    private var animating = false
    /**
     * Set true by both constructors and false by resetState, so it tells whether the overlay is
     * still showing.
     */
    var mOpened = false
    private var swipeEnabled = false
    /**
     * X of the last tracked ACTION_DOWN, read by isSwipeDistanceExceeded; null means no tracked
     * press.
     */
    private var touchDownX: Float? = null
    private var lastTouchX: Float? = null

    constructor(context: Context) : super(context) {
        this.mOpened = true
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mOpened = true
        initViews()
    }

    private fun initViews() {
        addView(inflate(this, R.layout.welcome_screen))
        gestureDetector = GestureDetectorCompat(context, gestureListener)
        swipeContainer = findViewById(R.id.welcome_swipe_car_container)
        swipeCar = findViewById<View>(R.id.welcome_swipe_car)
        setupTouchListener()

        try {
            val textView = findViewById<TextView>(R.id.main_first_message)
            // Indices 9 and 13 bound "wash" in this string, the part passed for coloring with
            // R.color.main.
            FontUtils.setTextWithColorSpan(
                textView,
                "Should I\nwash\nmy car?",
                R.color.main,
                9,
                13
            )

            // letterSpacing exists only from API 21 (Lollipop), so older devices keep the default
            // spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.letterSpacing = -0.05f
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupTouchListener() {
        swipeContainer?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                if (!animating) {
                    try {
                        if (event != null) {
                            when (event.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    val locationService = LocationService.getInstance(context)
                                    // Any one of the three conditions allows swiping, and the
                                    // check runs on every press, so a permission granted later
                                    // takes effect on the next touch.
                                    swipeEnabled =
                                        locationService.hasLocationPermission(
                                            context
                                        )
                                                || SetupChecker.isSetupDone(context)
                                                || locationService.isGpsEnabled()

                                    if (swipeEnabled) {
                                        touchDownX = event.getX(0)
                                        lastTouchX = event.getX(0)
                                    } else {
                                        listener?.onTouchDown()
                                    }
                                }

                                MotionEvent.ACTION_UP -> {
                                    if (swipeEnabled) {
                                        // A far enough move calls animateCarOut unforced, which
                                        // applies its own distance check; otherwise the view is
                                        // animated back to x 0 over 200 ms.
                                        if (isSwipeDistanceExceeded(event)) {
                                            animateCarOut(false)
                                        } else {
                                            animateCarBack()
                                        }
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Every event, ACTION_DOWN included, must reach the detector, or it cannot
                    // report scrolls to GestureListener.
                    if (gestureDetector?.onTouchEvent(event) == true) {
                        return true
                    }
                }
                // While idle every touch is consumed; during an animation false is returned, so
                // the event is not handled here.
                return !animating
            }
        })
    }

    /**
     * Positions the car by setting its left margin to pos pixels and zeroing the other margins.
     */
    private fun moveCar(pos: Int) {
        if (swipeContainer != null && swipeCar != null) {
            val params = swipeCar?.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(pos, 0, 0, 0)
            swipeCar?.layoutParams = params
        }
    }

    /**
     * Compares the rightward travel since ACTION_DOWN with SWIPE_THRESHOLD. With a 200 px
     * threshold, a press at 50 released at 400 gives 350 and true; any leftward move gives a
     * negative value and false.
     */
    private fun isSwipeDistanceExceeded(event: MotionEvent): Boolean {
        touchDownX?.let { touchXStart ->
            val touchX = abs(event.getX(0))
            val downX = abs(touchXStart)
            return touchX - downX > SWIPE_THRESHOLD
        }
        return false
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun animateCarOut(forceAnimation: Boolean) {
        try {
            if (animating) return

            val screenWidth = DisplayUtils.getScreenWidth(context)
            val currentX = x
            // Unforced calls go on only when the view's own x is beyond the threshold; onScroll
            // always forces the animation.
            if (!forceAnimation && abs(currentX) <= SWIPE_THRESHOLD) return

            animating = true
            lastTouchX = null
            if (swipeCar != null) {
                // Animates the car's left margin from the view's x to the screen width over 900
                // ms.
                val animator = ValueAnimator.ofInt(x.toInt(), screenWidth)
                animator.duration = 900
                animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                        val value = valueAnimator.animatedValue as Int
                        moveCar(value)
                        // animating is cleared before animateCarOffScreen is called, because that
                        // method returns at once while the flag is set.
                        if (value == screenWidth) {
                            animating = false
                            animateCarOffScreen()
                        }
                    }
                })
                animator.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun animateCarOffScreen() {
        try {
            if (animating) return

            val screenWidth = DisplayUtils.getScreenWidth(context)
            animating = true
            lastTouchX = null
            // Moves this whole view horizontally to screenWidth + x over 500 ms. Both end
            // callbacks reset state, so either notification finishes the dismissal.
            ViewAnimator.animatePosition(
                this,
                ViewAnimator.Orientation.HORIZONTAL,
                null,
                screenWidth + x,
                500,
                object : AnimationListener {
                    override fun onAnimationEnd(animator: Animator?, isReverse: Boolean) {
                        resetState()
                    }

                    override fun onAnimationEnd(animator: Animator?) {
                        resetState()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the overlay closed, passes it to disable, clears animating and puts the car back at
     * margin 0.
     */
    private fun resetState() {
        mOpened = false
        disable(this)
        animating = false
        moveCar(0)
    }

    private fun animateCarBack() {
        lastTouchX = null
        ViewAnimator.animatePosition(
            this,
            ViewAnimator.Orientation.HORIZONTAL,
            null,
            0f,
            200)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {


        /**
         * A negative distanceX means the finger moved right since the previous scroll event. The
         * car's margin grows by the rounded amount, e.g. 12 px for -12.4, and the exit animation
         * starts at once, so the animating flag blocks later scrolls. False is returned, so the
         * detector reports the scroll as not consumed.
         */
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            try {
                if (swipeEnabled && e2 != null && e2.getX(0) > 0) {
                    if (distanceX < 0) {
                        swipeCar?.let { car ->
                            val params = car.layoutParams as ConstraintLayout.LayoutParams
                            moveCar(params.leftMargin + abs(distanceX.roundToInt()))
                        }

                        lastTouchX = e2.getX(0)
                        animateCarOut(true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }

    interface SwipeListener {
        fun onTouchDown()
    }

    fun setListener(listener: SwipeListener) {
        this.listener = listener
    }

    /**
     * Passes the screen width to translateX for this view, then resets state as after a swipe-out,
     * with no animation.
     */
    fun slideCarHome() {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        translateX(this, screenWidth.toFloat())
        resetState()
    }
}
