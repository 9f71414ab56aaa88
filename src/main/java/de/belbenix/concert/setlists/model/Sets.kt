/*
 * Wraps the list of sets in a setlist and writes it to a Parcel as a count followed by each Set in
 * turn.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class Sets(
        var set: List<Set>
) : Parcelable {
    private constructor(parcel: Parcel) : this(
            MutableList(parcel.readInt()) { Set.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(set.size)
        for (set in set) {
            set.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sets> = object : Parcelable.Creator<Sets> {
            override fun createFromParcel(parcel: Parcel): Sets {
                return Sets(parcel)
            }

            override fun newArray(size: Int): Array<Sets?> {
                return arrayOfNulls(size)
            }
        }
    }
}
