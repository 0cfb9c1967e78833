/*
 * Stores message ids in receipt_info: addMessage stores one id per row, getMessages joins all
 * stored ids with semicolons, and removeMsg takes such a joined string and deletes each id.
 */
package com.selvono.hrsanjiu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class PushReceiptDao {
	private static final String TABLE_NAME = "receipt_info";
	private DbOpenHelper dbOpenHelper;
	private Context mContext;

	public PushReceiptDao(Context context) {
		mContext = context;
		dbOpenHelper = DbOpenHelper.getInstance(mContext);
	}

	public boolean addMessage(String msgId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("msgId", msgId);
			// insert returns -1 on failure, which becomes false here; duplicate ids are accepted
			// because msgId is not unique.
			long insert = db.insert(TABLE_NAME, null, values);
			if (insert != -1)
				return true;
		}
		return false;
	}

	public String getMessages() {
		String msgIds = "";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select msgId from " + TABLE_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String msgId = cursor.getString(cursor
							.getColumnIndex("msgId"));
					// Each id gets a trailing separator; for ids a and b this builds a;b; and the
					// trim below yields a;b.
					msgIds += msgId + ";";
				}
			}
		}
		if (!TextUtils.isEmpty(msgIds))
			msgIds = msgIds.substring(0, msgIds.length() - 1);
		return msgIds;
	}

	public void removeMsg(String msgIds) {
		if (!TextUtils.isEmpty(msgIds)) {
			// Splits the same semicolon-joined format getMessages produces, so passing its result
			// deletes exactly those ids, including every duplicate row of each.
			String[] args = msgIds.split(";");
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			if (db.isOpen()) {
				for (String msgId : args)
					db.delete(TABLE_NAME, "msgId=?", new String[] { msgId });
			}
		}
	}

}
