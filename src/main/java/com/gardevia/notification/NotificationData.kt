/*
 * Input for NotificationPoster; id serves as both PendingIntent request code and notification id.
 */
package com.gardevia.notification

import android.content.Intent

data class NotificationData(
        val id: Int,
        val title: String,
        val message: String,
        val timeStamp: String = "",
        val color: Int,
        val imageUrl: String = "",
        val intent: Intent,
        val icon: Int,
        val channelId: String)
