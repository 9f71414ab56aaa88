// Stand-in for the Spotify app-remote SDK's Track type (not served here): the field that the app
// reads from the Web API's JSON.
package com.spotify.protocol.types

class Track(@JvmField val uri: String?)
