/*
 * Opens the app's SQLite file for MyCard orders; onCreate builds its single table, and a version
 * increase recreates that table.
 */
package com.norlavex.socialization.mycard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * MyCard order database: table Mycard, one row per authCode.
 */
public class MyCardDBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "info_mycard.db";

    public MyCardDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, so a second row with an existing authCode breaks the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS Mycard(authCode VARCHAR PRIMARY KEY, amount VARCHAR, myCardTradeNo VARCHAR, "
                + "facTradeSeq VARCHAR, currency VARCHAR, myCardType VARCHAR, promoCode VARCHAR, payResult VARCHAR, "
                + "paymentType VARCHAR, returnCode VARCHAR, returnMsg VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A higher version drops the table with all of its rows and builds it again empty.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS Mycard");
            onCreate(db);
        }
    }
}
