/*
 * Stores, lists, updates and deletes saved-search rows in a local SQLite table through an
 * SQLiteOpenHelper. The helper creates the table on first open and drops and recreates it when the
 * schema version changes. Each public method opens the database, runs one insert, query, delete or
 * update, and closes it before returning. insertOrUpdate first looks the id up and then hands off
 * to insertData or updateData, each of which runs its statement inside its own transaction.
 */
package de.belbenix.concert.setlists.db.savedsearch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import de.belbenix.concert.setlists.db.ConcertDb;
import de.belbenix.concert.setlists.domain.SavedSearchModel;

import java.util.ArrayList;
import java.util.List;

public class SavedSearchDao extends SQLiteOpenHelper {

    private static final String TAG = "SavedSearchDao";

    public SavedSearchDao(Context context) {
        // A null cursor factory selects the default; raising ConcertDb.DATENBANK_VERSION makes the
        // helper call onUpgrade on the next open.
        super(context, ConcertDb.DATENBANK_NAME, null, ConcertDb.DATENBANK_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SavedSearchTbl.SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row, because the table is dropped before
        // onCreate builds it empty again.
        db.execSQL(SavedSearchTbl.SQL_DROP);
        onCreate(db);
    }

    /**
     * The id comes from AUTOINCREMENT and the timestamp from CURRENT_TIMESTAMP in the SQL, so only
     * type, url and title are bound, in that placeholder order.
     */
    public void insertData(String type, String url, String title) throws SQLiteException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        SQLiteStatement statement = sqLiteDatabase.compileStatement(SavedSearchTbl.STMT_MIN_INSERT);
        sqLiteDatabase.beginTransaction();
        try {
            statement.bindString(1, type);
            statement.bindString(2, url);
            statement.bindString(3, title);

            statement.executeInsert();
            // Reached only after executeInsert returns; on any earlier failure endTransaction
            // rolls the insert back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e(TAG, "Fehler beim Einuegen eines Datensatzes. " + t);
        } finally {
            // The transaction must end before the statement and the connection are closed.
            sqLiteDatabase.endTransaction();
            statement.close();
            sqLiteDatabase.close();
        }
    }

    /**
     * Returns every row, newest timestamp first, or an empty list when the table has no rows.
     */
    public List<SavedSearchModel> getData() throws SQLiteException {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        Cursor cursor =
                sqLiteDatabase.query(SavedSearchTbl.TABLE_NAME, SavedSearchTbl.ALL_COLUMNS, null,
                        null, null, null, SavedSearchTbl.DEFAULT_SORT_ORDER);
        cursor.moveToFirst();

        List<SavedSearchModel> lstData = new ArrayList<>();
        // The do-while loop below reads before it checks, so an empty cursor has to be handled
        // here first.
        if (cursor.getCount() == 0) {
            cursor.close();
            sqLiteDatabase.close();
            return lstData;
        }
        do {
            SavedSearchModel savedSearchModel = new SavedSearchModel();

            // The INTEGER id is read as text, so an id of 7 arrives as "7".
            savedSearchModel.setId(cursor.getString(cursor.getColumnIndex(SavedSearchColumns.ID)));
            savedSearchModel.setType(cursor.getString(cursor.
                    getColumnIndex(SavedSearchColumns.TYPE)));
            savedSearchModel.setUrl(cursor.getString(cursor.
                    getColumnIndex(SavedSearchColumns.URL)));
            savedSearchModel.setTitle(cursor.getString(cursor.
                    getColumnIndex(SavedSearchColumns.TITLE)));
            savedSearchModel.setTimestamp(cursor.getString(cursor.
                    getColumnIndex(SavedSearchColumns.TIMESTAMP)));
            lstData.add(savedSearchModel);
        } while (cursor.moveToNext());

        cursor.close();
        sqLiteDatabase.close();
        return lstData;
    }

    public void deleteEntryQuery(String id) throws SQLiteException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        // An id that matches no row deletes nothing and raises no error.
        sqLiteDatabase.delete(SavedSearchTbl.TABLE_NAME, SavedSearchColumns.ID + "=?",
                new String[]{id});
        sqLiteDatabase.close();
    }

    /**
     * The insert path does not use searchId: if "12" is not found, the new row gets the next
     * AUTOINCREMENT id, not 12.
     */
    public void insertOrUpdate(String searchId, String type, String url, String title) {
        SQLiteDatabase db = getReadableDatabase();
        // Read Data
        Cursor cursor =
                db.query(SavedSearchTbl.TABLE_NAME, SavedSearchTbl.ALL_COLUMNS, "_ID = ?",
                        new String[]{searchId}, null, null, SavedSearchTbl.DEFAULT_SORT_ORDER);
        if (cursor.getCount() == 0) {
            // Insert Data
            insertData(type, url, title);
        } else {
            // Update Data
            updateData(searchId, type, url, title);
        }

        cursor.close();
    }

    /**
     * Overwrites type, url and title and refreshes the timestamp; the binds follow STMT_UPDATE's
     * placeholders, with the id last.
     */
    private void updateData(String id, String type, String url, String title) throws SQLiteException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        SQLiteStatement statement = sqLiteDatabase.compileStatement(SavedSearchTbl.STMT_UPDATE);
        sqLiteDatabase.beginTransaction();
        try {
            statement.bindString(1, type);
            statement.bindString(2, url);
            statement.bindString(3, title);
            statement.bindString(4, id);

            statement.executeUpdateDelete();
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e(TAG, "Fehler beim Einuegen eines Datensatzes. " + t);
        } finally {
            sqLiteDatabase.endTransaction();
            statement.close();
            sqLiteDatabase.close();
        }
    }
}
