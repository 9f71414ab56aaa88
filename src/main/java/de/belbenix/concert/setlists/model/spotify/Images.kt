/*
 * One Spotify image, kept as its url string and nothing more.
 */
package de.belbenix.concert.setlists.model.spotify

data class Images(
    val url: String
)
