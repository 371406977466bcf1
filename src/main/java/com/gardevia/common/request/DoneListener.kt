/*
 * Told once a request is over, whether or not a dialog appeared.
 */
package com.gardevia.common.request

interface DoneListener {
    fun onDone()
}
