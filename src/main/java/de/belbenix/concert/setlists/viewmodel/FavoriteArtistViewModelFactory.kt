package de.belbenix.concert.setlists.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.belbenix.concert.setlists.database.FavoriteDatabaseDAO

/**
 * Builds [FavoriteArtistViewModel], which needs its DAO as a constructor argument.
 */
class FavoriteArtistViewModelFactory(private val dataSource: FavoriteDatabaseDAO) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FavoriteArtistViewModel(dataSource) as T
}
