/*
 * Carries one saved-search record as five nullable strings: id, type, url, title and timestamp.
 * The getters and setters do no checking or conversion, so a field reads null until it is set, and
 * timestamp stays as whatever text was stored, with no parsing.
 */
package de.belbenix.concert.setlists.domain;

/**
 * One row of the old savedsearch table, as SavedSearchDao reads it.
 */
public class SavedSearchModel {
    private String id;
    private String type;
    private String url;
    private String title;
    private String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
