package de.belbenix.concert.setlists.model

/**
 * One page of setlist.fm's artist search.
 */
data class Artists(
    var artist: List<Artist>,
    var total: Int,
    var page: Int,
    var itemsPerPage: Int
)
