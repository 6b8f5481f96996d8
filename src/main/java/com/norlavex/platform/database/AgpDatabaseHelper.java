/*
 * Creates and upgrades the SQLite schema for a two-table account store: PLAYER holds account rows
 * keyed by egls_account, and LAST holds egls_account values. onCreate builds each table's
 * statement from parallel name and type arrays through createTable and its two string helpers.
 * onUpgrade drops both tables and rebuilds them, so raising the version discards every stored row.
 */
package com.norlavex.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.components.DebugLog;

/**
 * Database Helper
 */
public class AgpDatabaseHelper extends SQLiteOpenHelper {

    AgpDatabaseHelper(Context context) {
        // Version 7 is the schema version; opening with a higher number runs onUpgrade and wipes
        // both tables.
        super(context, "info_agp.db", null, 7);
    }

    /**
     * Return column names string
     */
    private String joinColumnNames(String[] pNameList) {
        StringBuffer sbOut = new StringBuffer();
        for (int i = 0; i < pNameList.length; i++) {
            sbOut.append(pNameList[i] + ",");
        }
        // Strips the trailing comma, so {"a","b"} gives "a,b"; an empty array gives "".
        if (sbOut.length() > 0)
            sbOut.deleteCharAt(sbOut.length() - 1);
        return sbOut.toString();
    }

    /**
     * Return column definitions string
     */
    private String columnDefinitions(String[] pNameList, String[] pTypeList) {
        StringBuffer sbOut = new StringBuffer();
        for (int i = 0; i < pNameList.length; i++) {
            // Each definition keeps a trailing ", " because createTable appends the PRIMARY KEY
            // clause right after it.
            sbOut.append(pNameList[i] + " " + pTypeList[i] + ", ");
        }
        return sbOut.toString();
    }

    /**
     * Drop table
     */
    private void dropTable(SQLiteDatabase db, String pTable) {
        db.execSQL("DROP TABLE IF EXISTS " + pTable);
    }

    /**
     * Create table
     */
    private void createTable(SQLiteDatabase db, String pTable, String[] pColumns, String[] pColumnsType, String[] pPrimaryKeys) {
        DebugLog.log("AGPDBHelper -> createTable()");
        // Null or empty arrays, or column and type arrays of different lengths, create nothing and
        // report no error.
        if (pTable == null || pTable.length() == 0 || pColumns == null || pColumns.length == 0 || pColumnsType == null || pColumnsType.length == 0
                || pPrimaryKeys == null || pPrimaryKeys.length == 0 || pColumns.length != pColumnsType.length) {
        } else {
            // For LAST this yields "CREATE TABLE IF NOT EXISTS LAST(egls_account VARCHAR NOT NULL,
            // PRIMARY KEY (egls_account))".
            String strTableCreate = "CREATE TABLE IF NOT EXISTS " + pTable + "(" + columnDefinitions(pColumns, pColumnsType) + "PRIMARY KEY (" + joinColumnNames(pPrimaryKeys) + "))";
            db.execSQL(strTableCreate);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String TABLE_PLAYER = "PLAYER";
        // Names and types are matched by index, so both arrays must keep the same order and length
        // (12).
        String[] PLAYER_COLUMNS = {"account_type", "login_type", "user_account", "egls_account", "user_password", "egls_uid", "channel_uid", "egls_token", "channel_token", "extra_1", "extra_2",
                "extra_3"};
        String[] PLAYER_COLUMNS_TYPE = {"VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "TEXT"};
        String[] PLAYER_KEYS = {"egls_account"};
        createTable(db, TABLE_PLAYER, PLAYER_COLUMNS, PLAYER_COLUMNS_TYPE, PLAYER_KEYS);

        String TABLE_LAST = "LAST";
        String[] LAST_COLUMNS = {"egls_account"};
        String[] LAST_COLUMNS_TYPE = {"VARCHAR NOT NULL"};
        String[] LAST_KEYS = {"egls_account"};
        createTable(db, TABLE_LAST, LAST_COLUMNS, LAST_COLUMNS_TYPE, LAST_KEYS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Upgrade logic
            dropTable(db, "PLAYER");
            dropTable(db, "LAST");
            onCreate(db);
        }
    }

}
