/*
 * Keeps file transfer records in the file_info table. Upload entries are looked up by file path
 * and size and return their stored JSON, while download entries are looked up by sha and return
 * the local file path. Both kinds share one table, so each add method first deletes rows that
 * clash on its own key.
 */
package com.selvono.hrsanjiu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IMFileDao {

	private DbOpenHelper dbOpenHelper;

	public IMFileDao(Context context) {
		dbOpenHelper = DbOpenHelper.getInstance(context);
	}

	public String getUploadInfo(String path, String size) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select * from file_info where filePath=? and fileSize=?";
			// Only the json of the first matching row is returned, and null when no row has both
			// the same path and the same size string, so a changed size misses the record.
			Cursor cursor = db.rawQuery(sql, new String[] { path, size });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String json = cursor.getString(cursor
							.getColumnIndex("json"));
					return json;
				}
			}
		}
		return null;
	}

	public long addUploadInfo(String json, String sha, String filePath,
			String fileSize) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removing earlier rows for this path keeps at most one record per path, including
			// dropping one added by addDownloadInfo.
			db.delete("file_info", "filePath=?", new String[] { filePath });
			ContentValues values = new ContentValues();
			values.put("json", json);
			values.put("sha", sha);
			values.put("filePath", filePath);
			values.put("fileSize", fileSize);
			// Returns the new row id, or -1 if the insert fails.
			return db.insert("file_info", null, values);
		}
		return -1;
	}

	public String getDownloadInfo(String sha) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select filePath from file_info where sha=?";
			Cursor cursor = db.rawQuery(sql, new String[] { sha });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(cursor
							.getColumnIndex("filePath"));
					return filePath;
				}
			}
		}
		return null;
	}

	public long addDownloadInfo(String json, String sha, String filePath,
			String fileSize) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Keyed by sha instead of path, so a later download of the same content replaces the
			// earlier entry, whichever method stored it.
			db.delete("file_info", "sha=?", new String[] { sha });
			ContentValues values = new ContentValues();
			values.put("json", json);
			values.put("sha", sha);
			values.put("filePath", filePath);
			values.put("fileSize", fileSize);
			return db.insert("file_info", null, values);
		}
		return -1;
	}
}
