/*
 * Binds attended setlists to rows that show artist, venue, event date and an artist image, and
 * opens a setlist in ConcertActivity when its row is tapped. As a ListAdapter with
 * ListItemSetlistDiffCallback, it takes whole lists from callers and rebinds only the rows whose
 * items changed. Each ViewHolder keeps the Setlist it last bound, so the click listener, set once
 * when the holder is created, sends whichever item the row currently shows.
 */
package de.belbenix.concert.setlists.ui.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.ui.concert.ConcertActivity
import de.belbenix.concert.setlists.ui.setlists.ListItemSetlistDiffCallback
import de.belbenix.concert.setlists.utils.SpotifyUtils

/**
 * List Adapter for the attended setlists.
 */
class ListItemAttendedAdapter : ListAdapter<Setlist, ListItemAttendedAdapter.ViewHolder>(ListItemSetlistDiffCallback()) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }

    /**
     * The constructor is private, so rows are made only through from(), which inflates the
     * matching layout.
     */
    class ViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Reassigned by each bind, so a recycled holder opens the item it now shows rather than an
         * earlier one.
         */
        lateinit var setlist: Setlist
        private val artistEntry: TextView = view.findViewById(R.id.setlist_visited_artist)
        private val venueEntry: TextView = view.findViewById(R.id.setlist_visited_venue)
        private val dateEntry: TextView = view.findViewById(R.id.setlist_visited_date)
        private val image: ImageView = view.findViewById(R.id.visited_art_img)

        /**
         * One listener for the holder's whole life; recycling changes only the setlist that the
         * listener reads.
         */
        init {
            view.setOnClickListener(this)
        }

        fun bind(item: Setlist) {
            setlist = item
            artistEntry.text = item.artist.name
            venueEntry.text = item.venue.name
            dateEntry.text = item.getEventDateAsString()
            // The image is requested by artist name on every bind, including rebinds of recycled
            // rows.
            SpotifyUtils.loadArtistImage(itemView.context, item.artist.name, image)
        }

        override fun onClick(v: View?) {
            // Uses the clicked view's context, so the holder keeps no activity reference. With no
            // view or no context, nothing starts.
            v?.context?.let { context ->
                val intent = Intent(context, ConcertActivity::class.java)
                // The Setlist goes in as a Parcelable extra, which the tests read back with
                // getParcelableExtra. The key comes from a string resource, and the receiving
                // screen must use the same key.
                intent.putExtra(context.getString(R.string.key_setlist), setlist)
                context.startActivity(intent)
            }
        }

        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_setlist_visited, parent, false)
                return ViewHolder(view)
            }
        }
    }
}
