/*
 * Opens the info_ost.db SQLite database and defines its one table from the names in
 * OneStoreConstants. onCreate builds the table on first open, and onUpgrade drops and rebuilds it,
 * so every stored row is lost whenever the version rises.
 */
package com.norlavex.socialization.onestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OneStoreDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes devices with an older database run onUpgrade, which discards all
	 * rows.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "info_ost.db";

	public OneStoreDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private void createTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();

		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(OneStoreConstants.TABLE_NAME_INFO);
		builder.append("(");
		builder.append(OneStoreConstants.FIELD_TXID);
		// The six core columns reject null, so values written later must include each of them.
		builder.append(" VARCHAR NOT NULL, ");
		builder.append(OneStoreConstants.FIELD_RECEIPT);
		builder.append(" VARCHAR NOT NULL, ");
		builder.append(OneStoreConstants.FIELD_TIME);
		builder.append(" VARCHAR NOT NULL, ");
		builder.append(OneStoreConstants.FIELD_ORDER_ID);
		builder.append(" VARCHAR NOT NULL, ");
		builder.append(OneStoreConstants.FIELD_APP_ID);
		builder.append(" VARCHAR NOT NULL, ");
		builder.append(OneStoreConstants.FIELD_SANDBOX);
		builder.append(" VARCHAR NOT NULL, ");
		builder.append(OneStoreConstants.FIELD_EXTRA_1);
		builder.append(" TEXT, ");
		builder.append(OneStoreConstants.FIELD_EXTRA_2);
		builder.append(" TEXT, ");
		builder.append(OneStoreConstants.FIELD_EXTRA_3);
		builder.append(" TEXT, ");
		builder.append(OneStoreConstants.FIELD_EXTRA_4);
		builder.append(" TEXT, ");
		builder.append(OneStoreConstants.FIELD_EXTRA_5);
		builder.append(" TEXT, ");
		// Composite key on orderId and txid: a repeated pair fails on insert and overwrites the
		// old row on replace.
		builder.append("PRIMARY KEY (");
		builder.append(OneStoreConstants.FIELD_ORDER_ID);
		builder.append(",");
		builder.append(OneStoreConstants.FIELD_TXID);
		builder.append("))");

		db.execSQL(builder.toString());
	}

	private void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a rising version rebuilds the table; the drop must precede the create, since CREATE
		// TABLE IF NOT EXISTS would otherwise keep the old schema.
		if (newVersion > oldVersion) {
			dropTable(db, OneStoreConstants.TABLE_NAME_INFO);
			createTable(db);
		}
	}
}
