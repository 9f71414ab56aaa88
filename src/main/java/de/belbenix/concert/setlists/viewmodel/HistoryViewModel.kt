/*
 * Holds the statistics matching today's month and day, requested once from the DAO when the view
 * model is created.
 */
package de.belbenix.concert.setlists.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import de.belbenix.concert.setlists.database.StatisticDAO
import de.belbenix.concert.setlists.model.Statistic

import java.time.LocalDate
import java.time.format.DateTimeFormatter

class HistoryViewModel(dataSource: StatisticDAO) : ViewModel() {

    val database = dataSource
    var statistic: LiveData<List<Statistic>>
    private val dateFormatter = DateTimeFormatter.ofPattern("MM-dd")

    init {
        // The argument is % followed by today's month-day, so on 15 March the DAO receives
        // "%03-15".
        statistic = dataSource.getByDate("%" + LocalDate.now().format(dateFormatter))
    }
}
