/*
 * Creates and versions the SQLite file behind the payment logs. errorlog rows are keyed by an id
 * the caller supplies, and consumelog rows get an autoincrement id. SQLiteOpenHelper calls
 * onCreate on first open and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.ixrorio.kuronekopayment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind PaymentLogDatabase: errorlog (_id, jsonLog) and consumelog (_id,
 * seqno, itemid, token).
 */
final class PaymentDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "kuronekopayment.db";
    /**
     * Raising this value makes existing installs run onUpgrade, which drops both tables.
     */
    private static final int DATABASE_VERSION = 2;

    PaymentDatabase(final PaymentLogDatabase owner, final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // _id has no AUTOINCREMENT, so callers choose the ids, such as the fixed Integer.MAX_VALUE
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS errorlog (_id INTEGER PRIMARY KEY, jsonLog TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS consumelog (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " seqno TEXT, itemid TEXT, token TEXT)");
    }

    /**
     * Drops both tables and creates them again; stored logs are lost.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS errorlog");
        db.execSQL("DROP TABLE IF EXISTS consumelog");
        onCreate(db);
    }
}
