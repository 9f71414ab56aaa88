/*
 * Makes a named set of songs Parcelable, so it can be written into an Android Parcel and rebuilt
 * from one. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order: name, then a presence flag with the encore value, then the song count followed by
 * each song.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class Set(
        var name: String?,
        var encore: Int?,
        var song: List<Song>
) : Parcelable {
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            MutableList(parcel.readInt()) { Song.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        if (encore != null) {
            parcel.writeInt(1)
            parcel.writeInt(encore!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(song.size)
        for (song in song) {
            song.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Set> = object : Parcelable.Creator<Set> {
            override fun createFromParcel(parcel: Parcel): Set {
                return Set(parcel)
            }

            override fun newArray(size: Int): Array<Set?> {
                return arrayOfNulls(size)
            }
        }
    }
}
