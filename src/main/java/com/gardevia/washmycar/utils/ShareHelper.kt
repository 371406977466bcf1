/*
 * Launches outside apps from an Activity: a share chooser with a fixed message, the developer's
 * store page, a given URL and a feedback email draft. Both openUrl and sendFeedback swallow any
 * exception. openDeveloperPage falls back to the web store page when no app handles the market
 * link.
 */
package com.gardevia.washmycar.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.gardevia.washmycar.R

object ShareHelper {

    private val feedbackEmails = arrayOf("feedback@mail.example")

    fun shareApp(activity: Activity) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        share.putExtra(Intent.EXTRA_TEXT, "\nI think you'll love this app:\n" + "https://apps.example/app\n")
        // The chooser makes the user pick a target each time, even if a default share app is set.
        activity.startActivity(Intent.createChooser(share, "Share with"))
    }

    /**
     * The market link is tried first; if no app handles it, ActivityNotFoundException switches to
     * the web page with the same id.
     */
    fun openDeveloperPage(activity: Activity, devID:String = "ExampleDeveloper") {
        try {
            //Open Play Store application, if installed
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + devID)))
        } catch (ex: ActivityNotFoundException) {
            //Open browser
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + devID)))
        }
    }

    fun openUrl(activity: Activity, path: String) {
        try {
            // Any failure, including a malformed path or no handler, is swallowed, so the call may
            // have no visible effect.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(path)))
        } catch (ex: Exception) {
        }
    }

    fun sendFeedback(activity: Activity?) {
        try {
            if (activity != null){
                val intent = Intent(Intent.ACTION_SENDTO)
                // A bare mailto: limits handlers to email apps; the recipients come from
                // EXTRA_EMAIL, which takes a String array.
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, feedbackEmails)
                intent.putExtra(Intent.EXTRA_SUBJECT, "Android " + activity.getString(R.string.app_name) + " Feedback")

                // The chooser starts only if some app resolves the email intent; otherwise nothing
                // happens.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(Intent.createChooser(intent, "Send email..."))
                }
            }
        } catch (ex: Exception) {
        }
    }
}
