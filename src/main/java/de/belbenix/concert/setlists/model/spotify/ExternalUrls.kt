/*
 * A Spotify external link; spotify is nullable, so it may be absent.
 */
package de.belbenix.concert.setlists.model.spotify

data class ExternalUrls(
    val spotify: String?
)
