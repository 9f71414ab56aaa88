/*
 * Posts an anniversary reminder. On each broadcast, a background block asks the statistic database
 * for entries matching today's month and day. If any are found, it posts one auto-cancelling
 * notification on CHANNEL_ID that opens HistoryActivity.
 */
package de.belbenix.concert.setlists.receiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat

import de.belbenix.concert.setlists.CHANNEL_ID
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.StatisticDatabase
import de.belbenix.concert.setlists.ui.history.HistoryActivity

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import org.jetbrains.anko.doAsync

class HistoryReceiver : BroadcastReceiver() {
    /**
     * Starts at 0 for each receiver instance and goes up after each posted notification, so later
     * posts from the same instance use new ids.
     */
    private var notificationId = 0
    /**
     * For example, the seventh of March formats as "03-07".
     */
    private val dateFormatter = DateTimeFormatter.ofPattern("MM-dd")

    override fun onReceive(context: Context, intent: Intent?) {
        Log.i(javaClass.simpleName, "Checking Notifictaions")
        // Load a list of concerts for todays date.
        doAsync {
            // The argument is a percent sign followed by today's month and day, such as "%03-07".
            // How it is matched is up to the DAO.
            val statistics =
                StatisticDatabase.getInstance(context).statisticDao.getByDateDirect("%${LocalDate.now().format(dateFormatter)}")


            // With no matching entries, nothing is posted.
            if (statistics.isNotEmpty()) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val intentHistory = Intent(context, HistoryActivity::class.java)
                // CLEAR_TOP closes any activities above an existing HistoryActivity instead of
                // stacking another copy.
                intentHistory.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // With request code 0 and FLAG_UPDATE_CURRENT, every post reuses the same
                // PendingIntent, refreshed with this intent.
                val historyPending = PendingIntent.getActivity(
                    context, 0, intentHistory, PendingIntent.FLAG_UPDATE_CURRENT
                )

                val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.notification_history))
                    .setContentText(context.getString(R.string.notification_history_detail))
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(context.getString(R.string.notification_history_detail_full))
                    )
                    .setAutoCancel(true)
                    .setContentIntent(historyPending)


                // Posting with an id that is already shown replaces that notification instead of
                // adding a new one.
                notificationManager.notify(notificationId, builder.build())
                notificationId++
            }
        }
    }
}
