/*
 * Shows at most one alert asking the user to check the connection, with a link to the system
 * settings, and reports whether a network is available. The companion holds the latest
 * NetworkDialog and the open AlertDialog, so the one-alert check covers every instance. Both
 * buttons and the cancel listener clear that shared reference so that show can build a new alert
 * later.
 */
package com.gardevia.washmycar.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings

/**
 * obtain builds a new instance whenever it is given another context than the last one, so show
 * and isOnline use the latest.
 */
class NetworkDialog(private val mContext: Context) {

    companion object {
        private var instance: NetworkDialog? = null
        private var dialog: AlertDialog? = null
        fun getInstance() = instance
        fun setInstance(networkDialog: NetworkDialog?) {
            instance = networkDialog
        }

        /**
         * True while an alert is tracked as open; it says nothing about whether an instance
         * exists.
         */
        fun hasInstance(): Boolean {
            return dialog != null
        }
        fun obtain(context: Context): NetworkDialog {
            // This is an identity check: a null instance or any different context object creates a
            // new one.
            if (getInstance()?.mContext !== context) {
                setInstance(NetworkDialog(context))
            }
            // Cannot fail, because the branch above fills instance whenever it is missing or
            // stale.
            return getInstance()!!
        }
    }

    fun show() {
        // While any alert is tracked as open, a second call does nothing.
        if (dialog == null) {
            val builder = AlertDialog.Builder(mContext).setCancelable(true)
                .setOnCancelListener { dialog = null }
            builder.setMessage("Check your Internet connection")
            builder.setPositiveButton("Settings", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    // This opens the top-level system settings screen rather than a
                    // network-specific page.
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    mContext.startActivity(intent)
                    dialog?.dismiss()
                    dialog = null
                }

            })
            builder.setNegativeButton("Cancel", CancelListener)
            dialog = builder.show()
        }
    }

    private object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // Calling cancel also triggers the builder's cancel listener, which clears dialog
            // again.
            dialog?.cancel()
            dialog = null
        }
    }

    /**
     * Uses this instance's context, so the check runs against whatever context obtain was last
     * given.
     */
    fun isOnline(): Boolean {
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // A network that is still connecting counts as online; no active network gives false.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting)
    }
}
