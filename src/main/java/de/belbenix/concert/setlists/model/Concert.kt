package de.belbenix.concert.setlists.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved concert; timestamp is the time it was saved, in milliseconds.
 */
@Entity(tableName = "concert_table")
data class Concert(
    var type: String,
    var title: String,
    var url: String,
    @PrimaryKey
    var setlistId: String,
    @ColumnInfo(name = "date")
    var timestamp: Long
)
