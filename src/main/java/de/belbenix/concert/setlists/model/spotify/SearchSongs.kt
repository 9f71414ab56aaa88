/*
 * Wraps Tracks; getSongUri yields the first item's uri, or null when items is null or empty.
 */
package de.belbenix.concert.setlists.model.spotify

data class SearchSongs(
    var tracks: Tracks
) {
    fun getSongUri(): String? {
        val items = tracks.items
        if (items.isNullOrEmpty()) return null

        return items[0].uri
    }
}
