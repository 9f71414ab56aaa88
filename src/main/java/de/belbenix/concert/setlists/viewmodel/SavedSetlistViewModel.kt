/*
 * Exposes all saved concerts as LiveData, requested once from the DAO when the view model is
 * created.
 */
package de.belbenix.concert.setlists.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import de.belbenix.concert.setlists.database.ConcertDAO
import de.belbenix.concert.setlists.model.Concert

class SavedSetlistViewModel(dataSource: ConcertDAO) : ViewModel() {

    val database = dataSource
    var concerts: LiveData<List<Concert>>

    init {
        concerts = dataSource.getAll()
    }

}
