/*
 * Stores the scan history in one SQLite table and reads it back. The helper opens the database
 * file named in TableData, and onCreate builds the table only when that file is first made.
 * AddData and DeleteData each open a writable connection through the helper passed in and close it
 * when done. GetData returns a cursor over all rows, and the caller must close that cursor.
 */
package com.galnoren.smartqrscanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOperations extends SQLiteOpenHelper {

    Context ctx;
    /**
     * The table has no primary key; GenerateRandomId keeps ids apart. This column order must stay
     * in step with the column indices read in MainActivity.GetDataFromDatabase.
     */
    public String CREATE_QUERY = "CREATE TABLE " + TableData.TableInfo.TABLE_NAME + " ( " + TableData.TableInfo.TEXT + " TEXT, "
            + TableData.TableInfo.ID + " TEXT, "
            + TableData.TableInfo.DATE + " TEXT );";
    public static int DATABASE_VERSION = 1;

    public DatabaseOperations(Context context) {
        // SQLiteOpenHelper calls onCreate only when this database file does not exist yet, and
        // calls onUpgrade only when DATABASE_VERSION rises above the stored version.
        super(context, TableData.TableInfo.DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
        Log.d("Database operations", "Datebase created");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_QUERY);
        Log.d("Database operations", "Datebase created");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Removes every row whose id equals the given id and returns how many rows went, 0 when none
     * match; the where clause writes the column name "id" directly, the same value as
     * TableInfo.ID.
     */
    public long DeleteData(DatabaseOperations dop, String id) {
        SQLiteDatabase sqLiteDatabase = dop.getWritableDatabase();
        String where_clause = "id = ? ";
        long Delete = sqLiteDatabase.delete(TableData.TableInfo.TABLE_NAME, where_clause, new String[]{id});
        sqLiteDatabase.close();
        return Delete;
    }

    public void AddData(DatabaseOperations dop, String text, String id, String date) {
        SQLiteDatabase sqLiteDatabase = dop.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TableData.TableInfo.TEXT, text);
        values.put(TableData.TableInfo.ID, id);
        values.put(TableData.TableInfo.DATE, date);
        sqLiteDatabase.insert(TableData.TableInfo.TABLE_NAME, null, values);
        sqLiteDatabase.close();
    }

    public Cursor GetData(DatabaseOperations dop) {
        SQLiteDatabase sqLiteDatabase = dop.getReadableDatabase();
        // This projection fixes the column indices the caller reads: 0 is text, 1 is id, 2 is
        // date.
        String[] columns = {TableData.TableInfo.TEXT, TableData.TableInfo.ID, TableData.TableInfo.DATE};
        // No selection and no ordering, so every row comes back in the order SQLite gives; the
        // database is left open for the cursor.
        Cursor cursor = sqLiteDatabase.query(TableData.TableInfo.TABLE_NAME, columns, null, null, null, null, null);
        return cursor;
    }

}
