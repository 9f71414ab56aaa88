/*
 * Describes a concert venue with an optional City and converts it to and from a Parcel.
 * writeToParcel writes a city presence flag, then the city's own data, then url, id and name.
 * CREATOR reads in that order and hands the city part to City.CREATOR.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class Venue(
    var city: City?,
    var url: String,
    var id: String,
    var name: String
) : Parcelable {

    /**
     * Returns an empty string when there is no city. Otherwise it joins the city name and the
     * country name with ", ".
     */
    fun getCityTitle(): String {
        return if (city != null) {
            city!!.name + ", " + city!!.country?.name
        } else {
            ""
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Venue> = object : Parcelable.Creator<Venue> {
            override fun createFromParcel(`in`: Parcel): Venue {
                // A nonzero first int means City data follows. url, id and name are read with !!,
                // so a null string throws.
                return Venue(
                    if (`in`.readInt() != 0) City.CREATOR.createFromParcel(`in`) else null,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Venue?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // The city is preceded by a 1/0 flag telling whether it follows
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (city != null) {
            dest.writeInt(1)
            city!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(url)
        dest.writeString(id)
        dest.writeString(name)
    }

}
