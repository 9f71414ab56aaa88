/*
 * A Spotify flag telling whether the explicit-content filter is on.
 */
package de.belbenix.concert.setlists.model.spotify

data class ExplicitContent(
    val filter_enabled: Boolean
)
