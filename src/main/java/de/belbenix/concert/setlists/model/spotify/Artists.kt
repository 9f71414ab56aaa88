package de.belbenix.concert.setlists.model.spotify

/**
 * The artists part of a Spotify search; items is null when the search sent none.
 */
data class Artists(
    val items: List<SpotifyArtist>?
)
