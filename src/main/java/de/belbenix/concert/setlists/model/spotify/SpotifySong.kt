/*
 * Makes artist, name and optional uri Parcelable: writeToParcel writes the three strings in order
 * and Creator reads them back in that same order.
 */
package de.belbenix.concert.setlists.model.spotify

import android.os.Parcel
import android.os.Parcelable

data class SpotifySong(
    var artist: String,
    var name: String,
    var uri: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(artist)
        parcel.writeString(name)
        parcel.writeString(uri)
    }

    class Creator : Parcelable.Creator<SpotifySong> {
        override fun createFromParcel(parcel: Parcel): SpotifySong {
            // The !! on artist and name throws if either reads back null; uri may stay null.
            return SpotifySong(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SpotifySong?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpotifySong> = Creator()
    }
}
