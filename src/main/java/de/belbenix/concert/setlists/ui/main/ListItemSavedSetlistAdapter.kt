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
import de.belbenix.concert.setlists.model.Concert
import de.belbenix.concert.setlists.network.SetlistFmApi
import de.belbenix.concert.setlists.ui.concert.ConcertActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ListItemSavedSetlistAdapter(): ListAdapter<Concert, ListItemSavedSetlistAdapter.ViewHolder>(ListItemSavedSetlistDiffCallback()) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Creates a new [ViewHolder] for a list item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.from(parent)
    }

    class ViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val concertEntry: TextView
        private val favIcon: ImageView
        /**
         * Set in bind. If onClick runs before bind, reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var  concert: Concert
        private val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

        init {
            concertEntry = itemView.findViewById(R.id.fav_saved_name)
            favIcon = itemView.findViewById(R.id.fav_icon_saved)
            // Both the title and the icon open the concert view, since onClick never checks the
            // view id.
            concertEntry.setOnClickListener(this)
            favIcon.setOnClickListener(this)
        }

        /**
         * A static method which can be used to create a new ViewHolder.
         *
         * @param parent the parent ViewGroup the list item view is inflated into
         */
        companion object {
            fun from(parent: ViewGroup): ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater
                        .inflate(R.layout.list_item_saved_setlist, parent, false)
                return ViewHolder(view)
            }
        }

        /**
         * Defines how data in a Concert is bound to the UI.
         */
        fun bind(item: Concert) {
            concert = item
            concertEntry.text = concert.title
        }

        /**
         * Defines what should happen when a saved concert is clicked.
         */
        override fun onClick(view: View?) {
            if (view != null) {
                view.context?.let {
                    val saveIntent = Intent(it, ConcertActivity::class.java)
                    // The full setlist is fetched by setlistId before the activity starts. The
                    // call does not hold onClick, and a failed call opens nothing.
                    coroutineScope.launch {
                        val setlist = try {
                            SetlistFmApi.setlistFmService.getSetlist(concert.setlistId)
                        } catch (e: Exception) {
                            return@launch
                        }
                        // ConcertActivity must read the setlist with the same key_setlist string.
                        saveIntent.putExtra(it.getString(R.string.key_setlist), setlist)
                        it.startActivity(saveIntent)
                    }
                }
            }
        }
    }
}
