/*
 * Holds the names the database code shares: the file scanned_history, the table history, and its
 * columns text, id and date.
 */
package com.galnoren.smartqrscanner;

import android.provider.BaseColumns;

public class TableData {

    public TableData(){

    }
    public static abstract class TableInfo implements BaseColumns{
        public static final String TEXT = "text";
        public static final String ID = "id";
        public static final String DATE = "date";
        public static final String DATABASE_NAME = "scanned_history";
        public static final String TABLE_NAME = "history";
    }
}
