package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.player.PayInfo;

/**
 * Database Manager
 */
public class AgpDatabaseManager {

    private AgpDatabaseHelper dbHelper;

    /**
     * The database is opened writable in the constructor, so every manager holds an open
     * connection until close() is called.
     */
    private SQLiteDatabase database;

    /**
     * getWritableDatabase may create or upgrade the file, so building a manager can be slow and
     * should be followed by close().
     */
    public AgpDatabaseManager(Context context) {
        dbHelper = new AgpDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        database.close();
    }

    public void clearLastTable() {
        DebugLog.log("AGPDBManager -> lastClear()");
        this.tableDelete("LAST", null, null);
    }

    /**
     * Delete record from PLAYER table
     *
     * @param pKeyColumn  The key column name.
     * @param pKeyContent The key value.
     */
    public void deletePlayer(String pKeyColumn, String pKeyContent) {
        DebugLog.log("AGPDBManager -> playerDelete()");
        this.tableDelete("PLAYER", pKeyColumn + "=?", new String[]{pKeyContent});
    }

    /**
     * Delete data form table
     *
     * @param pTable      The table name.
     * @param whereClause The where clause.
     * @param whereArgs   The where arguments.
     */
    public void tableDelete(String pTable, String whereClause, String[] whereArgs) {
        // A delete failure is caught and logged, not rethrown, so callers cannot tell whether rows
        // were removed.
        if (database != null) {
            database.beginTransaction();
            try {
                database.delete(pTable, whereClause, whereArgs);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("AGPDBManager -> tableDelete():" + pTable + " delete data failed");
            } finally {
                // The "OK" message is logged from finally, so it also appears after a failure,
                // just after the "failed" line.
                database.endTransaction();
                DebugLog.log("AGPDBManager -> tableDelete():" + pTable + " delete data OK");
            }
        }
    }

    /**
     * Insert or replace data in table
     *
     * @param pTable         The table name.
     * @param nullColumnHack The null column hack.
     * @param values         The values.
     */
    public void tableReplace(String pTable, String nullColumnHack, ContentValues values) {
        // replace() is INSERT OR REPLACE: a row with the same primary key is removed first and the
        // new row takes its place.
        if (database != null) {
            database.beginTransaction();
            try {
                // The returned row id, which is -1 on a conflict or constraint error, is
                // discarded.
                database.replace(pTable, nullColumnHack, values);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("AGPDBManager -> tableReplace():" + pTable + " replace data failed");
            } finally {
                database.endTransaction();
                // The "OK" message is logged even when the replace failed.
                DebugLog.log("AGPDBManager -> tableReplace():" + pTable + " replace data OK");
            }
        }
    }

    /**
     * Insert record into PLAYER table
     *
     * @param pPlayer The player record.
     */
    public void replacePlayer(PayInfo pPlayer) {
        // Each PayInfo getter is written to the PLAYER column of the same name (mobile, mail and
        // nickname to extra_1, extra_2 and extra_3). Keep this mapping in step with the code that
        // reads those columns back.
        DebugLog.log("AGPDBManager -> playerReplace()");
        ContentValues values = new ContentValues();
        values.put("account_type", pPlayer.getAccountType());
        values.put("login_type", pPlayer.getLoginType());
        values.put("user_account", pPlayer.getUserAccount());
        // egls_account is the primary key and is NOT NULL. A null here makes the replace fail, and
        // that failure is only logged.
        values.put("egls_account", pPlayer.getEglsAccount());
        values.put("user_password", pPlayer.getUserPassword());
        values.put("egls_uid", pPlayer.getEglsUid());
        values.put("channel_uid", pPlayer.getChannelUid());
        values.put("egls_token", pPlayer.getEglsToken());
        values.put("channel_token", pPlayer.getChannelToken());
        values.put("extra_1", pPlayer.getMobile());
        values.put("extra_2", pPlayer.getMail());
        values.put("extra_3", pPlayer.getNickname());
        this.tableReplace("PLAYER", null, values);
    }

    /**
     * Insert record into LAST table
     *
     * @param pKeyContent The account to store.
     */
    public void replaceLast(String pKeyContent) {
        DebugLog.log("AGPDBManager -> lastReplace()");
        ContentValues values = new ContentValues();
        // LAST is keyed on egls_account, so calling this with a new account adds a row instead of
        // replacing the old one. Call clearLastTable first if LAST must hold a single account.
        values.put("egls_account", pKeyContent);
        this.tableReplace("LAST", null, values);
    }

    /**
     * Update data of table
     *
     * @param pTable      The table name.
     * @param values      The values.
     * @param whereClause The where clause.
     * @param whereArgs   The where arguments.
     */
    public void tableUpdate(String pTable, ContentValues values, String whereClause, String[] whereArgs) {
        if (database != null) {
            database.beginTransaction();
            try {
                database.update(pTable, values, whereClause, whereArgs);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("AGPDBManager -> tableUpdate():" + pTable + " update data failed");
            } finally {
                database.endTransaction();
                DebugLog.log("AGPDBManager -> tableUpdate():" + pTable + " update data OK");
            }
        }
    }

    public void updatePlayer(ContentValues values, String pKeyColumn, String[] pKeyContent) {
        // pKeyColumn is concatenated into SQL, so it must be a real column name. pKeyContent needs
        // exactly one element to bind the single "?".
        this.tableUpdate("PLAYER", values, pKeyColumn + "=?", pKeyContent);
    }

    /**
     * Query from table
     *
     * @param pTable        The table name.
     * @param selection     The selection.
     * @param selectionArgs The selection arguments.
     * @return The cursor.
     */
    public Cursor tableQuery(String pTable, String selection, String[] selectionArgs) {
        // This uses database without the null check the write methods have. The returned cursor
        // must be closed by the caller.
        return database.query(pTable, null, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Query record from PLAYER table
     *
     * @param pKeyColumn  The key column name.
     * @param pKeyContent The key value.
     * @return The cursor.
     */
    public Cursor queryPlayer(String pKeyColumn, String pKeyContent) {
        // As in updatePlayer, only the value is bound; the column name is placed into the SQL
        // text.
        return this.tableQuery("PLAYER", pKeyColumn + "=?", new String[]{pKeyContent});
    }

    /**
     * Query records with account type 1 from PLAYER table
     *
     * @return The cursor.
     */
    public Cursor queryGuestPlayers() {
        // account_type is stored as text, so the value is matched as the string "1".
        return this.tableQuery("PLAYER", "account_type=?", new String[]{"1"});
    }

    /**
     * Query the PLAYER records of the account stored in LAST table
     *
     * @return The cursor.
     */
    public Cursor queryPlayerAccounts() {
        // The result holds one row per PLAYER whose account appears in LAST. With several LAST
        // rows, callers that read only the first row get whichever one SQLite returns first.
        return database.rawQuery("SELECT PLAYER.*,LAST.egls_account FROM PLAYER INNER JOIN LAST ON PLAYER.egls_account=LAST.egls_account", null);
    }

    /**
     * Is there any record on LAST table or not
     *
     * @return true if LAST table has records.
     */
    public boolean isLastHaveData() {
        boolean result = false;
        Cursor cursor = this.tableQuery("LAST", null, null);
        // If cursor were null, the close() call below would throw NullPointerException, so this
        // branch handles only empty results safely.
        if (cursor == null || cursor.getCount() <= 0) {
            DebugLog.log("AGPDBManager -> isLastHaveData():false");
            result = false;
            cursor.close();
        } else {
            DebugLog.log("AGPDBManager -> isLastHaveData():true");
            result = true;
            cursor.close();
        }
        return result;
    }
}
