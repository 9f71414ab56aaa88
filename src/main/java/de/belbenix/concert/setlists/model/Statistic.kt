/*
 * Stores one row of statistic_table per setlist, keyed by setlistId, and also travels as a Parcel.
 * Room stores eventDate in the concertDate column through DateConverters. The parcel holds the six
 * strings in declaration order and then the LocalDate as a Serializable, and CREATOR reads them
 * back in that same order.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@Entity(tableName = "statistic_table")
@TypeConverters(DateConverters::class)
data class Statistic(@PrimaryKey var setlistId: String,
                     var artistId: String,
                     var artist: String,
                     var venueId: String,
                     var venueName: String,
                     var cityTitle: String,
                     @ColumnInfo(name = "concertDate") var eventDate: LocalDate
) : Parcelable {

    /**
     * Sort column of the DAO's queries: the event date in days since 1970-01-01.
     */
    var date: Long = eventDate.toEpochDay()

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Statistic> = object : Parcelable.Creator<Statistic> {
            override fun createFromParcel(`in`: Parcel): Statistic {
                // All six strings are read with !!, so a null in any of them throws. The last
                // value must deserialize to a LocalDate or the cast fails. The date field is not
                // parcelled, because the constructor recomputes it from eventDate.
                return Statistic(`in`.readString()!!, `in`.readString()!!,`in`.readString()!!,`in`.readString()!!,`in`.readString()!!,`in`.readString()!!,`in`.readSerializable() as LocalDate)
            }

            override fun newArray(size: Int): Array<Statistic?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(setlistId)
        dest.writeString(artistId)
        dest.writeString(artist)
        dest.writeString(venueId)
        dest.writeString(venueName)
        dest.writeString(cityTitle)
        dest.writeSerializable(eventDate)
    }

    fun getEventDateAsString() : String {
        // The MEDIUM localized style follows the device's default locale, so the text differs
        // between locales.
        return eventDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    }
}
