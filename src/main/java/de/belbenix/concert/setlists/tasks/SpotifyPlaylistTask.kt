/*
 * Creates a Spotify playlist from a list of songs on a background thread and reports the outcome
 * through a Handler. doInBackground searches Spotify for each song and collects the URIs it finds.
 * It hands the songs and URIs to SpotifyUtils.createPlaylist. onPostExecute then posts the
 * resulting SpotifySongs to the main thread.
 */
package de.belbenix.concert.setlists.tasks

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.belbenix.concert.setlists.model.spotify.SearchSongs
import de.belbenix.concert.setlists.model.spotify.SpotifySong
import de.belbenix.concert.setlists.model.spotify.SpotifySongs
import de.belbenix.concert.setlists.network.SpotifyApi
import de.belbenix.concert.setlists.utils.SpotifyUtils
import kotlinx.coroutines.runBlocking

class SpotifyPlaylistTask(private val context: Context, private val handler: Handler, private val playlistName: String, private val `public`: Boolean, private val accessToken: String) : AsyncTask<List<SpotifySong>, Void?, SpotifySongs?>() {
    override fun doInBackground(vararg params: List<SpotifySong>): SpotifySongs {
        Thread.currentThread().name = "javaClass" + "Thread"

        // The same prefixed token is used for every search and for creating the playlist.
        val token = "Bearer $accessToken"
        val uris: ArrayList<String> = ArrayList()
        val songsList: ArrayList<SpotifySong> = ArrayList()

        return try {
            runBlocking {
                // Only the first list passed to execute is read.
                for (song in params[0]) {
                    if (song.name.isBlank()) continue
                    // A song "Intro" by "Band" is searched as "Intro artist:Band".
                    val response = SpotifyApi.spotifyApiServices.searchSong(token, "${song.name} artist:${song.artist}").execute()
                    val searchSongs: SearchSongs? = response.body()
                    // Songs whose request fails or returns no body are left out of songsList. A
                    // found song without a URI stays in songsList but adds nothing to uris.
                    if (response.isSuccessful && searchSongs != null) {
                        song.uri = searchSongs.getSongUri()
                        if (!song.uri.isNullOrBlank()) uris.add(song.uri!!)
                        songsList.add(song)
                    }
                }
                SpotifyUtils.createPlaylist(context, token, playlistName, `public`, songsList, uris)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Error creating Spotify Playlist: $playlistName")
            FirebaseCrashlytics.getInstance().recordException(e)
            // Any exception still yields a result for the handler. It carries the exception's
            // message text, which is the string "null" when the exception has none.
            SpotifySongs(
                    null,
                    playlistName,
                    "spotify",
                    null,
                    e.message.toString(),
                    ArrayList()
            )
        }

    }

    override fun onPostExecute(result: SpotifySongs?) {
        super.onPostExecute(result)
        val message = Message()
        // The key must match the one ConcertActivity's handler reads.
        val bundle = Bundle().apply { putParcelable("key_songs", result) }
        message.data = bundle
        handler.sendMessage(message)
    }

}
