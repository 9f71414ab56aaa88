/*
 * Rebuilds the app's scheduling after the device boots. It recreates the notification channel,
 * then matches the notification alarm to the notifications preference, which defaults to true: the
 * alarm is started when enabled and not running, and stopped when disabled. The attended-concerts
 * alarm is started whenever it is not already running.
 */
package de.belbenix.concert.setlists.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.preference.PreferenceManager

import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.utils.ServiceUtils

class AutoStartUp : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null action or any action other than boot completed does nothing.
        if (intent!!.action != null) {
            when (intent.action) {
                Intent.ACTION_BOOT_COMPLETED -> {
                    Log.i(javaClass.simpleName, "Starting Update and NotificationServices")
                    ServiceUtils.createNotificationChannel(context)
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val notificationPreferences = prefs.getBoolean(context.getString(R.string.notifications), true)
                    // When notifications are enabled and the alarm is already running, neither
                    // branch runs, so no second alarm is scheduled.
                    if (notificationPreferences && !ServiceUtils.isAlarmStarted(context, HistoryReceiver())) {
                        ServiceUtils.startNotificationTimer(context)
                    } else if (!notificationPreferences){
                        ServiceUtils.stopNotificationTimer(context)
                    }

                   // This check does not depend on the notifications preference.
                   if (!ServiceUtils.isAlarmStarted(context, AttendedReceiver())){
                       ServiceUtils.startAttendedTimer(context)
                   }

                }
            }
        }
    }
}
