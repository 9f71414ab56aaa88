/*
 * Binds each Setlist to a list row showing venue, city and a localized date, and opens
 * ConcertActivity with that setlist when the row is tapped. onCreateViewHolder inflates a row
 * through ViewHolder.from, and onBindViewHolder hands the item at the position to bind. bind
 * stores the item in the holder, so the click listener registered in init always sends the setlist
 * last bound to that row. ListAdapter compares submitted lists using ListItemSetlistDiffCallback.
 */
package de.belbenix.concert.setlists.ui.setlists

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.ui.concert.ConcertActivity

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * List Adapter for Setlist data.
 */
class ListItemSetlistAdapter: ListAdapter<Setlist, ListItemSetlistAdapter.ViewHolder>(ListItemSetlistDiffCallback()) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }

    class ViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Holders are reused, so this is reassigned on every bind and read only in onClick.
         */
        lateinit var setlist: Setlist
        private val venueEntry: TextView = view.findViewById(R.id.setlist_artist_venue)
        private val cityEntry: TextView = view.findViewById(R.id.setlist_artist_city)
        private val dateEntry: TextView = view.findViewById(R.id.setlist_artist_date)

        fun bind(item: Setlist) {
            setlist = item
            venueEntry.text = item.venue.name
            // The city name and the country name are nullable and are passed to the city string
            // resource as format arguments as they are.
            cityEntry.text = itemView.context.getString(R.string.city, item.venue.city?.name, item.venue.city?.country?.name)
            // The MEDIUM style is localized, so the date text follows the device locale.
            dateEntry.text = item.eventDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
        }

        override fun onClick(v: View?) {
            v?.context?.let { context ->
                val intent = Intent(context, ConcertActivity::class.java)
                // The receiver has to read the extra with the same key_setlist string key.
                intent.putExtra(context.getString(R.string.key_setlist), setlist)
                context.startActivity(intent)
            }
        }

        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because RecyclerView adds the row itself; the parent is
                // passed only so the row's layout params apply.
                val view = inflater.inflate(R.layout.list_item_setlist_artist, parent, false)
                return ViewHolder(
                    view
                )
            }
        }

        init {
            // The holder is registered as its own click listener once, when it is created, not on
            // every bind.
            view.setOnClickListener(this)
        }
    }
}
