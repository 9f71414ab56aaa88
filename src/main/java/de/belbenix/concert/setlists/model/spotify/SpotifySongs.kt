/*
 * Carries a playlist's id, name, type and owner, an optional error message, and its song list
 * between Android components as a Parcelable. The parcel constructor must read the fields in the
 * same order writeToParcel writes them: five strings, then a song count, then each song in turn.
 */
package de.belbenix.concert.setlists.model.spotify

import android.os.Parcel
import android.os.Parcelable

data class SpotifySongs(
    var playlistId : String?,
    var playlistName : String,
    var playlistType : String,
    var ownerId : String?,
    var errorMsg : String?,
    var songs: MutableList<SpotifySong>) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        mutableListOf<SpotifySong>().apply {
            // The count written before the songs gives how many entries to read, so an empty list
            // reads zero songs.
            parcel.readInt().let { size ->
                for (i in 0 until size) {
                    SpotifySong.CREATOR.createFromParcel(parcel).let {
                        add(it)
                    }
                }
            }
        }) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playlistId)
        parcel.writeString(playlistName)
        parcel.writeString(playlistType)
        parcel.writeString(ownerId)
        parcel.writeString(errorMsg)
        parcel.writeInt(songs.size)
        songs.forEach { it.writeToParcel(parcel,0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpotifySongs> {
        override fun createFromParcel(parcel: Parcel): SpotifySongs {
            return SpotifySongs(parcel)
        }

        override fun newArray(size: Int): Array<SpotifySongs?> {
            return arrayOfNulls(size)
        }
    }
}
