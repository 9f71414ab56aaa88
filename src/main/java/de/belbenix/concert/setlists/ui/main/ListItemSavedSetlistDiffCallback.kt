/*
 * Matches saved concerts by setlistId, their Room key. Data-class equals makes any changed field,
 * such as timestamp, rebind the row.
 */
package de.belbenix.concert.setlists.ui.main

import androidx.recyclerview.widget.DiffUtil
import de.belbenix.concert.setlists.model.Concert

class ListItemSavedSetlistDiffCallback : DiffUtil.ItemCallback<Concert>() {
    override fun areItemsTheSame(oldItem: Concert, newItem: Concert) = oldItem.setlistId == newItem.setlistId

    override fun areContentsTheSame(oldItem: Concert, newItem: Concert) = oldItem == newItem
}
