/*
 * Holds one writable connection from OneStoreDBHelper, opened in the constructor, and runs each
 * delete, insert or replace in its own transaction; closeDB ends use of that connection.
 */
package com.norlavex.socialization.onestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class OneStoreDBManager {

	private OneStoreDBHelper helper = null;
	private SQLiteDatabase db;

	public OneStoreDBManager(Context context) {
		helper = new OneStoreDBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void closeDB() {
		if (db != null) {
			db.close();
		}
	}

	public void tableDelete(String tableName, String whereClause, String[] whereArgs) {
		if (db == null) {
			return;
		}
		// setTransactionSuccessful is reached only if the delete did not throw; otherwise
		// endTransaction rolls the change back.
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

	public void tableInsert(String table, String nullColumnHack, ContentValues values) {
		if (db == null) {
			return;
		}
		db.beginTransaction();
		try {
			// A duplicate orderId and txid pair makes insert return -1 rather than throw, so the
			// row is skipped and the transaction still commits.
			db.insert(table, nullColumnHack, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	public void tableReplace(String table, String nullColumnHack, ContentValues values) {
		if (db == null) {
			return;
		}
		db.beginTransaction();
		try {
			// Replace removes a row with the same orderId and txid and inserts the new one, acting
			// as an upsert.
			db.replace(table, nullColumnHack, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public Cursor tableSelect(String tableName) {
		// Returns every row of the table; the caller owns the cursor and must close it.
		return db.rawQuery("SELECT * FROM " + tableName, null);
	}
}
