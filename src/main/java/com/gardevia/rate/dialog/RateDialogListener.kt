/*
 * Called by RateDialog once, when its dialog is dismissed by any means.
 */
package com.gardevia.rate.dialog

interface RateDialogListener {
    fun onClosed()
}
