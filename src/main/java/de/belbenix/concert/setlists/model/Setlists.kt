/*
 * Holds one page of setlist results and round-trips it through a Parcel. The type string and three
 * ints are written first, then the list size and each Setlist. The constructor reads them back in
 * the same order.
 */
package de.belbenix.concert.setlists.model

import android.os.Parcel
import android.os.Parcelable

data class Setlists(
	var type: String,
	var page: Int,
	var total: Int,
	var itemsPerPage: Int,
	var setlist: List<Setlist>
): Parcelable {
	private constructor(parcel: Parcel) : this(
			parcel.readString()!!,
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt(),
			MutableList(parcel.readInt()) { Setlist.CREATOR.createFromParcel(parcel) }
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(type)
		parcel.writeInt(page)
		parcel.writeInt(total)
		parcel.writeInt(itemsPerPage)
		parcel.writeInt(setlist.size)
		for (setlist in setlist) {
			setlist.writeToParcel(parcel, 0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Setlists> = object : Parcelable.Creator<Setlists> {
			override fun createFromParcel(parcel: Parcel): Setlists {
				return Setlists(parcel)
			}

			override fun newArray(size: Int): Array<Setlists?> {
				return arrayOfNulls(size)
			}
		}
	}
}
