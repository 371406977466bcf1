/*
 * Stateless support for NotificationPoster: API-level checks, builder creation, default sound,
 * timestamp parsing and an in-app broadcast.
 */
package com.gardevia.notification

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import java.text.ParseException
import java.text.SimpleDateFormat

@Suppress("DEPRECATION")
object NotificationHelper {

    /**
     * Action of the local broadcast; only receivers registered with LocalBroadcastManager for it
     * receive it.
     */
    private var pushAction = "com.gardevia.util.PUSH_NOTIFICATION"

    /**
     * Channels exist from Android 8.0 (API 26) on.
     */
    fun supportsChannels() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun sendPushBroadcast(context: Context) {
        val intent = Intent().apply { action = pushAction }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun defaultSoundUri(): Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    /**
     * The channelless constructor is used below API 26, where the channel id would be meaningless.
     */
    fun createBuilder(context: Context, channelId: String): NotificationCompat.Builder {
        return if (supportsChannels()) {
            NotificationCompat.Builder(context, channelId)
        } else {
            NotificationCompat.Builder(context)
        }
    }

    /**
     * Parses in the device's default time zone; a ParseException is logged and returns 0, the
     * epoch.
     */
    fun parseTimestamp(timeStamp: String): Long {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return try {
            fmt.parse(timeStamp).time
        } catch (e: ParseException) {
            e.printStackTrace()
            0
        }
    }
}
