/*
 * Parcels a country as its name alone; City nests this format after its presence flag.
 * createFromParcel reads that one string, and the !! fails if the string is null.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class Country(var name: String) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Country> = object : Parcelable.Creator<Country> {
            override fun createFromParcel(`in`: Parcel): Country {
                return Country(`in`.readString()!!)
            }

            override fun newArray(size: Int): Array<Country?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
}
