package de.belbenix.concert.setlists.model

import androidx.room.TypeConverter
import java.time.LocalDate

/**
 * Stores a LocalDate as ISO text (yyyy-MM-dd), so a LIKE '%MM-dd' matches month and day.
 */
class DateConverters {
    @TypeConverter
    fun toLocalDate(value: String?): LocalDate? = value?.let(LocalDate::parse)

    @TypeConverter
    fun fromLocalDate(date: LocalDate?): String? = date?.toString()
}
