/*
 * Tests the rate prompt from two places: the Rate us row in Settings, which opens RateDialog at
 * once, and MainActivity. The test expects MainActivity's prompt to follow ConfigFactory.create
 * and AppConfig.addListener: it appears only after three days have passed since the first request,
 * and only while no stars are stored.
 */
package com.gardevia.washmycar

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import com.gardevia.appdata.RatePreferences
import com.gardevia.washmycar.main.MainActivity
import com.gardevia.washmycar.settings.SettingsActivity
import com.gardevia.washmycar.utils.UserSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RatePromptTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        resetApp()
        app = RuntimeEnvironment.getApplication()
    }

    /**
     * Only the latest dialog is checked, and only if its title is RateDialog's title for this app,
     * so a GPS or connection dialog counts as none.
     */
    private fun rateDialog(): AlertDialog? =
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { shadowOf(it).title == "Rate Wash My Car" }

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idling runs the messages the click queued, including the dismissal that calls close.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun firstAskedDaysAgo(days: Int) {
        // Example: days 3 gives a time 259,200,000 ms before now.
        val time = Date(System.currentTimeMillis() - days * 86_400_000L)
        // UserSettings supplies the user_settings preferences and the package name as key, where
        // AppConfig reads the first-asked time.
        UserSettings.getPreferences(app).edit()
                .putString(app.packageName, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(time)).commit()
    }

    @Test
    fun rateUsKeepsTheStarsAndOpensTheStorePage() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.settings_rate_us)!!.performClick()
        val dialog = rateDialog()!!
        (shadowOf(dialog).view as RatingBar).rating = 5f
        press(dialog, DialogInterface.BUTTON_POSITIVE)

        assertFalse(dialog.isShowing)
        assertEquals(5f, RatePreferences.getFloat(app, app.packageName))
        // Five stars reach the store branch, and the market link is the first one tried.
        assertEquals("market://details?id=com.gardevia.washmycar", shadowOf(settings).nextStartedActivity.dataString)
    }

    @Test
    fun laterClosesWithoutRating() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.settings_rate_us)!!.performClick()
        val dialog = rateDialog()!!
        press(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog.isShowing)
        // Later stores nothing, so the stars still read 0.
        assertEquals(0f, RatePreferences.getFloat(app, app.packageName))
    }

    @Test
    fun mainScreenPromptsOnlyWhenDue() {
        // The first visit only records the first-asked time, so no prompt appears.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(rateDialog())

        // Three days meets the threshold exactly, since AppConfig checks days >= 3.
        firstAskedDaysAgo(3)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        press(rateDialog()!!, DialogInterface.BUTTON_NEGATIVE)

        // Any stored stars above 0, even 2, make ConfigFactory.create return null and end the
        // prompts; reset clears the earlier dialog so rateDialog cannot find it.
        RatePreferences.putValue(app, app.packageName, 2f)
        ShadowAlertDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(rateDialog())
    }
}
