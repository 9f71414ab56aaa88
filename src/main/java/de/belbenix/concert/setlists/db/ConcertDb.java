/*
 * Database file name and schema version handed to the SQLite open helper.
 */
package de.belbenix.concert.setlists.db;

public class ConcertDb {
	public static final int DATENBANK_VERSION = 2;
	public static final String DATENBANK_NAME = "concert.db";
}
