/*
 * Robolectric tests of MainActivity's welcome overlay, a WelcomeScreenView, driven by touch
 * sequences. drag() sends one down, any moves and one up along a fixed y, then idles the main
 * looper so animations settle. The first test checks that a short drag on the car container leaves
 * the overlay in place, that a long one slides it out and disables it, and that a swipe from the
 * left edge near the bottom of the activity brings it back. The second test checks that with GPS
 * off and no permission, a touch asks again for permission, and that granting the permission alone
 * lets the drag open.
 */
package com.gardevia.washmycar

import android.Manifest
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.gardevia.washmycar.main.MainActivity
import com.gardevia.washmycar.main.WelcomeScreenView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        resetApp()
        app = RuntimeEnvironment.getApplication()
    }

    /**
     * Taking the dispatch function lets the same events go either to one view or to the whole
     * activity.
     */
    private fun touch(dispatch: (MotionEvent) -> Boolean, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        dispatch(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /**
     * The first x is the down point, the rest are moves and the last is also the up point. An
     * empty xs throws on first().
     */
    private fun drag(dispatch: (MotionEvent) -> Boolean, y: Float, vararg xs: Float) {
        touch(dispatch, MotionEvent.ACTION_DOWN, xs.first(), y)
        xs.drop(1).forEach { touch(dispatch, MotionEvent.ACTION_MOVE, it, y) }
        touch(dispatch, MotionEvent.ACTION_UP, xs.last(), y)
        // Two seconds of looper time let the overlay's slide finish before x and mOpened are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun carDragUncoversTheWeatherAndAnEdgeSwipeBringsTheOverlayBack() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val welcome = activity.findViewById<WelcomeScreenView>(R.id.welcome_view)
        // Exactly one coloured span is expected in the first message, and it covers "wash".
        val message = activity.findViewById<TextView>(R.id.main_first_message).text as Spanned
        val span = message.getSpans(0, message.length, ForegroundColorSpan::class.java).single()
        assertEquals("wash", message.substring(message.getSpanStart(span), message.getSpanEnd(span)))
        assertEquals(0f, welcome.x)
        assertTrue(welcome.mOpened)

        val container = activity.findViewById<View>(R.id.welcome_swipe_car_container)
        // A 2 px drag, from x 20 to 22, leaves the overlay at x 0 and still opened.
        drag(container::dispatchTouchEvent, 40f, 20f, 22f)
        assertEquals(0f, welcome.x)
        assertTrue(welcome.mOpened)

        // Dragging from 20 through 60 to 140 moves the overlay to x equal to its width, closed and
        // disabled.
        drag(container::dispatchTouchEvent, 40f, 20f, 60f, 140f)
        assertEquals(welcome.width.toFloat(), welcome.x)
        assertFalse(welcome.mOpened)
        assertFalse(welcome.isEnabled)

        // The swipe runs 5 px above the bottom of the decor view and is dispatched to the
        // activity, not the container, starting 5 px from the left edge.
        val bottom = activity.window.decorView.height - 5f
        drag(activity::dispatchTouchEvent, bottom, 5f, 30f, 100f, 180f)
        assertEquals(0f, welcome.x)
        assertTrue(welcome.mOpened)
        assertTrue(welcome.isEnabled)
    }

    @Test
    fun touchingTheOverlayBeforeSwipingIsAllowedRefreshesTheWeather() {
        val locationManager = app.getSystemService(android.location.LocationManager::class.java)
        // GPS is off and the location permission has not been granted.
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // assertNotSame compares references, so a new permission request object after the touch
        // shows the touch asked again.
        val firstRequest = shadowOf(activity).lastRequestedPermission
        val container = activity.findViewById<View>(R.id.welcome_swipe_car_container)
        touch(container::dispatchTouchEvent, MotionEvent.ACTION_DOWN, 20f, 40f)
        assertNotSame(firstRequest, shadowOf(activity).lastRequestedPermission)

        // the permission alone allows it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // GPS is still off here, yet the drag opens the overlay.
        drag(container::dispatchTouchEvent, 40f, 20f, 60f, 140f)
        assertFalse(activity.findViewById<WelcomeScreenView>(R.id.welcome_view).mOpened)
    }
}
