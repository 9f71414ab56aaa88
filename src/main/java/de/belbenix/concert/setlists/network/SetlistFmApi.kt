/*
 * Holds the Retrofit setup that the Deezer, Spotify and setlist.fm clients share, and the
 * setlist.fm client built on it. retrofit() combines a base URL, an OkHttpClient and a Gson into a
 * JSON Retrofit whose callbacks run on the main looper. setlistFmService passes it a client
 * derived from httpClient that adds setlist.fm's key and Accept headers, and a Gson that reads
 * LocalDate fields as dd-MM-yyyy. Suspend methods return parsed bodies directly. The Call methods
 * leave the choice of enqueue or execute to the caller.
 */
package de.belbenix.concert.setlists.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import de.belbenix.concert.setlists.model.Artists
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.model.Setlists
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Sent as the x-api-key header on every setlist.fm request by the interceptor in setlistFmService.
 */
private const val SETLISTFM_API_KEY = "YOUR_SETLISTFM_API_KEY"

/**
 * One HTTP client for all APIs; each API adds its headers through newBuilder().
 */
internal val httpClient by lazy { OkHttpClient() }

/**
 * The Retrofit of each API: JSON through Gson, enqueue callbacks on the main thread as on a phone.
 */
internal fun retrofit(baseUrl: String, client: OkHttpClient = httpClient, gson: Gson = Gson()): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(client)
    .addConverterFactory(GsonConverterFactory.create(gson))
    .callbackExecutor(Handler(Looper.getMainLooper())::post)
    .build()

/**
 * setlist.fm REST API 1.0 (JSON).
 */
interface SetlistFmService {
    // As a suspend method, this returns the parsed Artists body directly. It throws on a non-2xx
    // response or a network failure instead of returning null.
    @GET("search/artists")
    suspend fun searchArtists(@Query("artistName") artistName: String): Artists

    // Returns a Call, so the caller chooses enqueue, whose callback runs on the main looper, or a
    // blocking execute. The page goes out as p, for example p=2.
    @GET("artist/{mbid}/setlists")
    fun searchSetlists(@Path("mbid") mbid: String, @Query("p") page: Int): Call<Setlists>

    @GET("user/{userId}/attended")
    fun getAttended(@Path("userId") user: String, @Query("p") page: Int): Call<Setlists>

    @GET("setlist/{setlistId}")
    suspend fun getSetlist(@Path("setlistId") setlistId: String): Setlist
}

/**
 * setlist.fm sends eventDate as dd-MM-yyyy.
 */
private class EventDateAdapter : TypeAdapter<LocalDate>() {
    /**
     * DateTimeFormatter is immutable and thread-safe, so one instance serves every read and write.
     */
    private val format = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    override fun write(out: JsonWriter, value: LocalDate?) {
        // A null date is written as JSON null, because value?.format yields null and
        // JsonWriter.value(String?) writes null for it.
        out.value(value?.format(format))
    }

    /**
     * Only dd-MM-yyyy is accepted: 14-03-2019 becomes March 14, 2019. A date such as 2019-03-14
     * throws a parse exception, and a JSON null throws because nextString expects a string.
     */
    override fun read(reader: JsonReader): LocalDate = LocalDate.parse(reader.nextString(), format)
}

object SetlistFmApi {
    /**
     * The base URL comes from the system property setlistfm.url, by default setlist.fm itself.
     */
    val setlistFmService: SetlistFmService by lazy {
        // newBuilder() keeps httpClient's connection pool and dispatcher and adds this
        // interceptor. header() replaces any existing x-api-key or Accept value instead of adding
        // a second one.
        retrofit(System.getProperty("setlistfm.url", "https://api.setlist.fm/rest/1.0/"),
            httpClient.newBuilder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("x-api-key", SETLISTFM_API_KEY)
                    .header("Accept", "application/json")
                    .build())
            }.build(),
            GsonBuilder().registerTypeAdapter(LocalDate::class.java, EventDateAdapter()).create())
            .create(SetlistFmService::class.java)
    }
}
