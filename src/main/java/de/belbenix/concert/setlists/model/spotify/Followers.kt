/*
 * A Spotify follower count, held in total as a plain Int.
 */
package de.belbenix.concert.setlists.model.spotify

data class Followers(
    val total: Int
)
