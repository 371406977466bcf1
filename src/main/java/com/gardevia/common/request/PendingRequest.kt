/*
 * A request that reports whether it has finished; RateDialog implements it.
 */
package com.gardevia.common.request

interface PendingRequest {
    fun isDone(): Boolean
}
