/*
 * Shows a concert's details and songs, and keeps its saved state in the local database. Spotify
 * login runs through the SDK and returns a token in onActivityResult, which starts
 * SpotifyPlaylistTask. Deezer login runs in the browser and returns a code through onNewIntent;
 * the code is exchanged for a token, which starts DeezerPlaylistTask. Both tasks report to
 * playlistHandler, which shows a dialog. playlistName() and songs() are derived from the setlist
 * held in ConcertViewModel. Database work runs in doAsync and posts UI changes with runOnUiThread.
 */
package de.belbenix.concert.setlists.ui.concert

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.ConcertDatabase
import de.belbenix.concert.setlists.model.Concert
import de.belbenix.concert.setlists.model.Sets
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.model.spotify.SpotifySong
import de.belbenix.concert.setlists.model.spotify.SpotifySongs
import de.belbenix.concert.setlists.network.DeezerApi
import de.belbenix.concert.setlists.tasks.DeezerPlaylistTask
import de.belbenix.concert.setlists.tasks.SpotifyPlaylistTask
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.doAsync

/**
 * Both the Spotify and the Deezer login send the user back to this redirect.
 */
private val REDIRECT_URI = "concert-setlists://callback"
private val REQUEST_CODE = 1337
private const val CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID"

private val DEEZER_APP_ID = "YOUR_DEEZER_APP_ID"
private val DEEZER_APP_SECRET = "YOUR_DEEZER_APP_SECRET"

/**
 * One concert: its setlist, saving it, and playlists of its songs on Spotify and Deezer.
 */
class ConcertActivity : AppCompatActivity() {

    private lateinit var viewModel: ConcertViewModel
    /**
     * showSaved uses this field, so it must be assigned before any favorite update arrives.
     */
    private lateinit var optionsMenu: Menu

    /**
     * The playlist tasks hand their result over under "key_songs".
     */
    private val playlistHandler = Handler(Looper.getMainLooper()) { message ->
        showPlaylistResult(message.data.getParcelable("key_songs"))
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_concert)

        // The setlist extra is required; starting the activity without it throws here.
        val setlist = intent.getParcelableExtra<Setlist>(getString(R.string.key_setlist))!!
        // The factory passes the setlist into the ViewModel. After a rotation, ViewModelProvider
        // returns the existing instance, so the first setlist is kept.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ConcertViewModel(setlist) as T
        }).get(ConcertViewModel::class.java)

        val concert = viewModel.setlist
        title = concert.artist.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.concert_artist).text = concert.artist.name
        findViewById<TextView>(R.id.concert_venue).text = getString(R.string.city, concert.venue.name, concert.venue.getCityTitle())
        findViewById<TextView>(R.id.concert_date).text = concert.getEventDateAsString()
        // A setlist without sets shows an empty list.
        findViewById<RecyclerView>(R.id.songs).adapter = ListItemSongAdapter(concert.sets ?: Sets(emptyList()))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_concert, menu)
        optionsMenu = menu
        // The saved state is read off the main thread, and the icon is updated back on it.
        doAsync {
            val saved = ConcertDatabase.getInstance(applicationContext).concertDAO.getByUrl(viewModel.setlist.url)
            runOnUiThread { showSaved(saved != null) }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_favorite -> {
                toggleSaved()
                true
            }
            R.id.action_spotify -> {
                // The SDK answers in onActivityResult under REQUEST_CODE. The scope covers public
                // playlists, which matches the true passed to the task there.
                val request = AuthorizationRequest.Builder(CLIENT_ID, AuthorizationResponse.Type.TOKEN, REDIRECT_URI)
                    .setScopes(arrayOf("playlist-modify-public"))
                    .build()
                AuthorizationClient.openLoginActivity(this, REQUEST_CODE, request)
                true
            }
            R.id.action_deezer -> {
                // Deezer's OAuth page redirects to REDIRECT_URI with a code: see onNewIntent.
                val login = Uri.parse(DeezerApi.connectUrl + "oauth/auth.php").buildUpon()
                    .appendQueryParameter("app_id", DEEZER_APP_ID)
                    .appendQueryParameter("redirect_uri", REDIRECT_URI)
                    .appendQueryParameter("perms", "basic_access,manage_library")
                    .build()
                startActivity(Intent(Intent.ACTION_VIEW, login))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The Spotify login's answer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_CODE) return
        val response = AuthorizationClient.getResponse(resultCode, data)
        // Only a token or an error is acted on; any other response type, such as an empty one,
        // does nothing.
        when (response.type) {
            AuthorizationResponse.Type.TOKEN ->
                SpotifyPlaylistTask(this, playlistHandler, playlistName(), true, response.accessToken).execute(songs())
            AuthorizationResponse.Type.ERROR ->
                Toast.makeText(this, response.error, Toast.LENGTH_LONG).show()
            else -> {}
        }
    }

    /**
     * The Deezer login's redirect: the code is exchanged for the access token.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without a code parameter is ignored.
        val code = intent.data?.getQueryParameter("code") ?: return
        doAsync {
            try {
                // The token request blocks this background thread. The task is then started on the
                // main thread, where AsyncTask.execute has to be called.
                val token = runBlocking { DeezerApi.getDeezerConnectServices().getToken(DEEZER_APP_ID, DEEZER_APP_SECRET, code) }
                runOnUiThread { DeezerPlaylistTask(token.access_token, playlistHandler, playlistName()).execute(songs()) }
            } catch (e: Exception) {
                runOnUiThread { Toast.makeText(this@ConcertActivity, e.message, Toast.LENGTH_LONG).show() }
            }
        }
    }

    private fun toggleSaved() {
        val setlist = viewModel.setlist
        // The setlist is captured before work moves to the background thread.
        doAsync {
            val concertDAO = ConcertDatabase.getInstance(applicationContext).concertDAO
            val saved = concertDAO.getByUrl(setlist.url)
            if (saved != null) {
                concertDAO.delete(saved)
            } else {
                // The new entry is built from the playlist name, the setlist's url and id, and the
                // current time in milliseconds.
                concertDAO.insert(Concert("setlist", playlistName(), setlist.url, setlist.id, System.currentTimeMillis()))
            }
            // saved holds the state before the toggle, so saved == null is the new state: an entry
            // that existed was just deleted and gets the border icon.
            runOnUiThread { showSaved(saved == null) }
        }
    }

    private fun showSaved(saved: Boolean) {
        optionsMenu.findItem(R.id.action_favorite)
            .setIcon(if (saved) R.drawable.ic_favorite_24dp else R.drawable.ic_favorite_border_24dp)
    }

    /**
     * Also used when storing a concert; it fills R.string.concert_title with artist, venue and
     * event date.
     */
    private fun playlistName(): String {
        val setlist = viewModel.setlist
        return getString(R.string.concert_title, setlist.artist.name, setlist.venue.name, setlist.getEventDateAsString())
    }

    private fun songs(): MutableList<SpotifySong> {
        val setlist = viewModel.setlist
        // Every set's songs are flattened in order, tape songs included, and each gets the
        // setlist's artist and no URI; sets of 3 and 2 songs give 5 entries.
        return setlist.sets?.set.orEmpty().flatMap { it.song }
            .map { SpotifySong(setlist.artist.name, it.name, null) }
            .toMutableList()
    }

    private fun showPlaylistResult(result: SpotifySongs?) {
        // A null result or any error message selects the error text. Otherwise the dialog gets the
        // count of songs with a URI and songs().size, so with 12 setlist songs and 10 found it
        // gets 10 and 12.
        val message = if (result == null || result.errorMsg != null) {
            getString(R.string.playlist_error, result?.errorMsg)
        } else {
            getString(R.string.playlist_created, result.playlistName, result.songs.count { !it.uri.isNullOrBlank() }, songs().size)
        }
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
