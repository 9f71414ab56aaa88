/*
 * A Spotify artist reduced to its name and its image list.
 */
package de.belbenix.concert.setlists.model.spotify

data class SpotifyArtist(
    val name: String,
    val images: List<Images>
)
