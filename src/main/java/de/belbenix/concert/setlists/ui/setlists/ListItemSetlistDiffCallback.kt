/*
 * Matches setlists by id for ListAdapter diffing and rebinds one only when equals reports a
 * change; ListItemAttendedAdapter also uses it.
 */
package de.belbenix.concert.setlists.ui.setlists

import androidx.recyclerview.widget.DiffUtil
import de.belbenix.concert.setlists.model.Setlist

class ListItemSetlistDiffCallback : DiffUtil.ItemCallback<Setlist>() {
    override fun areItemsTheSame(oldItem: Setlist, newItem: Setlist) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Setlist, newItem: Setlist) = oldItem == newItem
}
