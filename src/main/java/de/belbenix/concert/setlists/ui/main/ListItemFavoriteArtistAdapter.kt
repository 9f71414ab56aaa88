package de.belbenix.concert.setlists.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.FavoriteDatabase
import de.belbenix.concert.setlists.model.Artist
import de.belbenix.concert.setlists.ui.setlists.SetlistsActivity
import de.belbenix.concert.setlists.utils.SpotifyUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

/**
 * A [ListAdapter] which converts a list of [Artist]s to [RecyclerView] list items by using the [ViewHolder].
 *
 * [ViewHolder] defines the layout and interaction behaviour of a list item.
 *
 * It can add an artist to favorites or remove it from favorites and allows the user to open
 * the setlists view for a favorite artist.
 */
class ListItemFavoriteArtistAdapter(): ListAdapter<Artist, ListItemFavoriteArtistAdapter.ViewHolder>(ListItemFavoriteArtistDiffCallback()) {

    /**
     * Defines the interaction of the UI with the underlying data.
     */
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

    /**
     * Provides a reference to the views of a list item.
     */
    class ViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val artistEntry: TextView
        internal val artistImage: ImageView
        internal val favIcon: ImageView
        /**
         * Set in bind. If onClick runs before bind, reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var  artist: Artist
        private var firebaseAnalytics: FirebaseAnalytics

        /**
         * Each ViewHolder owns its own Job, and coroutines launched through coroutineScope start
         * on the main dispatcher.
         */
        private var adapterJob = Job()
        private val coroutineScope = CoroutineScope(adapterJob + Dispatchers.Main)
        /**
         * Whether this artist is currently a favorite. It starts true, bind sets it from the
         * database lookup, and each confirmed toggle updates it. onClick reads it to choose
         * between the add and remove prompts.
         */
        private var added = true

        /**
         * Gets the UI references for an Artist list item and adds this [ViewHolder] as the listener.
         */
        init {
            artistEntry = itemView.findViewById(R.id.fav_art_name)
            artistImage = itemView.findViewById(R.id.fav_art_img)
            favIcon = itemView.findViewById(R.id.fav_icon)
            artistEntry.setOnClickListener(this)
            artistImage.setOnClickListener(this)
            favIcon.setOnClickListener(this)
            firebaseAnalytics = Firebase.analytics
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
                        .inflate(R.layout.list_item_favorite_artist, parent, false)
                // The view is inflated against parent to get its layout params but not attached,
                // because RecyclerView attaches item views itself.
                return ViewHolder(view)
            }
        }

        /**
         * Defines how data in an Artist is bound to the UI.
         */
        fun bind(item: Artist) {
            artist = item
            artistEntry.text = artist.name
            coroutineScope.launch {
                doAsync {
                    // The favorite lookup is by mbid. A null result means the artist is not
                    // stored, so the outline icon is shown.
                    val artExists = FavoriteDatabase.getInstance(itemView.context).favoriteDAO.get(item.mbid)
                    // The icon is set back on the UI thread.
                    onComplete {
                        if (artExists == null) {
                            favIcon.setImageResource(R.drawable.ic_favorite_border_24dp)
                            added = false
                        } else {
                            favIcon.setImageResource(R.drawable.ic_favorite_24dp)
                            added = true
                        }
                    }
                }
                // The image is looked up by artist name, not by mbid.
                SpotifyUtils.loadArtistImage(itemView.context, artist.name, artistImage)
            }
        }

        /**
         * Defines what should happen when an artist is clicked.
         */
        override fun onClick(view: View?) {
            if (view != null) {
                view.context?.let{
                    // Clicks on the name or the image open the setlists screen. Only the heart
                    // icon opens the confirmation dialog.
                    if(view.id != R.id.fav_icon) {
                        val bundle = Bundle()
                        bundle.putString("item_id", artist.mbid)
                        bundle.putString("item_name", artist.name)
                        firebaseAnalytics.logEvent("search_artist_select", bundle)
                        // SetlistsActivity must read the artist with the same key_artist string.
                        val artistIntent = Intent(it, SetlistsActivity::class.java).putExtra(it.getString(R.string.key_artist), artist)
                        it.startActivity(artistIntent)
                    } else {
                        // This one listener handles both buttons. Only BUTTON_POSITIVE acts, so
                        // "no" just dismisses the dialog.
                        val dialogClickListener = DialogInterface.OnClickListener { di, i ->
                            when (i) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    doAsync {
                                        // The database is checked again rather than relying on
                                        // added, so the toggle follows the stored state.
                                        val artExists = FavoriteDatabase.getInstance(it).favoriteDAO.get(artist.mbid)
                                        if (artExists != null) {
                                            FavoriteDatabase.getInstance(it).favoriteDAO.delete(artist)
                                            onComplete {
                                                favIcon.setImageResource(R.drawable.ic_favorite_border_24dp)
                                                added = false
                                            }
                                        } else {
                                            FavoriteDatabase.getInstance(it).favoriteDAO.insert(artist)
                                            onComplete {
                                                favIcon.setImageResource(R.drawable.ic_favorite_24dp)
                                                added = true
                                            }
                                        }
                                    }
                                    // The same event is logged for adding and removing, and the
                                    // bundle does not record which happened.
                                    val bundle = Bundle()
                                    bundle.putString("item_id", artist.mbid)
                                    bundle.putString("item_name", artist.name)
                                    firebaseAnalytics.logEvent("search_artist_fav", bundle)
                                }
                            }
                        }
                        // When added is true the prompt asks to remove the artist; otherwise it
                        // asks to add it.
                        var message  = R.string.add_fav
                        if (added) {
                            message = R.string.del_fav
                        }
                        val builder: AlertDialog.Builder = AlertDialog.Builder(it)
                        builder.setMessage(view.context.getString(message))
                                .setPositiveButton(view.context.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(view.context.getString(R.string.no), dialogClickListener).show()
                    }
                }
            }
        }
    }
}
