/*
 * Opens the SQLite file info_iab.db at schema version 1 and creates the GooglePlay table when the
 * file is first created.
 */
package com.norlavex.socialization.google.play;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功能：Google支付数据库（表GooglePlay，orderId为主键，replace时覆盖同一订单）
 */
public class IabDBHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "info_iab.db";
	
	public IabDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS GooglePlay(orderId VARCHAR PRIMARY KEY, appId VARCHAR, signature VARCHAR, data VARCHAR, "
				+ "purchaseTime VARCHAR, extra_1 TEXT)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Raising DATABASE_VERSION drops the table and recreates it empty, so every stored order
		// row is lost on that upgrade.
		if (newVersion > oldVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS GooglePlay");
			onCreate(db);
		}
	}
}
