/*
 * Exposes the stored favorite artists as LiveData, requested once from the DAO when the view model
 * is created.
 */
package de.belbenix.concert.setlists.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import de.belbenix.concert.setlists.database.FavoriteDatabaseDAO
import de.belbenix.concert.setlists.model.Artist

class FavoriteArtistViewModel(dataSource: FavoriteDatabaseDAO) : ViewModel() {

    val database = dataSource
    var artists: LiveData<List<Artist>>

    init {
        artists = dataSource.getAll()
    }

}
