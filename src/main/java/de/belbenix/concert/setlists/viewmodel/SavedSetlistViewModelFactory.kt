package de.belbenix.concert.setlists.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.belbenix.concert.setlists.database.ConcertDAO

/**
 * Builds [SavedSetlistViewModel], which needs its DAO as a constructor argument.
 */
class SavedSetlistViewModelFactory(private val dataSource: ConcertDAO) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SavedSetlistViewModel(dataSource) as T
}
