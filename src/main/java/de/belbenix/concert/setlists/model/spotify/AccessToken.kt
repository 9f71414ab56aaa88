package de.belbenix.concert.setlists.model.spotify

/**
 * Spotify's client-credentials token.
 */
data class AccessToken(
    val access_token: String,
    val token_type: String,
    val expires_in: Int
)
