/*
 * Holds a playlist's name, visibility flags, owner, images and tracks; primary_color and
 * snapshot_id are the only nullable fields.
 */
package de.belbenix.concert.setlists.model.spotify

data class Playlist(
    val name: String,
    val description: String,
    val public: Boolean,
    val collaborative: Boolean,
    val external_urls: ExternalUrls,
    val followers: Followers,
    val href: String,
    val id: String,
    val images: List<Images>,
    val owner: User,
    val primary_color: String?,
    val snapshot_id: String?,
    val tracks: Tracks,
    val type: String,
    val uri: String
)
