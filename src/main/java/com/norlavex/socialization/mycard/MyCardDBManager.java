package com.norlavex.socialization.mycard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps one writable database opened in the constructor. Each write runs in its own transaction,
 * and the caller must call closeDB.
 */
public class MyCardDBManager {
    /** Database instance, used to operation the database. */
    private SQLiteDatabase db;
    /** db helper. */
    private MyCardDBHelper helper;

    /** Initialization. */
    public MyCardDBManager(Context context) {
        helper = new MyCardDBHelper(context);

        // Get writable database
        db = helper.getWritableDatabase();
    }

    /** Close db. */
    public void closeDB() {
        if (db != null)
            db.close();
    }

    /**
     * Delete one or more items in table.
     *
     * @param tableName
     *            table this time to operation.
     * @param whereClause
     *            where clause for operation.
     * @param whereArgs
     *            where arguments for operation.
     */
    public void tableDelete(String tableName, String whereClause, String[] whereArgs) {
        if (db != null) {
            // The delete is committed only if setTransactionSuccessful is reached. An exception
            // rolls it back and is printed, not rethrown.
            db.beginTransaction();
            try {
                db.delete(tableName, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Insert data to table.
     *
     * @param tableName
     *            table this time to operation.
     * @param nullColumnHack
     *            if no data could be inserted, this column value should be
     *            null.
     * @param values
     *            ContentValues of data to insert.
     */
    public void tableInsert(String tableName, String nullColumnHack, ContentValues values) {
        if (db != null) {
            db.beginTransaction();
            try {
                db.insert(tableName, nullColumnHack, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Insert or Replace data to table.
     *
     * @param tableName
     *            table this time to operation.
     * @param nullColumnHack
     *            column that may be set to null when values is empty.
     * @param values
     *            ContentValues of data to insert.
     */
    public void tableReplace(String tableName, String nullColumnHack, ContentValues values) {
        if (db != null) {
            db.beginTransaction();
            try {
                // replace removes any row that conflicts on a unique key before inserting, so a
                // stored order can be written again without error.
                db.replace(tableName, nullColumnHack, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Select all results.
     *
     * @param tableName
     *            Table to select all.
     */
    public Cursor tableSelect(String tableName) {
        // The caller owns the returned cursor and must read it before calling closeDB.
        return db.rawQuery("SELECT * FROM " + tableName, null);
    }

}
