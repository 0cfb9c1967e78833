/*
 * Keeps saved login accounts in login_account, one row per login name, with the remember-password
 * flag stored as the string 1 or 0. insertOrUpdateUA writes full rows, while clearPwd, updateUs
 * and deleteUs change or remove a row by name.
 */
package com.selvono.hrsanjiu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvono.hrsanjiu.entity.UASel;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	private DbOpenHelper dbOpenHelper;

	public UserDao(Context context) {
		dbOpenHelper = DbOpenHelper.getInstance(context);
	}

	public List<UASel> findAllUA() {
		List<UASel> uaSels = new ArrayList<UASel>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from login_account", null);
			while (cursor.moveToNext()) {
				String loginName = cursor.getString(cursor
						.getColumnIndex("name"));
				String loginPwd = cursor
						.getString(cursor.getColumnIndex("pwd"));
				String isSavePwd = cursor.getString(cursor
						.getColumnIndex("isSavePwd"));
				// Only the exact string 1 reads as saved; any other stored value reads as false.
				boolean isSave = isSavePwd.equals("1") ? true : false;
				UASel mUASel = new UASel(loginName, loginPwd, isSave);
				uaSels.add(mUASel);
			}
			cursor.close();
		}
		return uaSels;
	}

	public void insertOrUpdateUA(UASel uASel) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Delete then insert replaces any row with this name, so the account ends with a
			// single row under a new a_id.
			db.delete("login_account", "name=?",
					new String[] { uASel.getLoginName() });
			ContentValues values = new ContentValues();
			values.put("name", uASel.getLoginName());
			values.put("pwd", uASel.getLoginPwd());
			values.put("isSavePwd", uASel.isSavePwd() ? "1" : "0");
			db.insert("login_account", null, values);
		}
	}
	
	/**
	 * 清除密码
	 * @param name
	 */
	public void clearPwd(String name) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// The row stays so the login name can still be listed; only the password and its saved
			// flag are reset.
			values.put("pwd", "");
			values.put("isSavePwd", "0");
			db.update("login_account", values, "name=?", new String[]{name});
		}
	}
	
	/**
	 * 删除
	 * @param name
	 */
	public void deleteUs(String name) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes every row with this name, and does nothing when none matches.
			db.delete("login_account", "name=?", new String[] { name });
		}
	}
	
	/**
	 * 修改
	 * @param name
	 */
	public void updateUs(String name,String pwd) {
		
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// Only pwd changes and isSavePwd keeps its current value; nothing is inserted when no
			// row has this name.
			values.put("pwd", pwd);
			db.update("login_account", values, "name=?", new String[]{name});
		}
	}

	
}
