/*
 * Builds the settings screen: onCreateView inflates the layout, looks up the views, attaches
 * listeners and then restores saved values into the controls. Toggle and selector changes are
 * written straight to preferences, and the push toggle also schedules or cancels an alarm. Row
 * taps go through one onClick that runs the share, feedback, developer-page, rate-dialog or
 * web-page action. Two pieces of state outlive a single call: the open rate dialog, and a flag
 * that makes onResume show a thank-you toast after feedback was started.
 */
package com.gardevia.washmycar.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gardevia.rate.dialog.RateDialog
import com.gardevia.rate.dialog.RateDialogListener
import com.gardevia.ui.AppPreferences
import com.gardevia.ui.inflate
import com.gardevia.ui.showLong
import com.gardevia.washmycar.R
import com.gardevia.washmycar.services.Preferences
import com.gardevia.washmycar.services.notification.AlarmScheduler
import com.gardevia.washmycar.utils.ConfigLoader
import com.gardevia.washmycar.utils.ShareHelper
import com.gardevia.washmycar.utils.FontUtils
import com.gardevia.washmycar.widgets.CustomSwitch
import com.gardevia.washmycar.widgets.FontTextView
import com.gardevia.washmycar.widgets.NumberSelectorView

class SettingsFragment : Fragment(), View.OnClickListener {

    private var criteriaSelector: NumberSelectorView? = null
    private var poweredByLogo: View? = null
    private var shareButton: View? = null
    private var otherAppsButton: View? = null
    private var contactButton: View? = null
    private var rateButton: View? = null
    private var pushToggle: CustomSwitch? = null
    private var unitsToggle: CustomSwitch? = null
    /**
     * Rate dialog currently on screen; it is cleared by its onClosed callback or in onResume once
     * it reports closed.
     */
    private var pendingRequest: RateDialog? = null

    private var feedbackSent = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflate(container, R.layout.fragment_settings)
        initVersion(rootView)
        initCriteriaSelector(rootView)
        initSwitches(rootView)
        initClickListeners(rootView)
        // Must follow initSwitches: restoring values goes through setCheckedAnimated, which fires
        // the toggle listeners already attached, so the stored push and units values are written
        // back and the alarm is scheduled or cancelled again.
        loadSettings()

        rootView?.findViewById<View>(R.id.back)?.setOnClickListener {
            activity?.onBackPressed()
        }

        FontUtils.setSemiBoldFont(rootView?.findViewById<FontTextView>(R.id.settings_criteria_description))


        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Also drops the reference when the dialog already reports closed, so a closed dialog is
        // not kept across resumes.
        if(pendingRequest?.isClosed() == true) pendingRequest = null
        if(feedbackSent){
            showLong(context, "Thank you for your feedback")
            feedbackSent = false
        }
    }

    private fun loadSettings() {
        context?.let {
            // The selector and the switches read from different stores: the criteria number comes
            // from AppPreferences with a context, the toggles from Preferences.
            criteriaSelector?.setSelectedView(AppPreferences.getInt(it, "weather_criteria"))
            pushToggle?.setCheckedAnimated(Preferences.getBoolean("push_notifications"),false)
            // Units are stored inverted relative to the switch: a stored 0 shows checked, 1 or any
            // other value shows unchecked, matching the listener in initSwitches that writes 0 for
            // checked and 1 for unchecked.
            unitsToggle?.setCheckedAnimated(Preferences.getInt("units") == 0,false)
        }
    }


    private fun initClickListeners(view: View?) {
        shareButton = view?.findViewById(R.id.settings_share_this_app)
        otherAppsButton = view?.findViewById(R.id.settings_other_muo_apps)
        contactButton = view?.findViewById(R.id.settings_contact_us)
        rateButton = view?.findViewById(R.id.settings_rate_us)

        shareButton?.setOnClickListener(this)
        otherAppsButton?.setOnClickListener(this)
        contactButton?.setOnClickListener(this)
        rateButton?.setOnClickListener(this)
    }


    private fun initSwitches(view: View?) {
        pushToggle = view?.findViewById(R.id.settings_push_toggle)
        unitsToggle = view?.findViewById(R.id.settings_units_toggle)

        pushToggle?.setOnCheckedListener {
            applyPushPreference(it)
        }

        unitsToggle?.setOnCheckedListener {
            Preferences.put("units", if (!it) 1 else 0)
        }
    }

    private fun initVersion(view: View?) {
        view?.findViewById<TextView>(R.id.build_version)?.text = "v1.0.3"
        poweredByLogo = view?.findViewById(R.id.powered_by_logo)
        poweredByLogo?.setOnClickListener(this)
    }

    private fun initCriteriaSelector(view: View?) {
        criteriaSelector = view?.findViewById(R.id.settings_criteria_selector)
        // Persists the selected number under the same key loadSettings reads; nothing is saved if
        // the fragment has no context at that moment.
        criteriaSelector?.setOnNumberSelectedListener {
            context?.let { context ->
                AppPreferences.putValue(context, "weather_criteria", it)
            }
        }
    }


    /**
     * Stores the flag before touching the alarm; with no attached activity only the preference
     * changes.
     */
    private fun applyPushPreference(value: Boolean) {
        Preferences.put("push_notifications", value)
        activity?.let {
            if (value) AlarmScheduler.scheduleDefault(it)
            else AlarmScheduler.cancelAlarm(it)
        }
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by equality against the stored references; a view that is none
        // of them does nothing.
        when (view) {
            shareButton -> shareApp()
            otherAppsButton -> openOtherApps()
            poweredByLogo -> openWeatherSource()
            contactButton -> sendFeedback()
            rateButton -> showRateDialog()
        }
    }

    private fun showRateDialog() {
        activity?.let {
            // Builds the default config from the activity on each tap, so every tap creates and
            // shows a new dialog.
            pendingRequest = ConfigLoader.buildDefaultConfig(it).show(object : RateDialogListener {
                override fun onClosed() {
                    pendingRequest = null
                }
            })
        }
    }

    private fun sendFeedback() {
        activity?.let {
            ShareHelper.sendFeedback(it)
            // The thank-you message is shown once the user comes back to this screen
            feedbackSent = true
        }
    }

    private fun openWeatherSource() {
        // Opens a fixed external web address through ShareHelper.
        activity?.let { ShareHelper.openUrl(it, "https://darksky.net") }
    }

    private fun shareApp() {
        activity?.let {
            ShareHelper.shareApp(it)
        }
    }

    private fun openOtherApps() {
        activity?.let {
            ShareHelper.openDeveloperPage(it)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
