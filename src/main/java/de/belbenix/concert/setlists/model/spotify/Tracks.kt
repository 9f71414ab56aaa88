/*
 * Holds one page of tracks with its paging links, offset, limit and total, all nullable.
 */
package de.belbenix.concert.setlists.model.spotify

import com.spotify.protocol.types.Track

data class Tracks(
    val href: String?,
    val items: List<Track>?,
    val limit: Int?,
    val next: String?,
    val offset: Int?,
    val previous: String?,
    val total: Int?)
