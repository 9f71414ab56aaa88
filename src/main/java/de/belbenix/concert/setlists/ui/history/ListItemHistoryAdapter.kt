/*
 * Shows statistics entries in a RecyclerView and opens the matching setlist when one is tapped.
 * ListAdapter diffs each submitted list with ListItemHistoryDiffCallback. onCreateViewHolder
 * inflates a row through ViewHolder.from, and onBindViewHolder passes the item at that position to
 * bind. Each holder remembers its bound statistic, fills in the artist, date and venue text, and
 * starts an artist image load in its own coroutine scope. A click uses the remembered statistic's
 * setlist id.
 */
package de.belbenix.concert.setlists.ui.history

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.model.Statistic
import de.belbenix.concert.setlists.network.SetlistFmApi
import de.belbenix.concert.setlists.ui.concert.ConcertActivity
import de.belbenix.concert.setlists.utils.SpotifyUtils
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ListItemHistoryAdapter :
    ListAdapter<Statistic, ListItemHistoryAdapter.ViewHolder>(ListItemHistoryDiffCallback()) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Statistic = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }

    /**
     * The private constructor means rows can only be created through from.
     */
    class ViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // Each holder sets one listener when it is created; the click reads statistic, so the
            // holder has to be bound before it can be clicked.
            itemView.setOnClickListener(this)
        }

        /**
         * Replaced on every bind, so a recycled holder's click always refers to the row it
         * currently shows.
         */
        lateinit var statistic: Statistic

        /**
         * Each holder owns its scope, and the launched image loads and setlist requests run on the
         * main thread.
         */
        private var adapterJob: CompletableJob = Job()
        private val coroutineScope = CoroutineScope(adapterJob + Dispatchers.Main)

        fun bind(item: Statistic) {
            this.statistic = item

            val artist = itemView.findViewById<TextView>(R.id.setlist_visited_artist)
            val venue = itemView.findViewById<TextView>(R.id.setlist_visited_venue)
            val image = itemView.findViewById<ImageView>(R.id.visited_art_img)
            val date = itemView.findViewById<TextView>(R.id.setlist_visited_date)

            artist.text = item.artist
            date.text = item.getEventDateAsString()
            venue.text = item.venueName

            // Launched on each bind in the holder's scope, so the text appears at once and the
            // image is filled in when the load finishes.
            coroutineScope.launch {
                SpotifyUtils.loadArtistImage(itemView.context, item.artist, image)
            }
        }

        override fun onClick(v: View?) {
            // Nothing happens if the view or its context is null; inside apply, this is the
            // context, used for the intent, the string lookup and startActivity.
            v?.context?.apply {
                val intent = Intent(this, ConcertActivity::class.java)

                // The setlist request runs without holding the main thread. ConcertActivity starts
                // only after it returns, with the fetched response; a failed request opens nothing.
                coroutineScope.launch {
                    val response = try {
                        // The holder qualifier is used because the nearer receivers here are the
                        // coroutine scope and the context.
                        SetlistFmApi.setlistFmService.getSetlist(this@ViewHolder.statistic.setlistId)
                    } catch (e: Exception) {
                        return@launch
                    }

                    // The response is stored under the string resource key, so the receiving
                    // activity has to read it with the same key.
                    intent.putExtra(getString(R.string.key_setlist), response)
                    startActivity(intent)
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_setlist_visited, parent, false)
                return ViewHolder(view)
            }
        }
    }

}
