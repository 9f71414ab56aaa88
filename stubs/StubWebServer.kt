// Stand-in for the web APIs the app calls (setlist.fm REST 1.0, Spotify accounts and Web API,
// Deezer API and its OAuth), which can't be reached from here: one small HTTP server on localhost
// that answers only those calls, from the data file stub-web.json. It searches, pages, looks up by
// id and stores the playlists created; unknown ids, users and pages past the last one get 404;
// calls without the key or token are refused. Sign-in is a plain stand-in that hands out a token.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

class StubWebServer {
    /** A playlist created through the stand-in: its name and the tracks added to it. */
    class StoredPlaylist(val name: String, val tracks: MutableList<String> = Collections.synchronizedList(mutableListOf()))

    /** Every request's path and query, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    val spotifyPlaylists: MutableMap<String, StoredPlaylist> = Collections.synchronizedMap(linkedMapOf())
    val deezerPlaylists: MutableMap<Long, StoredPlaylist> = Collections.synchronizedMap(linkedMapOf())

    private val data = JsonParser.parseString(javaClass.getResource("/stub-web.json")!!.readText()).asJsonObject
    private val artists = data["artists"].asJsonArray.map { it.asJsonObject }
    private val setlists = data["setlists"].asJsonArray.map { setlist(it.asJsonObject) }
    private val tracks = data["tracks"].asJsonArray.map { it.asJsonObject }
    private val codes = Collections.synchronizedSet(mutableSetOf<String>())
    private val tokens = Collections.synchronizedSet(mutableSetOf<String>())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, error(500, e.toString()))
            }
        }
        server.start()
    }

    /** Points the app's API objects (their base-URL system properties) at this server. */
    fun useForApis(): StubWebServer {
        System.setProperty("setlistfm.url", baseUrl + "setlistfm/")
        System.setProperty("spotify.accounts.url", baseUrl + "spotify-accounts/")
        System.setProperty("spotify.api.url", baseUrl + "spotify/")
        System.setProperty("deezer.api.url", baseUrl + "deezer/")
        System.setProperty("deezer.connect.url", baseUrl + "deezer-connect/")
        return this
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        val service = path.substringAfter('/').substringBefore('/')
        val parts = path.substringAfter("/$service/").split('/')
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        when (service) {
            "setlistfm" -> if (exchange.requestHeaders.getFirst("x-api-key").isNullOrBlank()) {
                // Any non-blank x-api-key passes here, unlike setlist.fm, which checks the key
                // itself.
                send(exchange, 403, error(403, "no api key"))
            } else {
                setlistFm(exchange, parts, query)
            }
            "spotify-accounts" -> if (auth.startsWith("Basic ") && params(exchange.requestBody.reader().readText())["grant_type"] == "client_credentials") {
                send(exchange, 200, JsonObject().apply {
                    addProperty("access_token", token("app"))
                    addProperty("token_type", "Bearer")
                    addProperty("expires_in", 3600)
                })
            } else {
                send(exchange, 401, error(401, "invalid_client"))
            }
            "spotify" -> if (auth.removePrefix("Bearer ").isBlank() || !auth.startsWith("Bearer ")) {
                send(exchange, 401, error(401, "No token provided"))
            } else {
                spotify(exchange, parts, query)
            }
            "deezer-connect" -> deezerConnect(exchange, parts, query)
            "deezer" -> deezer(exchange, parts, query)
            "img" -> {
                // Every path under img gets the same PNG.
                val png = javaClass.getResource("/artist.png")!!.readBytes()
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            }
            else -> send(exchange, 404, error(404, "not found"))
        }
    }

    private fun setlistFm(exchange: HttpExchange, parts: List<String>, query: Map<String, String>) {
        val page = query["p"]?.toIntOrNull() ?: 1
        when {
            parts == listOf("search", "artists") -> {
                val term = query["artistName"].orEmpty()
                // Artist search matches by substring and returns every hit on one page whatever p
                // asks for, unlike setlist.fm, which pages the results.
                val found = artists.filter { term.isNotBlank() && it["name"].asString.contains(term, ignoreCase = true) }
                if (found.isEmpty()) send(exchange, 404, error(404, "not found"))
                else send(exchange, 200, page("artists", "artist", found, 1, found.size.coerceAtLeast(1)))
            }
            parts.size == 3 && parts[0] == "artist" && parts[2] == "setlists" ->
                setlistPage(exchange, setlists.filter { it["artist"].asJsonObject["mbid"].asString == parts[1] }, page)
            parts.size == 3 && parts[0] == "user" && parts[2] == "attended" -> {
                val ids = data["users"].asJsonObject[parts[1]]?.asJsonArray?.map { it.asString }
                if (ids == null) send(exchange, 404, error(404, "unknown user"))
                else setlistPage(exchange, setlists.filter { it["id"].asString in ids }, page)
            }
            parts.size == 2 && parts[0] == "setlist" -> {
                val setlist = setlists.find { it["id"].asString == parts[1] }
                if (setlist == null) send(exchange, 404, error(404, "unknown setlist")) else send(exchange, 200, setlist)
            }
            else -> send(exchange, 404, error(404, "not found"))
        }
    }

    /** Newest first, ITEMS_PER_PAGE a page; 404 for no setlists or a page past the last. */
    private fun setlistPage(exchange: HttpExchange, found: List<JsonObject>, page: Int) {
        val sorted = found.sortedByDescending { LocalDate.parse(it["eventDate"].asString, DATE) }
        val from = (page - 1) * ITEMS_PER_PAGE
        if (page < 1 || from >= sorted.size) send(exchange, 404, error(404, "not found"))
        else send(exchange, 200, page("setlists", "setlist", sorted.drop(from).take(ITEMS_PER_PAGE), page, ITEMS_PER_PAGE, sorted.size))
    }

    private fun spotify(exchange: HttpExchange, parts: List<String>, query: Map<String, String>) {
        val q = query["q"].orEmpty()
        when {
            parts == listOf("v1", "search") && query["type"] == "artist" -> {
                // Only artists whose name equals the query, case aside, are returned, whereas
                // Spotify's search also returns partial matches.
                val items = artists.filter { it["name"].asString.equals(q, ignoreCase = true) }.map { artist ->
                    JsonObject().apply {
                        addProperty("name", artist["name"].asString)
                        add("images", JsonArray().apply { add(JsonObject().apply { addProperty("url", baseUrl + "img/artist.png") }) })
                    }
                }
                send(exchange, 200, JsonObject().apply { add("artists", items(items)) })
            }
            parts == listOf("v1", "search") && query["type"] == "track" -> {
                // Track search understands only the form "name artist:X" and returns exact matches
                // only.
                val items = matchingTracks(q.substringBefore(" artist:"), q.substringAfter(" artist:", "")).map { (index, track) ->
                    JsonObject().apply {
                        addProperty("uri", "spotify:track:stub$index")
                        addProperty("name", track["name"].asString)
                    }
                }
                send(exchange, 200, JsonObject().apply { add("tracks", items(items)) })
            }
            parts == listOf("v1", "me") -> send(exchange, 200, user())
            parts.size == 4 && parts[1] == "users" && parts[3] == "playlists" && exchange.requestMethod == "POST" -> {
                val input = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
                if (parts[2] != SPOTIFY_USER) return send(exchange, 403, error(403, "not this user"))
                val id = "stubplaylist${spotifyPlaylists.size + 1}"
                spotifyPlaylists[id] = StoredPlaylist(input["name"].asString)
                send(exchange, 201, JsonObject().apply {
                    addProperty("id", id)
                    addProperty("name", input["name"].asString)
                    addProperty("description", input["description"]?.asString)
                    addProperty("public", input["public"]?.asBoolean ?: true)
                    addProperty("collaborative", false)
                    addProperty("href", "${baseUrl}spotify/v1/playlists/$id")
                    addProperty("type", "playlist")
                    addProperty("uri", "spotify:playlist:$id")
                    add("owner", user())
                    add("images", JsonArray())
                    add("tracks", JsonObject().apply { addProperty("total", 0) })
                })
            }
            parts.size == 4 && parts[1] == "playlists" && parts[3] == "tracks" && exchange.requestMethod == "POST" -> {
                val playlist = spotifyPlaylists[parts[2]] ?: return send(exchange, 404, error(404, "unknown playlist"))
                JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject["uris"].asJsonArray
                    .forEach { playlist.tracks += it.asString }
                send(exchange, 201, JsonObject().apply { addProperty("snapshot_id", "snapshot${playlist.tracks.size}") })
            }
            else -> send(exchange, 404, error(404, "not found"))
        }
    }

    private fun deezerConnect(exchange: HttpExchange, parts: List<String>, query: Map<String, String>) {
        when (parts.joinToString("/")) {
            "oauth/auth.php" -> {
                // The sign-in step answers at once with a redirect and a new code, with no sign-in
                // page such as Deezer shows, and the code is tied to neither the app_id nor the
                // redirect_uri.
                val code = "code${codes.size + 1}"
                codes += code
                exchange.responseHeaders.add("Location", "${query["redirect_uri"]}?code=$code")
                exchange.sendResponseHeaders(302, -1)
                exchange.close()
            }
            "oauth/access_token.php" -> if (query["app_id"].isNullOrBlank() || query["secret"].isNullOrBlank() || !codes.remove(query["code"])) {
                send(exchange, 400, error(400, "wrong code"))
            } else {
                send(exchange, 200, JsonObject().apply {
                    addProperty("access_token", token("deezer"))
                    addProperty("expires", 3600)
                })
            }
            else -> send(exchange, 404, error(404, "not found"))
        }
    }

    private fun deezer(exchange: HttpExchange, parts: List<String>, query: Map<String, String>) {
        val path = parts.joinToString("/")
        if (path == "search/track") {
            val q = query["q"].orEmpty()
            val found = matchingTracks(q.substringAfter("track:\"").substringBefore('"'), q.substringAfter("artist:\"", "").substringBefore('"'))
                .map { (index, track) -> JsonObject().apply { addProperty("id", index); addProperty("title", track["name"].asString) } }
            return send(exchange, 200, JsonObject().apply { add("data", JsonArray().apply { found.forEach(::add) }); addProperty("total", found.size) })
        }
        if (query["access_token"] !in tokens) return send(exchange, 401, error(401, "invalid OAuth access token"))
        when {
            path == "user/me/playlists" && exchange.requestMethod == "POST" -> {
                val id = deezerPlaylists.size + 1L
                deezerPlaylists[id] = StoredPlaylist(query["title"].orEmpty())
                send(exchange, 200, JsonObject().apply { addProperty("id", id) })
            }
            parts.size == 3 && parts[0] == "playlist" && parts[2] == "tracks" && exchange.requestMethod == "POST" -> {
                val playlist = deezerPlaylists[parts[1].toLong()] ?: return send(exchange, 404, error(404, "unknown playlist"))
                playlist.tracks += query["songs"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
                send(exchange, 200, com.google.gson.JsonPrimitive(true))
            }
            else -> send(exchange, 404, error(404, "not found"))
        }
    }

    /** Tracks of the catalogue with this name and artist (case ignored), with their 1-based index. */
    private fun matchingTracks(name: String, artist: String) = tracks.withIndex()
        .filter { it.value["name"].asString.equals(name.trim(), true) && it.value["artist"].asString.equals(artist.trim(), true) }
        .map { it.index + 1 to it.value }

    /** A setlist of the data file in setlist.fm's shape: artist object, urls, "today-YYYY" dates. */
    private fun setlist(entry: JsonObject): JsonObject {
        val setlist = entry.deepCopy()
        val id = setlist["id"].asString
        setlist.add("artist", artists.first { it["mbid"].asString == entry["artist"].asString })
        val date = setlist["eventDate"].asString
        if (date.startsWith("today-")) {
            setlist.addProperty("eventDate", LocalDate.now().withYear(date.removePrefix("today-").toInt()).format(DATE))
        }
        setlist.addProperty("url", "https://www.setlist.fm/setlist/$id.html")
        setlist.addProperty("versionId", "v$id")
        // Every setlist gets the same fixed lastUpdated value.
        setlist.addProperty("lastUpdated", "2020-01-01T00:00:00.000+0000")
        val venue = setlist["venue"].asJsonObject
        venue.addProperty("url", "https://www.setlist.fm/venue/${venue["id"].asString}.html")
        return setlist
    }

    private fun page(type: String, key: String, items: List<JsonElement>, page: Int, perPage: Int, total: Int = items.size) =
        JsonObject().apply {
            addProperty("type", type)
            addProperty("itemsPerPage", perPage)
            addProperty("page", page)
            addProperty("total", total)
            add(key, JsonArray().apply { items.forEach(::add) })
        }

    private fun items(items: List<JsonObject>) = JsonObject().apply {
        add("items", JsonArray().apply { items.forEach(::add) })
        addProperty("total", items.size)
    }

    private fun user() = JsonObject().apply {
        addProperty("id", SPOTIFY_USER)
        addProperty("display_name", "Stand-in user")
        addProperty("href", "${baseUrl}spotify/v1/users/$SPOTIFY_USER")
        addProperty("type", "user")
        addProperty("uri", "spotify:user:$SPOTIFY_USER")
    }

    private fun token(kind: String) = "$kind-token-${tokens.size + 1}".also { tokens += it }

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    }

    private fun send(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    companion object {
        /**
         * Two items a page, where setlist.fm serves 20, so a few setlists already span several
         * pages.
         */
        const val ITEMS_PER_PAGE = 2
        const val SPOTIFY_USER = "standin-user"
        private val DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    }
}
