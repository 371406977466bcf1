/*
 * Posts one notification from a NotificationData. showNotification drops empty messages, ensures
 * the channel exists, builds a PendingIntent to the target activity, then hands everything to
 * postNotification, which fills a builder from NotificationHelper and notifies under data.id.
 * Posting again with the same id replaces the shown notification.
 */
package com.gardevia.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.gardevia.washmycar.utils.WeatherIcons
import com.gardevia.washmycar.utils.NotificationChecker
import java.util.Date

@Suppress("DEPRECATION")
object NotificationPoster {

    /**
     * Does nothing below API 26; otherwise it creates the channel once, using its id as the
     * user-visible name too.
     */
    fun createChannel(context: Context, channelId: String) {

        if (NotificationHelper.supportsChannels()) {

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channels = manager.notificationChannels
            val existingChannel = channels.find { it.id == channelId }
            // An existing channel is left untouched, so importance and lights apply only on first
            // creation.
            if (existingChannel != null) {
                return
            }

            val channel = NotificationChannel(
                    channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_HIGH)

            channel.enableLights(true)
            manager.createNotificationChannel(channel)
        }
    }

    fun showNotification(context: Context, data: NotificationData) {

        // A blank message means nothing is shown at all, and no channel is created.
        if (data.message.isEmpty()) return

        createChannel(context, data.channelId)
        // Brings an existing instance of the activity to the top instead of stacking a new one.
        data.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_CANCEL_CURRENT with request code data.id replaces any earlier PendingIntent for the
        // same id, so the latest intent extras are delivered.
        val pendingIntent = PendingIntent.getActivity(
                context,
                data.id,
                data.intent,
                PendingIntent.FLAG_CANCEL_CURRENT)

        // The broadcast fires only when notifications are disabled; the notification is still
        // built and posted afterwards.
        if (!NotificationChecker.areNotificationsEnabled(context)) {
            NotificationHelper.sendPushBroadcast(context)
        }

        val notificationBuilder = NotificationHelper.createBuilder(context, data.channelId)
        postNotification(context, notificationBuilder, data, pendingIntent)
    }

    private fun postNotification(context: Context,
                                 notificationBuilder: NotificationCompat.Builder,
                                 data: NotificationData,
                                 pendingIntent: PendingIntent) {

        val bigStyle = NotificationCompat.BigTextStyle()
        bigStyle.bigText(data.message)

        notificationBuilder.apply {
            setColor(WeatherIcons.getColor(context, data.color))
            setSmallIcon(data.icon)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
            setSound(NotificationHelper.defaultSoundUri())
            setStyle(bigStyle)
            // The timestamp is either epoch millis or a formatted date string
            val parseTimestamp = data.timeStamp.toLongOrNull()
            // A numeric string such as "1500" is used as millis directly; other non-empty text is
            // parsed as a date, and an empty one means now.
            if (parseTimestamp != null) {
                setWhen(data.timeStamp.toLong())
            } else if (data.timeStamp.isNotEmpty()) {
                setWhen(NotificationHelper.parseTimestamp(data.timeStamp))
            } else {
                setWhen(Date().time)
            }
            setContentText(data.message)
        }

        // Without a title, the builder's default title shows.
        if (data.title.isNotEmpty()) {
            notificationBuilder.setContentTitle(data.title)
        }

        // notify with data.id replaces any notification already shown under that id.
        val notification = notificationBuilder.build()

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(data.id, notification)
    }
}
