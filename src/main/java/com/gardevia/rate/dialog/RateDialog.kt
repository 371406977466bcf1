/*
 * Shows a star rating dialog and reports when it ends. The Rate button passes the bar's stars to
 * rate, and every dismissal, by either button or by back, runs close, which tells the listener and
 * marks the request done.
 */
package com.gardevia.rate.dialog

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RatingBar
import com.gardevia.appdata.RatePreferences
import com.gardevia.common.request.PendingRequest

/**
 * Asks for a star rating. Rate keeps the stars under key and, at 4 or 5 stars, opens the app's
 * store page; the listener hears onClosed once, however the dialog closes.
 */
class RateDialog(private val context: Context,
                 private val appName: String,
                 private val packageName: String,
                 private val key: String,
                 private val listener: RateDialogListener) : PendingRequest {

    /**
     * Set on the first dismissal and never cleared, so a repeated dismiss cannot call onClosed
     * twice; isClosed and isDone both read it.
     */
    private var closed = false

    fun show() {
        val ratingBar = RatingBar(context)
        // With a step of 1 the rating is a whole number from 0 to 5, so the checks below compare
        // whole stars.
        ratingBar.numStars = 5
        ratingBar.stepSize = 1f
        AlertDialog.Builder(context)
                .setTitle("Rate $appName")
                .setView(ratingBar)
                .setPositiveButton("Rate") { _, _ -> rate(ratingBar.rating) }
                .setNegativeButton("Later", null)
                .setOnDismissListener { close() }
                .show()
    }

    private fun rate(stars: Float) {
        // Pressing Rate with no star chosen stores nothing and leaves any stored stars unchanged.
        if (stars <= 0f) return
        RatePreferences.putValue(context, key, stars)
        if (stars >= 4f) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (ex: ActivityNotFoundException) {
                // When no app handles market links, the same store page is opened over https
                // instead.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }

    private fun close() {
        if (closed) return
        closed = true
        listener.onClosed()
    }

    fun isClosed() = closed

    override fun isDone() = closed
}
