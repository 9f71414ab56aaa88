/*
 * Exercises the background work under Robolectric: AttendedReceiver filling the statistics cache
 * from a user's attended concerts, LoadAttendedConcerts ending for an unknown user,
 * HistoryReceiver's "On this day" notification, and AutoStartUp arming alarms at boot. State is
 * read back through Robolectric shadows, with scheduled alarms from the AlarmManager shadow and
 * posted notifications from the NotificationManager shadow. Preferences are written with commit(),
 * which writes synchronously, so a receiver called on the next line already sees them.
 */
package de.belbenix.concert.setlists

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import de.belbenix.concert.setlists.database.StatisticDatabase
import de.belbenix.concert.setlists.model.Statistic
import de.belbenix.concert.setlists.receiver.AttendedReceiver
import de.belbenix.concert.setlists.receiver.AutoStartUp
import de.belbenix.concert.setlists.receiver.HistoryReceiver
import de.belbenix.concert.setlists.tasks.LoadAttendedConcerts
import de.belbenix.concert.setlists.utils.ServiceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BackgroundTest : AppTest() {
    private val statistics get() = StatisticDatabase.getInstance(app).statisticDao
    /**
     * Getters, so each read returns the alarms and notifications as they are at that moment rather
     * than a list captured when the test class was constructed.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun attendedReceiverFillsTheCacheFromTheUsersAttendedConcerts() {
        prefs().edit().putString(app.getString(R.string.username), "concertgoer").commit()
        AttendedReceiver().onReceive(app, Intent())
        // The % pattern matches every stored date, so getByDateDirect returns all cached rows
        // here.
        idleUntil { background { statistics.getByDateDirect("%") }.size == 3 }
        val cached = background { statistics.getByDateDirect("%") }
        // Sorted so that the assertion ignores the order in which rows come back.
        assertEquals(listOf("1a2b3c01", "1a2b3c02", "2b3c4d01"), cached.map { it.setlistId }.sorted())
        // cityTitle joins city and country with a comma and a space.
        assertEquals("Hamburg, Germany", cached.first { it.setlistId == "1a2b3c01" }.cityTitle)
        // The receiver also stores today's date under lastUpdate, in LocalDate's yyyy-MM-dd form.
        assertEquals(LocalDate.now().toString(), prefs().getString(app.getString(R.string.lastUpdate), null))
    }

    @Test
    fun loadingTheAttendedConcertsEndsForAnUnknownUser() {
        prefs().edit().putString(app.getString(R.string.username), "nobody").commit()
        val before = server.requests.size
        // get blocks for up to 20 seconds for the task's result. An unknown user ends with an
        // empty list rather than an exception.
        assertTrue(LoadAttendedConcerts(app).execute().get(20, TimeUnit.SECONDS).isEmpty())
        // the failed first page is asked for three times, then the loop gives up
        assertEquals(3, server.requests.drop(before).count { "/user/nobody/attended" in it })
    }

    @Test
    fun historyReceiverNotifiesOnlyWhenTheCacheHasTodaysConcerts() {
        ServiceUtils.createNotificationChannel(app)
        // With an empty cache nothing is posted. The half-second sleep gives any background work
        // time to post before the count is checked.
        HistoryReceiver().onReceive(app, Intent())
        Thread.sleep(500)
        assertEquals(0, notifications.size)

        // The row has today's month and day but the year 2015, so it counts as a concert on this
        // day, and the next run must notify once.
        background { statistics.insert(Statistic("s", "a", "Artist", "v", "Venue", "City", LocalDate.now().withYear(2015))) }
        HistoryReceiver().onReceive(app, Intent())
        idleUntil { notifications.size == 1 }
        // android.title is the extras key Notification uses for the title,
        // Notification.EXTRA_TITLE.
        assertEquals("On this day", notifications[0].extras.getString("android.title"))
    }

    @Test
    fun bootArmsBothAlarmsAndStopsTheHistoryAlarmWhenNotificationsAreOff() {
        // a zone where it is afternoon now: the alarms still go off at 10 and 11 in the morning
        val zone = TimeZone.getDefault()
        // The offset is 15 minus the current UTC hour, wrapped into -9..14 by subtracting 24 when
        // it is above 14, so local time is 15:xx. For example, at 20 UTC the offset is -5, and at
        // 0 UTC it is 15, which wraps to -9.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((15 - OffsetDateTime.now(ZoneOffset.UTC).hour).let { if (it > 14) it - 24 else it })))
        try {
            AutoStartUp().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
            // Each trigger time is turned into an hour of day in the temporary default zone, which
            // is why the assertion must stay inside the try.
            assertEquals(listOf(10, 11), alarms.map { Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.get(Calendar.HOUR_OF_DAY) }.sorted())
        } finally {
            // Restores the zone even when the assertion fails, so later tests run in the original
            // default zone.
            TimeZone.setDefault(zone)
        }

        // With notifications off, a second boot leaves only AttendedReceiver's alarm. The list
        // equality also shows that the history alarm was removed, and that re-arming the attended
        // alarm did not add a second one.
        prefs().edit().putBoolean(app.getString(R.string.notifications), false).commit()
        AutoStartUp().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // savedIntent is the Intent behind each alarm's PendingIntent, and its component names the
        // receiver the alarm will start.
        assertEquals(listOf(AttendedReceiver::class.java.name), alarms.map { shadowOf(it.operation).savedIntent.component!!.className })
    }
}
