/*
 * Wraps one writable SQLite handle with two tables. errorlog holds a JSON log under a
 * caller-chosen _id; consumelog holds a seqno, an item id and a token per row. The handle is
 * opened in the constructor and shared by every method until close. Inserts and deletes are
 * synchronized on this object; the query methods are not.
 */
package com.ixrorio.kuronekopayment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class PaymentLogDatabase {
	
	private static final String[] errorLogColumns = {"_id", "jsonLog"};
	private static final String[] consumeLogColumns = {"_id", "seqno", "itemid", "token"};
	
	private PaymentDatabase dbHelper;
	
	private SQLiteDatabase database;
	
	public PaymentLogDatabase(Context context) {
		dbHelper = new PaymentDatabase(this, context);
		database = dbHelper.getWritableDatabase();
	}


	public synchronized long insertErrorLog(int id, String jsonLog) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("jsonLog", jsonLog);

		// SQLiteDatabase.insert returns the new row id, or -1 on an error such as a key conflict.
		return database.insert("errorlog", null, values);
	}

	public synchronized long insertConsumeLog(String seqno, String itemId,
			String token) {
		ContentValues values = new ContentValues();
		values.put("seqno", seqno);
		values.put("itemid", itemId);
		values.put("token", token);

		return database.insert("consumelog", null, values);
	}

	public String findTokenBySeqno(String seqno) {
		Cursor cursor = database.query("consumelog", consumeLogColumns,
				"seqno = ?", new String[] { seqno }, null, null, null);

		String token = null;
		// Returns the token of the first row the query yields, or null when no row has this seqno.
		if (cursor.moveToFirst())
			token = cursor.getString(cursor.getColumnIndex("token"));

		cursor.close();

		return token;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Removes the row with this _id. Returns true only if a row was deleted.
	 */
	public synchronized boolean deleteErrorLog(int id) {
		return database.delete("errorlog", "_id = ?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryErrorLogs() {
		return database.query("errorlog", errorLogColumns, null, null, null,
				null, null);
	}

	public synchronized boolean deleteConsumeLog(String seqno) {
		return database.delete("consumelog", "seqno = ?", new String[] { seqno }) > 0;
	}

	public Cursor queryConsumeLogs() {
		return database.query("consumelog", consumeLogColumns, null, null,
				null, null, null);
	}

	/**
	 * Probes the consumelog table. If the query throws SQLiteException, the helper's onUpgrade is
	 * run from version 1 to 2 on the open handle.
	 */
	public void verifyDatabase() {
		try {
			Cursor consumeLog = queryConsumeLogs();
			if (null != consumeLog) {
				consumeLog.close();
			}
		} catch (SQLiteException e) {
			dbHelper.onUpgrade(database, 1, 2);
		}
	}

	/**
	 * Returns true only if at least one row was deleted; an empty table gives false.
	 */
	public synchronized boolean deleteAllErrorLogs() {
		return database.delete("errorlog", null, null) > 0;
	}

	public synchronized boolean deleteAllConsumeLogs() {
		return database.delete("consumelog", null, null) > 0;
	}

}
