/*
 * Handles the result of a playlist-creation request. When the request succeeds, it sends a second
 * request that adds the given track URIs to the new playlist, using the same token and the
 * returned playlist id. A failure of either request is shown as a short toast.
 */
package de.belbenix.concert.setlists.network.callback

import android.content.Context
import android.widget.Toast

import de.belbenix.concert.setlists.model.spotify.Playlist
import de.belbenix.concert.setlists.model.spotify.Snapshot
import de.belbenix.concert.setlists.model.spotify.TrackUris
import de.belbenix.concert.setlists.network.SpotifyApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The token and uris are kept only to pass to the follow-up addTracks call once the playlist id is
 * known.
 */
class CreatePlaylistCallback(var context: Context, private val token: String, private val uris: List<String>) : Callback<Playlist> {
    override fun onResponse(call: Call<Playlist>, response: Response<Playlist>) {
        // If the body is null, no tracks are added and no message is shown.
        response.body()?.let {
            SpotifyApi.spotifyApiServices.addTracks(token, it.id, TrackUris(uris)).enqueue(object : Callback<Snapshot> {

                override fun onFailure(call: Call<Snapshot>, t: Throwable) {
                    showError(t.localizedMessage)
                }

                override fun onResponse(call: Call<Snapshot>, response: Response<Snapshot>) {

                }

            })
        }
    }

    override fun onFailure(call: Call<Playlist>, t: Throwable) {
        showError(t.localizedMessage)
    }

    /**
     * Both the create and the add-tracks failure paths report through this toast.
     */
    private fun showError(text : String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

}
