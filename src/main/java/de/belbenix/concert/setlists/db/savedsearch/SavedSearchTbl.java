/*
 * SQL text for the saved-search table: create and drop statements, an insert and an update that
 * both let SQLite stamp CURRENT_TIMESTAMP, plus the column list and sort order used by queries.
 * Parameters are positional, so the DAO's bind order must follow the order written here.
 */
package de.belbenix.concert.setlists.db.savedsearch;

final class SavedSearchTbl implements SavedSearchColumns {
    /**
     * Placeholders 1 to 3 are type, url and title, and 4 is the id.
     */
    static final String STMT_UPDATE =
            "UPDATE " + SavedSearchTbl.TABLE_NAME + " SET " + SavedSearchColumns.TYPE + " = ?, " +
                    SavedSearchColumns.URL + " = ?, " + SavedSearchColumns.TITLE + " = ?, " +
                    SavedSearchColumns.TIMESTAMP + " = CURRENT_TIMESTAMP WHERE "
                    + SavedSearchColumns.ID + " = ?";
    /**
     * Omitting the id lets AUTOINCREMENT assign it.
     */
    static final String STMT_MIN_INSERT =
            "INSERT INTO " + SavedSearchTbl.TABLE_NAME + " (" + SavedSearchColumns.TYPE + ", " +
                    SavedSearchColumns.URL + ", " + SavedSearchColumns.TITLE + ", " + SavedSearchColumns.TIMESTAMP +
                    ") VALUES (?, ?, ?, CURRENT_TIMESTAMP)";

    static final String TABLE_NAME = "savedsearch";

    static final String SQL_DROP = "DROP TABLE IF EXISTS " + SavedSearchTbl.TABLE_NAME;

    /**
     * TYPE, TITLE and URL reject NULL.
     */
    static final String SQL_CREATE =
            "CREATE TABLE " + SavedSearchTbl.TABLE_NAME + " (" + SavedSearchColumns.ID +
                    "  INTEGER PRIMARY KEY AUTOINCREMENT," + SavedSearchColumns.TYPE +
                    " TEXT NOT NULL," + SavedSearchColumns.TITLE + " TEXT NOT NULL," +
                    SavedSearchColumns.URL + " TEXT NOT NULL," + SavedSearchColumns.TIMESTAMP +
                    " INTEGER );";

    /**
     * Reads look columns up by name, so this order matters only for the projection.
     */
    static final String[] ALL_COLUMNS =
            {SavedSearchColumns.ID, SavedSearchColumns.TYPE, SavedSearchColumns.URL,  SavedSearchColumns.TITLE,
                    SavedSearchColumns.TIMESTAMP};

    /**
     * CURRENT_TIMESTAMP text such as 2020-01-02 10:00:00 sorts lexically in time order, so DESC
     * puts the newest first.
     */
    static final String DEFAULT_SORT_ORDER = SavedSearchColumns.TIMESTAMP + " DESC";

    /**
     * Holds constants only and is never instantiated.
     */
    private SavedSearchTbl() {
    }
}
