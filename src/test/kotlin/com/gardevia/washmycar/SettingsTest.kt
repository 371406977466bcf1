/*
 * Robolectric tests that drive SettingsActivity, and the gear buttons of MainActivity that open
 * it, through clicks, touch events and lifecycle calls. They check the views, the AppPreferences
 * values written, the intents started, the alarms scheduled and the toasts shown. Each test runs
 * after resetApp() and builds its own activity through open(). Tests call idle() after a click so
 * that work the click posted to the main looper has run before the asserts read the views or
 * preferences. touch() sends single motion events, and knobBias() reads where a CustomSwitch's
 * knob sits.
 */
package com.gardevia.washmycar

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.gardevia.ui.AppPreferences
import com.gardevia.washmycar.main.MainActivity
import com.gardevia.washmycar.settings.SettingsActivity
import com.gardevia.washmycar.widgets.CustomSwitch
import com.gardevia.washmycar.widgets.FontTextView
import com.gardevia.washmycar.widgets.NumberSelectorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        resetApp()
        app = RuntimeEnvironment.getApplication()
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup()

    /**
     * Robolectric's paused main looper does not run delayed tasks on its own. Advancing its clock
     * by the given seconds runs every task due in that span, one second by default.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Down time and event time are the same and the meta state is 0, so each call sends one
        // stand-alone event of the given action at the given point.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    /**
     * Reads the horizontal bias of the child with id 33333333 inside the switch. The tests expect
     * exactly 0f or 1f here, one for each switch state.
     */
    private fun knobBias(switch: CustomSwitch) =
            (switch.findViewById<View>(33333333).layoutParams as ConstraintLayout.LayoutParams).horizontalBias

    @Test
    fun gearButtonsOpenSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity takes the intent off Robolectric's queue. Each button's check
        // therefore sees only the activity that its own click started.
        for (gear in listOf(R.id.settings_button, R.id.welcome_settings_button)) {
            main.findViewById<View>(gear).performClick()
            assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun backArrowBackKeyAndEdgeSwipeCloseSettings() {
        val arrow = open().get()
        assertEquals("v1.0.3", arrow.findViewById<TextView>(R.id.build_version)!!.text)
        arrow.findViewById<View>(R.id.back)!!.performClick()
        assertTrue(arrow.isFinishing)

        val key = open().get()
        key.onBackPressed()
        assertTrue(key.isFinishing)

        val swiped = open().get()
        val decor = swiped.window.decorView
        // The edge swipe starts 2 px from the left edge, moves right in 40 px steps up to the full
        // decor width and lifts there. Idling afterwards lets the close complete before
        // isFinishing is read.
        touch(decor, MotionEvent.ACTION_DOWN, 2f, 200f)
        for (x in 40..decor.width step 40) touch(decor, MotionEvent.ACTION_MOVE, x.toFloat(), 200f)
        touch(decor, MotionEvent.ACTION_UP, decor.width.toFloat(), 200f)
        idle()
        assertTrue(swiped.isFinishing)
    }

    @Test
    fun criteriaSelectorShowsAndStoresTheDays() {
        val selector = open().get().findViewById<NumberSelectorView>(R.id.settings_criteria_selector)!!
        // The selector's children are taken as TextViews in order. With fresh preferences they
        // read 1 to 5, and only the stored value, 4, is white.
        val numbers = (0 until selector.childCount).map { selector.getChildAt(it) as TextView }
        assertEquals(listOf("1", "2", "3", "4", "5"), numbers.map { it.text.toString() })
        assertEquals(listOf("4"), numbers.filter { it.currentTextColor == Color.WHITE }.map { it.text.toString() })

        val location = IntArray(2)
        numbers[1].getLocationOnScreen(location)
        // The down event is placed 5 px inside the second number's on-screen corner. A down alone
        // selects it: "2" turns white, "4" goes back to the description_text colour and 2 is
        // stored under weather_criteria.
        touch(selector, MotionEvent.ACTION_DOWN, location[0] + 5f, location[1] + 5f)
        assertEquals(Color.WHITE, numbers[1].currentTextColor)
        assertEquals(app.getColor(R.color.description_text), numbers[3].currentTextColor)
        assertEquals(2, AppPreferences.getInt(app, "weather_criteria"))
    }

    @Test
    fun pushToggleCancelsAndArmsTheAlarm() {
        // The AlarmManager shadow is taken before the activity opens, so it sees every alarm that
        // the toggle sets or cancels.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val toggle = open().get().findViewById<CustomSwitch>(R.id.settings_push_toggle)!!
        assertEquals(1f, knobBias(toggle))

        // The first click turns push off. The knob moves from bias 1 to 0, push_notifications and
        // hourly_alarm both become false and no alarm remains scheduled. The second click sets
        // both back to true and schedules an alarm again.
        toggle.performClick()
        idle()
        assertEquals(0f, knobBias(toggle))
        assertFalse(AppPreferences.getBoolean(app, "push_notifications"))
        assertFalse(AppPreferences.getBoolean(app, "hourly_alarm"))
        assertNull(alarms.peekNextScheduledAlarm())

        toggle.performClick()
        idle()
        assertTrue(AppPreferences.getBoolean(app, "push_notifications"))
        assertTrue(AppPreferences.getBoolean(app, "hourly_alarm"))
        assertNotNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun unitsToggleShowsAndStoresTheUnits() {
        // Storing units = 1 before opening starts the toggle at bias 0, with label 1111111 white
        // and label 2222222 reading °C. A click stores 0 and turns label 2222222 white; a second
        // click stores 1 again.
        AppPreferences.putValue(app, "units", 1)
        val toggle = open().get().findViewById<CustomSwitch>(R.id.settings_units_toggle)!!
        assertEquals(0f, knobBias(toggle))
        assertEquals(Color.WHITE, toggle.findViewById<TextView>(1111111).currentTextColor)
        assertEquals("°C", toggle.findViewById<TextView>(2222222).text)

        toggle.performClick()
        idle()
        assertEquals(0, AppPreferences.getInt(app, "units"))
        assertEquals(Color.WHITE, toggle.findViewById<TextView>(2222222).currentTextColor)
        toggle.performClick()
        idle()
        assertEquals(1, AppPreferences.getInt(app, "units"))
    }

    @Test
    fun shareOtherAppsFeedbackAndPoweredByOpenTheirPages() {
        val controller = open()
        val settings = controller.get()
        // Clicks the view with the given id and returns the intent that the click started, taking
        // it off the queue.
        val started = { id: Int ->
            settings.findViewById<View>(id)!!.performClick()
            shadowOf(settings).nextStartedActivity
        }
        val share = started(R.id.settings_share_this_app)
        // Share is wrapped in a chooser; its inner intent carries the shared text.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("love this app"))
        assertEquals("market://dev?id=ExampleDeveloper", started(R.id.settings_other_muo_apps).dataString)
        assertEquals("https://darksky.net", started(R.id.powered_by_logo).dataString)

        // Registers an activity for a mailto SENDTO intent so that such an intent resolves to an
        // email app before Contact us is clicked.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")),
                android.content.pm.ResolveInfo().apply {
                    activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail"; name = "Mail" }
                })
        val mail = started(R.id.settings_contact_us).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // Pausing and resuming after the mail intent shows the thanks toast. A second pause and
        // resume leaves the toast count at 1, so the thanks appears once.
        controller.pause().resume()
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        controller.pause().resume()
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun widgetsLoadTheirLabelsAndFonts() {
        // Reads the family name that Robolectric's shadow typeface recorded for the view, which
        // here is the font's asset path.
        val font = { view: TextView -> shadowOf(view.typeface).fontDescription.familyName }
        val settings = open().get()
        assertEquals("fonts/Montserrat-SemiBold.ttf", font(settings.findViewById(R.id.settings_criteria_description)!!))
        val push = settings.findViewById<CustomSwitch>(R.id.settings_push_toggle)!!
        assertEquals(listOf("Off", "On"), listOf(1111111, 2222222).map { push.findViewById<TextView>(it).text.toString() })
        assertEquals("fonts/Montserrat-Bold.ttf", font(push.findViewById(1111111)))
        // A FontTextView built with an empty attribute set gets the Regular font.
        assertEquals("fonts/Montserrat-Regular.ttf", font(FontTextView(app, Robolectric.buildAttributeSet().build())))
    }
}
