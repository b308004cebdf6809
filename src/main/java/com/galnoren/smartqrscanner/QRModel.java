/*
 * Immutable holder for one scanned text with its id and date; the history list and the tests read
 * it back through the three getters.
 */
package com.galnoren.smartqrscanner;

/**
 * One history row: its text, id and date, in the order of the columns GetData reads.
 */
public class QRModel {
    private String text;
    private String id;
    private String date;

    public QRModel(String text, String id, String date) {
        this.text = text;
        this.id = id;
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
