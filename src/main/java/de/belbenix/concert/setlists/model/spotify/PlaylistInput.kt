/*
 * Carries only the name, description and public flag that Playlist also holds.
 */
package de.belbenix.concert.setlists.model.spotify

data class PlaylistInput(
    val name: String,
    val description: String,
    val public: Boolean
)
