/*
 * Checks network connectivity, schedules and cancels repeating broadcast alarms, and registers a
 * notification channel. Both timers, the stop call and isAlarmStarted build their PendingIntent
 * through getPendingIntent, with request code 0 and an explicit intent for the receiver's class.
 * As a result, the same receiver class always resolves to the same alarm intent. The flag passed
 * in decides whether that intent is only looked up, updated or cancelled. isAlarmStarted looks it
 * up with FLAG_NO_CREATE, which yields null when no such intent exists.
 */
package de.belbenix.concert.setlists.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import de.belbenix.concert.setlists.CHANNEL_ID
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.receiver.AttendedReceiver
import de.belbenix.concert.setlists.receiver.HistoryReceiver
import java.util.Calendar

class ServiceUtils {

    companion object {

        /**
         * Prüft, ob eine WLAN-, Mobilfunk- oder Ethernet-Verbindung besteht.
         */
        fun isInternetConnectionAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From API 23 the capabilities of activeNetwork are checked; older versions use the
            // type of the deprecated NetworkInfo instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No active network, or no capabilities for it, counts as no connection.
                val network = connectivityManager.activeNetwork ?: return false
                val connection = connectivityManager.getNetworkCapabilities(network) ?: return false
                // Only Wi-Fi, cellular and Ethernet transports count. A network offering only a
                // Bluetooth transport, for example, returns false.
                return when {
                    connection.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    connection.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    connection.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            } else {
                val connection = connectivityManager.activeNetworkInfo ?: return false
                return when (connection.type) {
                    ConnectivityManager.TYPE_WIFI     -> true
                    ConnectivityManager.TYPE_MOBILE   -> true
                    ConnectivityManager.TYPE_ETHERNET -> true
                    else                              -> false
                }
            }
        }

        fun isAlarmStarted(context: Context, broadcastReceiver: BroadcastReceiver): Boolean {
            val pendingIntent = getPendingIntent(context, broadcastReceiver, PendingIntent.FLAG_NO_CREATE)
            Log.i("javaClass", "Checking javaClass for startup. Startet ${pendingIntent != null}")
            return pendingIntent != null
        }

        fun startAttendedTimer(context: Context) {
            Log.i("javaClass", "Starting AttendedTimer")
            // Today's date with the time set to 10:00:00, while milliseconds keep their current
            // value. If that time has already passed today, the first trigger lies in the past and
            // AlarmManager fires it right away.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 10)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            val pendingIntent = getPendingIntent(context, AttendedReceiver(), PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = getAlarmManager(context)
            // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm repeats every twelve
            // hours, so 10:00 and 22:00. Setting an alarm for an intent that already has one
            // replaces the old alarm rather than adding a second.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_HALF_DAY, pendingIntent)
        }

        fun startNotificationTimer(context: Context) {
            Log.i("javaClass", "Starting NotificationTimer")
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 11)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            val pendingIntent = getPendingIntent(context, HistoryReceiver(), PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = getAlarmManager(context)
            // Same scheme as the attended timer, but starting at 11:00 and repeating once a day.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        }

        fun stopNotificationTimer(context: Context) {
            Log.i("javaClass", "Stopping NotificationTimer")
            // The intent matches the one startNotificationTimer registered, so cancel removes that
            // alarm from the AlarmManager.
            val pendingIntent = getPendingIntent(context, HistoryReceiver(), PendingIntent.FLAG_CANCEL_CURRENT)
            getAlarmManager(context).cancel(pendingIntent)
        }

        /**
         * Android 8.0 hat NotificationChannel eingeführt. Dieser Teil wird nur benutzt, wenn wir
         * einen solchen Channel anlegen wollen.
         */
        fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i("javaClass", "Creating NotificationChannel")
                val name = context.getString(R.string.channel_on_this_day)
                val description = context.getString(R.string.channel_on_this_day_descr)
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(CHANNEL_ID, name, importance)
                channel.description = description

                // Konfigurieren des Channels. Sind dann für den ChannelOwner (fremden Progress) Fest
                channel.enableLights(true)
                channel.lightColor = Color.GREEN
                channel.enableVibration(true)

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        /**
         * Only the receiver's class goes into the intent, so any instance of the same receiver
         * class yields the same PendingIntent identity.
         */
        private fun getPendingIntent(context: Context, broadcastReceiver: BroadcastReceiver, flag: Int) = PendingIntent.getBroadcast(context, 0, Intent(context, broadcastReceiver::class.java), flag)

        private fun getAlarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    }


}
