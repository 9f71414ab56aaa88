/*
 * Wraps two Spotify flows on Retrofit. loadArtistImage fetches an access token asynchronously,
 * then passes it as a Bearer header to an artist search whose callback fills the image view. Any
 * failure on the token step shows the launcher icon instead. createPlaylist reads the user profile
 * synchronously, enqueues the playlist creation, and returns before that creation finishes.
 */
package de.belbenix.concert.setlists.utils

import android.content.Context
import android.widget.ImageView
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.model.spotify.AccessToken
import de.belbenix.concert.setlists.model.spotify.PlaylistInput
import de.belbenix.concert.setlists.model.spotify.SpotifySong
import de.belbenix.concert.setlists.model.spotify.SpotifySongs
import de.belbenix.concert.setlists.network.SpotifyApi
import de.belbenix.concert.setlists.network.callback.CreatePlaylistCallback
import de.belbenix.concert.setlists.network.callback.SearchArtistCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class SpotifyUtils {

    companion object {

        fun loadArtistImage(context: Context, artistName: String, imageView: ImageView) {
            SpotifyApi.spotifyAccountServices.getToken().enqueue(object : Callback<AccessToken> {
                override fun onResponse(call: Call<AccessToken>, response: Response<AccessToken>) {
                    // A successful response without a body is handled like an error.
                    if (response.isSuccessful && response.body() != null) {
                        val token = response.body()!!
                        SpotifyApi.spotifyApiServices.search("Bearer ${token.access_token}", artistName).enqueue(SearchArtistCallback(context, imageView))
                    } else {
                        imageView.setImageResource(R.mipmap.ic_launcher)
                    }
                }

                override fun onFailure(call: Call<AccessToken>, t: Throwable) {
                    imageView.setImageResource(R.mipmap.ic_launcher)
                }
            })
        }

        @Throws(IOException::class)
        fun createPlaylist(context: Context, token: String, playlistName: String, isPublic: Boolean, songsList: MutableList<SpotifySong>, uris: List<String>): SpotifySongs {
            // execute blocks the calling thread, so this has to run off the Android main thread.
            // Network failures surface as the declared IOException.
            val response = SpotifyApi.spotifyApiServices.getProfile(token).execute()
            val user = response.body()
            return if (response.isSuccessful && user != null) {
                // Built from the profile id and the given songs. The playlist id is the literal
                // "playlistId", not one returned by Spotify.
                val spotifySongs = SpotifySongs("playlistId", playlistName, "spotify", user.id, null, songsList)
                // Runs asynchronously; its outcome has no effect on the value this method returns.
                SpotifyApi.spotifyApiServices.createPlaylist(token, user.id, PlaylistInput(playlistName, "Created by concert setlists (http://app.example/setlists), based on setlist by setlist.fm", isPublic)).enqueue(CreatePlaylistCallback(context, token, uris))
                spotifySongs
            } else {
                // A failed or empty profile response gives an object with null ids, an error text
                // and no songs instead of throwing.
                SpotifySongs(null, playlistName, "spotify", null, "Error Spotify-Connection", mutableListOf())
            }
        }

    }

}
