/*
 * Makes a setlist.fm artist both a Room row in favorite_artist, keyed by mbid in the column
 * artistID, and a Parcelable that can travel in an Intent. writeToParcel writes mbid and then
 * name, and CREATOR reads the two strings back in that same order.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A setlist.fm artist; stored as a favorite under its mbid.
 */
@Entity(tableName = "favorite_artist")
data class Artist(
    @PrimaryKey
    @ColumnInfo(name = "artistID")
    var mbid: String,
    var name: String
) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Artist> = object : Parcelable.Creator<Artist> {
            override fun createFromParcel(`in`: Parcel): Artist {
                // The read order must match writeToParcel. The !! holds because both properties
                // are non-null, so writeToParcel never writes a null string.
                return Artist(`in`.readString()!!, `in`.readString()!!)
            }

            override fun newArray(size: Int): Array<Artist?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mbid)
        dest.writeString(name)
    }
}
