package de.belbenix.concert.setlists

import android.os.Looper
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.room.RoomDatabase
import com.squareup.picasso.PicassoProvider
import de.belbenix.concert.setlists.database.ConcertDatabase
import de.belbenix.concert.setlists.database.FavoriteDatabase
import de.belbenix.concert.setlists.database.StatisticDatabase
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubWebServer
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The stand-in web server, started once, with the app's API base URLs pointed at it. */
object Web {
    val server: StubWebServer by lazy { StubWebServer().useForApis() }
}

/**
 * Base of the Robolectric tests: the stand-in server, the manifest's content providers created as
 * on a phone, and the app's database singletons dropped after each test (Robolectric gives every
 * test a new data folder).
 */
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val server get() = Web.server

    @Before
    fun startHost() {
        Web.server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun dropDatabases() {
        for (type in listOf(ConcertDatabase::class.java, FavoriteDatabase::class.java, StatisticDatabase::class.java)) {
            val field = type.getDeclaredField("INSTANCE").apply { isAccessible = true }
            (field.get(null) as RoomDatabase?)?.close()
            field.set(null, null)
        }
    }

    fun prefs() = PreferenceManager.getDefaultSharedPreferences(app)

    /** Runs the main looper, frames included, and waits for background threads until the condition holds. */
    fun idleUntil(seconds: Long = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The message of the dialog shown last. */
    fun latestDialogText(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Room refuses the main thread, where Robolectric runs the test. */
    fun <T> background(block: () -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable(block)).get(30, TimeUnit.SECONDS)
}
