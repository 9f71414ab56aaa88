/*
 * Holds one concert setlist and round-trips it through a Parcel. Nested Artist, Venue, Tour and
 * Sets objects write themselves into the same parcel, so the constructor must read fields in
 * exactly the order that writeToParcel writes them. The optional tour and sets are each preceded
 * by an int flag. getEventDateAsString formats the date for display.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

data class Setlist(
        var artist: Artist,
        var venue: Venue,
        var tour: Tour?,
        var sets: Sets?,
        var info: String?,
        var url: String,
        var id: String,
        var versionId: String,
        var lastFmEventId: String?,
        var eventDate: LocalDate,
        var lastUpdated: String
): Parcelable {
    private constructor(parcel: Parcel) : this(
            Artist.CREATOR.createFromParcel(parcel),
            Venue.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() != 0) Tour.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) Sets.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readSerializable() as LocalDate,
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        artist.writeToParcel(parcel, 0)
        venue.writeToParcel(parcel, 0)
        if (tour != null) {
            parcel.writeInt(1)
            tour!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (sets != null) {
            parcel.writeInt(1)
            sets!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(info)
        parcel.writeString(url)
        parcel.writeString(id)
        parcel.writeString(versionId)
        parcel.writeString(lastFmEventId)
        parcel.writeSerializable(eventDate)
        parcel.writeString(lastUpdated)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Uses the medium localized style of the default locale, so the output text varies with device
     * settings.
     */
    fun getEventDateAsString(): String {
        return eventDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Setlist> = object : Parcelable.Creator<Setlist> {
            override fun createFromParcel(parcel: Parcel): Setlist {
                return Setlist(parcel)
            }

            override fun newArray(size: Int): Array<Setlist?> {
                return arrayOfNulls(size)
            }
        }
    }
}
