/*
 * Holds a single non-null snapshot_id, unlike the nullable one in Playlist.
 */
package de.belbenix.concert.setlists.model.spotify

data class Snapshot(
    val snapshot_id: String
)
