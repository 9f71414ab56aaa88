/*
 * Declares Spotify's accounts and Web API endpoints as Retrofit Call interfaces and builds one
 * lazy client for each. The accounts client sends the app's id and secret as HTTP Basic auth on
 * every request, so getToken takes no credentials argument. The Web API methods instead take their
 * Authorization header value on each call. Both clients come from the shared retrofit() helper, so
 * they parse with Gson and deliver enqueue callbacks on the main looper.
 */
package de.belbenix.concert.setlists.network

import android.util.Base64
import de.belbenix.concert.setlists.model.spotify.AccessToken
import de.belbenix.concert.setlists.model.spotify.Playlist
import de.belbenix.concert.setlists.model.spotify.PlaylistInput
import de.belbenix.concert.setlists.model.spotify.SearchArtists
import de.belbenix.concert.setlists.model.spotify.SearchSongs
import de.belbenix.concert.setlists.model.spotify.Snapshot
import de.belbenix.concert.setlists.model.spotify.TrackUris
import de.belbenix.concert.setlists.model.spotify.User
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Joined as id:secret and Base64-encoded into the Basic Authorization header in
 * spotifyAccountServices.
 */
private const val SPOTIFY_CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID"
private const val SPOTIFY_CLIENT_SECRET = "YOUR_SPOTIFY_CLIENT_SECRET"

/**
 * Spotify accounts service: the app's own (client-credentials) token.
 */
interface SpotifyAccountService {
    @FormUrlEncoded
    @POST("api/token")
    fun getToken(@Field("grant_type") grantType: String = "client_credentials"): Call<AccessToken>
}

/**
 * Spotify Web API; token is "Bearer <access token>".
 */
interface SpotifyApiService {
    /**
     * limit=1 keeps only the first match, so at most one artist comes back. Retrofit URL-encodes
     * q, so names with spaces or symbols are sent intact.
     */
    @GET("v1/search?type=artist&limit=1")
    fun search(@Header("Authorization") token: String, @Query("q") artistName: String): Call<SearchArtists>

    /**
     * Works like search but for tracks, so at most one track comes back per query.
     */
    @GET("v1/search?type=track&limit=1")
    fun searchSong(@Header("Authorization") token: String, @Query("q") query: String): Call<SearchSongs>

    @GET("v1/me")
    fun getProfile(@Header("Authorization") token: String): Call<User>

    /**
     * The PlaylistInput body is serialised to JSON by the Gson converter; userId fills the path
     * segment.
     */
    @POST("v1/users/{userId}/playlists")
    fun createPlaylist(@Header("Authorization") token: String, @Path("userId") userId: String, @Body playlist: PlaylistInput): Call<Playlist>

    @POST("v1/playlists/{playlistId}/tracks")
    fun addTracks(@Header("Authorization") token: String, @Path("playlistId") playlistId: String, @Body uris: TrackUris): Call<Snapshot>
}

/**
 * Base URLs from the system properties spotify.accounts.url and spotify.api.url, by default
 * Spotify's own.
 */
object SpotifyApi {
    val spotifyAccountServices: SpotifyAccountService by lazy {
        // NO_WRAP keeps the encoded credentials on one line. The DEFAULT flag appends a line
        // break, which would end up inside the header value.
        val credentials = Base64.encodeToString("$SPOTIFY_CLIENT_ID:$SPOTIFY_CLIENT_SECRET".toByteArray(), Base64.NO_WRAP)
        retrofit(System.getProperty("spotify.accounts.url", "https://accounts.spotify.com/"),
            httpClient.newBuilder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Basic $credentials").build())
            }.build())
            .create(SpotifyAccountService::class.java)
    }

    /**
     * No interceptor here, because Web API authorisation is passed per call through each method's
     * token parameter.
     */
    val spotifyApiServices: SpotifyApiService by lazy {
        retrofit(System.getProperty("spotify.api.url", "https://api.spotify.com/"))
            .create(SpotifyApiService::class.java)
    }
}
