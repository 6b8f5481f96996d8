/*
 * Wraps one writable SQLite database opened through IabDBHelper in the constructor. Each write
 * runs in its own transaction and only logs a failure, so callers never see an exception from a
 * write. Query methods return an open Cursor that the caller closes; closeDB closes the database
 * itself.
 */
package com.norlavex.socialization.google.play;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.socialization.components.AGSTester;

/**
 * 功能：Google支付数据库管理器
 * 
 */

public class IabDBManager
{
	private SQLiteDatabase db;
	
	private IabDBHelper helper;
	
	/**
	 * 构造方法
	 * 
	 * @param ctx
	 */
	public IabDBManager(Context ctx)
	{
		helper = new IabDBHelper(ctx);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB()
	{
		if (db != null)
		{
			db.close();
		}
	}
	
	/**
	 * 查询表
	 * 
	 * @param table
	 * @param developerPayload
	 * @return
	 */
	public Cursor developerPayloadSelect(String table, String developerPayload)
	{
		// Matches rows by the extra_1 column with a bound ? argument; an unknown payload gives an
		// empty cursor.
		Cursor cursor = db.query(table, null, "extra_1=?", new String[] { developerPayload }, null, null, null);
		
		AGSTester.printDebug("[IabDBManager - developerPayloadSelect()]");
		return cursor;
	}
	
	/**
	 * 删除表记录
	 * 
	 * @param table
	 * @param strWhere
	 * @param whereArgs
	 */
	public void tableDelete(String table, String strWhere, String[] whereArgs)
	{
		if (db != null)
		{
			// If delete throws, setTransactionSuccessful is skipped, so endTransaction rolls the
			// change back and the exception is only logged.
			db.beginTransaction();
			try
			{
				db.delete(table, strWhere, whereArgs);
				db.setTransactionSuccessful();
				
				AGSTester.printDebug("[IabDBManager - tableDelete()]");
			}
			catch (Exception ex)
			{
				AGSTester.printDebug("[IabDBManager - tableDelete():e = " + ex.getMessage() + "]");
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 插入表
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 */
	public void tableInsert(String table, String nullColumnHack, ContentValues values)
	{
		if (db != null)
		{
			db.beginTransaction();
			try
			{
				db.insert(table, nullColumnHack, values);
				db.setTransactionSuccessful();
				
				AGSTester.printDebug("[IabDBManager - tableInsert()]");
			}
			catch (Exception ex)
			{
				AGSTester.printDebug("[IabDBManager - tableInsert():e = " + ex.getMessage() + "]");
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 替换表
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 */
	public void tableReplace(String table, String nullColumnHack, ContentValues values)
	{
		if (db != null)
		{
			db.beginTransaction();
			try
			{
				// replace inserts the row, or removes a row that conflicts on a unique constraint
				// and inserts this one, so storing the same order twice keeps one row when the
				// schema makes it unique.
				db.replace(table, nullColumnHack, values);
				db.setTransactionSuccessful();
				
				AGSTester.printDebug("[IabDBManager - tableReplace()]");
			}
			catch (Exception ex)
			{
				AGSTester.printDebug("[IabDBManager - tableReplace():e = " + ex.getMessage() + "]");
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * 查询所有
	 * 
	 * @param table
	 * @return
	 */
	public Cursor tableSelectAll(String table)
	{
		// The table name goes into the SQL text as given, unlike developerPayloadSelect, which
		// binds its value.
		Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
		
		AGSTester.printDebug("[IabDBManager - tableSelectAll()]");
		return cursor;
	}
}
