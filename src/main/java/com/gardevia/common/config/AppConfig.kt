package com.gardevia.common.config

import android.content.Context
import android.content.SharedPreferences
import com.gardevia.appdata.DateUtils
import com.gardevia.common.request.DoneListener
import com.gardevia.common.request.PendingRequest
import com.gardevia.rate.dialog.RateDialog
import com.gardevia.rate.dialog.RateDialogListener

/**
 * The rate prompt of one app. The stars are kept in RatePreferences under key; the time the prompt
 * was first asked for is kept in preferences under secondaryKey.
 */
class AppConfig(private val context: Context, private val appName: String, private val packageName: String) {

    private val daysBeforePrompt = 3

    private var key = packageName
    private var secondaryKey = packageName
    private var preferences: SharedPreferences? = null

    fun setKey(key: String): AppConfig {
        this.key = key
        return this
    }

    fun setSecondaryKey(secondaryKey: String): AppConfig {
        this.secondaryKey = secondaryKey
        return this
    }

    fun setPreferences(preferences: SharedPreferences): AppConfig {
        this.preferences = preferences
        return this
    }

    /**
     * Opens the rate dialog at once.
     */
    fun show(listener: RateDialogListener): RateDialog {
        val dialog = RateDialog(context, appName, packageName, key, listener)
        dialog.show()
        return dialog
    }

    /**
     * Shows the dialog when it is due, the request being done when it closes; when nothing is due
     * the listener hears at once. The first call only starts the count of days.
     */
    fun addListener(listener: DoneListener): PendingRequest {
        val firstAsked = preferences?.getString(secondaryKey, "") ?: ""
        if (firstAsked.isEmpty()) {
            preferences?.edit()?.putString(secondaryKey, DateUtils.currentTimestamp())?.apply()
        } else if (DateUtils.daysSince(firstAsked) >= daysBeforePrompt) {
            return show(object : RateDialogListener {
                override fun onClosed() {
                    listener.onDone()
                }
            })
        }
        listener.onDone()
        return object : PendingRequest {
            override fun isDone() = true
        }
    }
}
