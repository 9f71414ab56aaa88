package de.belbenix.concert.setlists.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.belbenix.concert.setlists.database.StatisticDAO

/**
 * Builds [HistoryViewModel], which needs its DAO as a constructor argument.
 */
class HistoryViewModelFactory(private val dataSource: StatisticDAO) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HistoryViewModel(dataSource) as T
}
