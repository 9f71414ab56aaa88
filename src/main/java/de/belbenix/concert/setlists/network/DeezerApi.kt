/*
 * Declares Deezer's REST and OAuth endpoints as Retrofit suspend interfaces and builds each one
 * lazily with the shared retrofit() helper. createPlaylist and addTracks take an access token as a
 * query parameter, such as the one getToken returns; searchSong sends no token. Each service is
 * built once, on first use.
 */
package de.belbenix.concert.setlists.network

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

data class DeezerTrack(val id: Long)

data class DeezerSearch(val data: List<DeezerTrack>)

data class DeezerPlaylist(val id: Long)

data class DeezerToken(val access_token: String)

/**
 * Deezer API.
 */
interface DeezerApiService {
    @GET("search/track")
    suspend fun searchSong(@Query("q") query: String): DeezerSearch

    @POST("user/me/playlists")
    suspend fun createPlaylist(@Query("access_token") accessToken: String, @Query("title") title: String): DeezerPlaylist

    /** songs: the track ids, comma separated. */
    @POST("playlist/{playlistId}/tracks")
    suspend fun addTracks(@Path("playlistId") playlistId: Long, @Query("access_token") accessToken: String, @Query("songs") songs: String): Boolean
}

/**
 * Deezer's OAuth: the authorisation code exchanged for an access token.
 */
interface DeezerConnectService {
    /**
     * The fixed output=json query is sent on every call together with app_id, secret and code. The
     * response body is parsed into DeezerToken by Gson.
     */
    @GET("oauth/access_token.php?output=json")
    suspend fun getToken(@Query("app_id") appId: String, @Query("secret") secret: String, @Query("code") code: String): DeezerToken
}

/**
 * Base URLs from the system properties deezer.api.url and deezer.connect.url, by default Deezer's
 * own.
 */
object DeezerApi {
    /**
     * This is a getter, not a stored value, so the system property is read again on each access.
     * connectServices reads it only once, when it is first built.
     */
    val connectUrl: String
        get() = System.getProperty("deezer.connect.url", "https://connect.deezer.com/")

    /**
     * Built on first access, so setting deezer.api.url after that has no effect on this client.
     */
    private val apiServices: DeezerApiService by lazy {
        retrofit(System.getProperty("deezer.api.url", "https://api.deezer.com/")).create(DeezerApiService::class.java)
    }

    private val connectServices: DeezerConnectService by lazy {
        retrofit(connectUrl).create(DeezerConnectService::class.java)
    }

    fun getDeezerApiServices() = apiServices

    fun getDeezerConnectServices() = connectServices
}
