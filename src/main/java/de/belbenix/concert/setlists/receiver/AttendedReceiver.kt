/*
 * Refreshes attended concerts each time the broadcast arrives. It starts LoadAttendedConcerts,
 * then stores today's date under the lastUpdate preference. Problems are reported to Crashlytics
 * and logcat.
 */
package de.belbenix.concert.setlists.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.preference.PreferenceManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.tasks.LoadAttendedConcerts

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AttendedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Log.i(javaClass.simpleName, "Updating attended Concerts")
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val dateKey = context.getString(R.string.lastUpdate)
        // The pattern gives a four-digit year, two-digit month and two-digit day joined by
        // hyphens.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            LoadAttendedConcerts(context).execute()
            // This line runs only when starting the load did not throw, so lastUpdate is left as
            // it was after an error.
            prefs.edit().putString(dateKey,format.format(Date())).apply()
        }catch (e:Exception){
            // The stored username is written to the Crashlytics log before the exception, so the
            // crash report shows which account failed. Null is logged if no username is stored.
            FirebaseCrashlytics.getInstance().log("Saving attended concerts user: ${prefs.getString(context.getString(R.string.username), null)}")
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e(javaClass.simpleName, "Fehler bei Update der Attended", e)

        }
    }
}
