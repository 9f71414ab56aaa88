/*
 * Matches favorite artists by mbid. Since Artist is a data class, a changed name alone rebinds the
 * row.
 */
package de.belbenix.concert.setlists.ui.main

import androidx.recyclerview.widget.DiffUtil
import de.belbenix.concert.setlists.model.Artist

class ListItemFavoriteArtistDiffCallback : DiffUtil.ItemCallback<Artist>() {
    override fun areItemsTheSame(oldItem: Artist, newItem: Artist) = oldItem.mbid == newItem.mbid

    override fun areContentsTheSame(oldItem: Artist, newItem: Artist) = oldItem == newItem
}
