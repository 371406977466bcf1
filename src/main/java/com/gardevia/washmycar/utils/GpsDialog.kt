/*
 * Shows at most one alert asking the user to enable GPS, with a button that opens the system
 * location settings. The companion holds both the current GpsDialog and the open AlertDialog.
 * Because the AlertDialog is held there, the one-alert check covers every instance. Each button
 * and the cancel listener clear that reference, so a later show can build a new alert.
 */
package com.gardevia.washmycar.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/**
 * obtain builds a new instance whenever it is given another context than the last one.
 */
class GpsDialog(private var mContext: Context) {

    companion object {
        private var instance: GpsDialog? = null
        private var dialog: AlertDialog? = null
        fun getInstance() = instance
        fun setInstance(gpsDialog: GpsDialog?){
            instance = gpsDialog
        }

        fun hasInstance(): Boolean{
            // Reports whether an alert is being tracked as open, not whether an instance exists.
            return dialog != null
        }
        fun obtain(context: Context): GpsDialog {
            // This is an identity check: a null instance or any other context object leads to a
            // new instance.
            if (getInstance()?.mContext !== context){
                setInstance(GpsDialog(context))
            }
            // Cannot fail, because the branch above sets instance whenever it is missing or stale.
            return getInstance()!!
        }
    }

    fun show(){
        // If any alert is tracked as open, even one from another context, show does nothing.
        if (dialog == null){
            val builder = AlertDialog.Builder(mContext).setCancelable(true)
                .setOnCancelListener { dialog = null }
            builder.setMessage("Please enable gps")
            builder.setPositiveButton("Settings", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    mContext.startActivity(intent)
                    dialog?.dismiss()
                    dialog = null
                }

            })
            builder.setNegativeButton("Cancel", CancelListener)
            dialog = builder.show()
        }
    }

    /**
     * One object serves every alert; it works because it acts on the companion's dialog, not on
     * the DialogInterface passed in.
     */
    private object CancelListener: DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, i: Int) {
            // Calling cancel also fires the builder's cancel listener, which clears dialog too.
            dialog?.cancel()
            dialog = null
        }
    }

}
