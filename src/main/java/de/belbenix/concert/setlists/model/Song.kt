/*
 * Holds one setlist song and lets it cross Android component boundaries as a Parcel. writeToParcel
 * and the CREATOR's createFromParcel must handle the fields in the same order: id, name, with,
 * cover, info, tape. The nested Artist values are written by Artist's own writeToParcel and read
 * back through Artist.CREATOR.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class Song(
    var id: Int?,
    var name: String,
    var with: Artist?,
    var cover: Artist?,
    var info: String?,
    var tape: Boolean?) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Song> = object : Parcelable.Creator<Song> {
            override fun createFromParcel(`in`: Parcel): Song {
                // Each nullable field is read as its flag first, then its value only if the flag
                // is nonzero, so a null id leaves one 0 and the next read is name. A null name
                // throws at the !!.
                return Song(
                    if (`in`.readInt() != 0) `in`.readInt() else null,
                    `in`.readString()!!,
                    if (`in`.readInt() != 0) Artist.CREATOR.createFromParcel(`in`) else null,
                    if (`in`.readInt() != 0) Artist.CREATOR.createFromParcel(`in`) else null,
                    `in`.readString(),
                    if (`in`.readInt() != 0) `in`.readInt() != 0 else null)
            }

            override fun newArray(size: Int): Array<Song?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a 1/0 flag telling whether a value follows
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id != null) {
            dest.writeInt(1)
            dest.writeInt(id!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(name)
        if (with != null) {
            dest.writeInt(1)
            // The nested Artist always gets flags 0, whatever flags this call received.
            with!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (cover != null) {
            dest.writeInt(1)
            cover!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(info)
        if (tape != null) {
            dest.writeInt(1)
            // tape takes two ints when set: true writes 1,1 and false writes 1,0. Null writes a
            // single 0.
            dest.writeInt(if (tape!!) 1 else 0)
        } else {
            dest.writeInt(0)
        }
    }

}
