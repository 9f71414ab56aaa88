/*
 * Parcels a city together with its optional country, nesting Country's own parcel format inside
 * City's. Reads must mirror writes: first the name, then an int flag, then the country only when
 * the flag is non-zero.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class City(var name: String, var country: Country?) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<City> = object : Parcelable.Creator<City> {
            // The flag is read before the country, which keeps the parcel position aligned. A
            // missing country uses up only the int, so anything parcelled after the City still
            // reads correctly.
            override fun createFromParcel(`in`: Parcel): City {
                return City(
                    `in`.readString()!!,
                    if (`in`.readInt() != 0) Country.CREATOR.createFromParcel(`in`) else null
                )
            }

            override fun newArray(size: Int): Array<City?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    // The country is preceded by a 1/0 flag telling whether it follows
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        if (country != null) {
            dest.writeInt(1)
            country!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
