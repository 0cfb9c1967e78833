/*
 * Defines the app's local SQLite schema of eight tables and hands out one shared helper, which the
 * DAOs use to open the database. A new database goes through onCreate, which delegates to
 * onUpgrade from version 0, so table creation lives in a single upgrade path. closeDB and removeDB
 * both clear the shared instance so that the next getInstance call builds a new helper. removeDB
 * also drops every table and resets the stored version.
 */
package com.selvono.hrsanjiu.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvono.hrsanjiu.AppContext;

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this in the database file; raising it makes the next open call
	 * onUpgrade with the older stored value as oldVersion.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_LOGIN_ACCOUNT = "CREATE TABLE IF NOT EXISTS "
			+ "[login_account] (a_id INTEGER PRIMARY KEY autoincrement, name VARCHAR, pwd VARCHAR, isSavePwd VARCHAR);";

	private static final String CREATE_M_DATA = "CREATE TABLE IF NOT EXISTS "
			+ "[mdatas] (a_id INTEGER PRIMARY KEY autoincrement, mid VARCHAR, msid INTEGER, mtitle VARCHAR, mversion VARCHAR, k1 VARCHAR);";

	private static final String CREATE_F_DATA = "CREATE TABLE IF NOT EXISTS "
			+ "[fdatas] (a_id INTEGER PRIMARY KEY autoincrement, fid VARCHAR, fsid INTEGER, title VARCHAR, k2 VARCHAR, zip VARCHAR, size VARCHAR, zver VARCHAR, status VARCHAR, icon VARCHAR, ver VARCHAR, url VARCHAR, key VARCHAR, mid VARCHAR, newmsg INTEGER);";

	private static final String CREATE_LEFT_LATELY = "CREATE TABLE IF NOT EXISTS "
			+ "[left_lately] (a_id INTEGER PRIMARY KEY autoincrement, icon VARCHAR, name VARCHAR, key VARCHAR, url VARCHAR, time VARCHAR);";

	private static final String CREATE_FILE_INFO = "CREATE TABLE IF NOT EXISTS "
			+ "[file_info] (a_id INTEGER PRIMARY KEY autoincrement, json VARCHAR, sha VARCHAR, filePath VARCHAR, fileSize VARCHAR);";

	/**
	 * Unlike the other tables, row_id is a plain INTEGER primary key without autoincrement, so
	 * SQLite may reuse the id of a deleted highest row.
	 */
	private static final String CREATE_FILE_TRANSFER = "CREATE TABLE IF NOT EXISTS "
			+ "[im_file_transfer] ([row_id] INTEGER NOT NULL PRIMARY KEY, [type] INTEGER, [path] NVARCHAR, [tmp_name] NVARCHAR, [pos] INTEGER, [size] INTEGER, [sha] NVARCHAR);";

	private static final String CREATE_CONTACTS = "CREATE TABLE IF NOT EXISTS "
			+ "[contacts_info] (a_id INTEGER PRIMARY KEY autoincrement, id VARCHAR, loginName VARCHAR, userName VARCHAR, email VARCHAR, imageAddress VARCHAR, address VARCHAR, sex VARCHAR, phone VARCHAR, telephone VARCHAR, signature VARCHAR, orgName VARCHAR, post VARCHAR, userId VARCHAR, parentOrgName VAECHAR, userSystem VARCHAR, userType VARCHAR, catalog VARCHAR, pinyin VARCHAR);";

	private static final String CREATE_RECEIPT_INFO = "CREATE TABLE IF NOT EXISTS "
			+ "[receipt_info] (a_id INTEGER PRIMARY KEY autoincrement, msgId VARCHAR);";

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null)
			instance = new DbOpenHelper(context.getApplicationContext());
		return instance;
	}

	private static String getUserDatabaseName() {
		StringBuilder sb = new StringBuilder();
		sb.append(AppContext.getInstance().getPackageName().replaceAll(".", "_"))
				.append(".db");
		return sb.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Passing 0 as the old version sends a brand new database through the same steps as an
		// upgrade from nothing.
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases have no break, so each case would fall through into every later one; with only
		// case 0 present, an oldVersion of 1 or higher does nothing.
		switch (oldVersion) {
		case 0:
			createTable(db);
		}
	}

	private void createTable(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so rerunning this on a database that still holds
		// some tables leaves those tables and their rows untouched.
		db.execSQL(CREATE_LOGIN_ACCOUNT);
		db.execSQL(CREATE_M_DATA);
		db.execSQL(CREATE_F_DATA);
		db.execSQL(CREATE_LEFT_LATELY);
		db.execSQL(CREATE_FILE_INFO);
		db.execSQL(CREATE_FILE_TRANSFER);
		db.execSQL(CREATE_CONTACTS);
		db.execSQL(CREATE_RECEIPT_INFO);
	}

	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is cleared even when closing throws, so the next getInstance still creates a
			// new helper.
			instance = null;
		}
	}

	public void removeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.execSQL("DROP TABLE IF EXISTS [login_account];");
				db.execSQL("DROP TABLE IF EXISTS [mdatas];");
				db.execSQL("DROP TABLE IF EXISTS [fdatas];");
				db.execSQL("DROP TABLE IF EXISTS [left_lately];");
				db.execSQL("DROP TABLE IF EXISTS [file_info];");
				db.execSQL("DROP TABLE IF EXISTS [im_file_transfer];");
				db.execSQL("DROP TABLE IF EXISTS [contacts_info];");
				db.execSQL("DROP TABLE IF EXISTS [receipt_info];");
				// 下次打开时重新建表
				db.setVersion(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is cleared even if a drop throws, so later getInstance calls never reuse this
			// helper.
			instance = null;
		}
	}
}
