/*
 * Wraps an Artists value in a reassignable artists field.
 */
package de.belbenix.concert.setlists.model.spotify

data class SearchArtists(
    var artists: Artists
)
