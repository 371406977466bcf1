package com.gardevia.washmycar.utils

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.os.Build

/**
 * Returns true for a null context.
 */
object ForegroundChecker {

    // check if app is in background or foreground
    @Suppress("DEPRECATION")
    fun isAppInForeground(context: Context?): Boolean {

        if (context == null){
            return true
        }

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Starts true and becomes false only when this package is found in the foreground; the
        // answer is its opposite.
        var isInBackground: Boolean = true

        // Android 5 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activityManager.runningAppProcesses.filter { it.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND }.forEach {
                it.pkgList.forEach { activeProcess ->
                    if (activeProcess == context.packageName) {
                        isInBackground = false
                    }
                }
            }
        } else {
            // Older releases still answer getRunningTasks, so the top task's package is compared
            // instead.
            if (activityManager.getRunningTasks(1)[0].topActivity.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return !isInBackground
    }
}
