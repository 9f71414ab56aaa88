/*
 * Wraps a list of track URI strings in one object.
 */
package de.belbenix.concert.setlists.model.spotify

data class TrackUris(
    val uris: List<String>
)
