package de.belbenix.concert.setlists.ui.concert

/**
 * Private top-level values are visible only inside this file.
 */
private val REDIRECT_URI = "concert-setlists://callback"
private val REQUEST_CODE = 1337
private const val CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID"

private val DEEZER_APP_ID = "YOUR_DEEZER_APP_ID"
private val DEEZER_APP_SECRET = "YOUR_DEEZER_APP_SECRET"
