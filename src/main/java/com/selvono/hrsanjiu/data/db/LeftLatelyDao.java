/*
 * Stores recently used module functions in left_lately and reads them back as Lately items;
 * addLately keeps one row per function key by deleting before inserting.
 */
package com.selvono.hrsanjiu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvono.hrsanjiu.entity.Lately;
import com.selvono.hrsanjiu.entity.ModuleFunc;

import java.util.ArrayList;
import java.util.List;

public class LeftLatelyDao {
	private DbOpenHelper dbOpenHelper;

	public LeftLatelyDao(Context context) {
		dbOpenHelper = DbOpenHelper.getInstance(context);
	}

	public List<Lately> findAllLately() {
		List<Lately> mLatelys = new ArrayList<Lately>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// With no ORDER BY, rows come back in whatever order SQLite returns them, and the
			// stored time column is never read.
			String sql = "select * from left_lately ";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String icon = cursor.getString(cursor.getColumnIndex("icon"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String key = cursor.getString(cursor.getColumnIndex("key"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				Lately lately = new Lately(icon, name, key, url);
				mLatelys.add(lately);
			}
			return mLatelys;
		}
		return mLatelys;
	}

	public void addLately(ModuleFunc f, String moduleKey) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deleting by function key first means reopening a function replaces its row with one
			// carrying a fresh time instead of adding a duplicate.
			db.delete("left_lately", "key=?",
					new String[] { f.getFunckey() });
			ContentValues values = new ContentValues();
			values.put("icon", f.getFicon());
			values.put("name", f.getFtitle());
			values.put("key", f.getFunckey());
			// The url column holds the module key, which findAllLately passes to Lately as its
			// url.
			values.put("url", moduleKey);
			values.put("time", System.currentTimeMillis() + "");
			db.insert("left_lately", null, values);
		}
	}
}
