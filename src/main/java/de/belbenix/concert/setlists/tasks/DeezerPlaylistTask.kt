/*
 * Looks up each named song from the first parameter list on Deezer, creates a Deezer playlist with
 * the given access token and name, and adds the matched tracks to it. Matched songs get their uri
 * set to the Deezer track id, and unmatched songs are still kept in the result. Any exception
 * becomes a result with an empty song list that carries the exception message. On the UI thread,
 * the result is posted to the handler in a Bundle under "key_songs".
 */
package de.belbenix.concert.setlists.tasks

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import de.belbenix.concert.setlists.model.spotify.SpotifySong
import de.belbenix.concert.setlists.model.spotify.SpotifySongs
import de.belbenix.concert.setlists.network.DeezerApi
import kotlinx.coroutines.runBlocking

class DeezerPlaylistTask(private val accessToken: String,
                         private val handler: Handler,
                         private val playlistName: String): AsyncTask<MutableList<SpotifySong>, Void, SpotifySongs?>() {

    override fun doInBackground(vararg params: MutableList<SpotifySong>): SpotifySongs? {
        Thread.currentThread().name = "javaClass" + "Thread"
        return try {
            val ids = mutableListOf<String>()
            val songs = mutableListOf<SpotifySong>()
            runBlocking {
                params[0].forEach { spotifySong ->
                    if (spotifySong.name.isNotBlank()) {
                        val search = "track:\"${spotifySong.name}\" artist:\"${spotifySong.artist}\""
                        val result = DeezerApi.getDeezerApiServices().searchSong(search)
                        if (result.data.isNotEmpty()) {
                            // Only the first search hit is used, and its id goes both into the
                            // track list and into the song's uri.
                            val deezerSong = result.data[0]
                            ids.add(deezerSong.id.toString())
                            spotifySong.uri = deezerSong.id.toString()
                        }
                        songs.add(spotifySong)
                    }
                }

                val listSong = SpotifySongs("playlistId", playlistName, "deezer", null, null, songs)
                val playlist = DeezerApi.getDeezerApiServices().createPlaylist(accessToken, playlistName)
                // joinToString uses its default separator, so the ids 11 and 22 are sent as "11,
                // 22".
                DeezerApi.getDeezerApiServices().addTracks(playlist.id, accessToken, ids.joinToString())
                listSong
            }
        } catch (e: Exception) {
            SpotifySongs(null, playlistName, "deezer", null, e.message.toString(), mutableListOf())
        }
    }

    override fun onPostExecute(result: SpotifySongs?) {
        super.onPostExecute(result)
        val msg: Message = Message()
        val b = Bundle()
        b.putParcelable("key_songs", result)
        msg.data = b
        handler.sendMessage(msg)
    }
}
