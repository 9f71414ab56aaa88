/*
 * Holds a user's profile; id, uri, type, href and display_name are non-null, and the other fields
 * are nullable.
 */
package de.belbenix.concert.setlists.model.spotify

data class User(
    val country: String?,
    val display_name: String,
    val email: String?,
    val explicit_content: ExplicitContent?,
    val external_urls: ExternalUrls?,
    val followers: Followers?,
    val href: String,
    val id: String,
    val images: List<Images>?,
    val product: String?,
    val type: String,
    val uri: String
)
