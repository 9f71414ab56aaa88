/*
 * Column names of the saved-search table, shared by SQL and cursor reads.
 */
package de.belbenix.concert.setlists.db.savedsearch;

interface SavedSearchColumns {
    String ID = "_ID";
    String URL = "URL";
    String TITLE = "TITLE";
    String TIMESTAMP = "TIMESTAMP";
    String TYPE = "TYPE";
}
