/*
 * Matches Statistic rows across list updates by setlistId. A changed field rebinds the existing
 * row instead of replacing it, and equals decides whether anything changed.
 */
package de.belbenix.concert.setlists.ui.history

import androidx.recyclerview.widget.DiffUtil
import de.belbenix.concert.setlists.model.Statistic

class ListItemHistoryDiffCallback : DiffUtil.ItemCallback<Statistic>() {
    override fun areItemsTheSame(oldItem: Statistic, newItem: Statistic) = oldItem.setlistId == newItem.setlistId

    override fun areContentsTheSame(oldItem: Statistic, newItem: Statistic) = oldItem == newItem
}
