/*
 * Wraps a tour name so it can be passed as a Parcel. The parcel holds only the name string, and
 * createFromParcel throws if that string reads back null.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class Tour(var name: String) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Tour> = object : Parcelable.Creator<Tour> {
            override fun createFromParcel(`in`: Parcel): Tour {
                return Tour(`in`.readString()!!)
            }

            override fun newArray(size: Int): Array<Tour?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

}
