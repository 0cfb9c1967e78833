/*
 * Runs SQL sent from the web page against the app's database from DbOpenHelper and answers through
 * sendResult or sendError. executeQuery returns every row as a JSON array of objects keyed by
 * column name, execute runs one statement and answers "true", and executeSqls runs a list of
 * statements inside one transaction. The first two methods take bind parameters as a bracketed,
 * comma-separated string, and the third takes them as a JSON array of arrays. An unknown method
 * name gets no reply.
 */
package com.selvono.hrsanjiu.js.was.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selvono.hrsanjiu.data.db.DbOpenHelper;
import com.selvono.hrsanjiu.js.was.webruntime.WasWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlitePlugin extends Plugin {

	public SqlitePlugin() {
		this.name = "sqlitePlugin";
	}

	@Override
	public void doMethod(String method, JSONObject jsonObj, WasWebview webview) {
		Context context = webview.getContext();
		SQLiteDatabase db = DbOpenHelper.getInstance(context).getReadableDatabase();
		if ("executeQuery".equals(method)) {
			String sql = jsonObj.optString("sql");
			String params = jsonObj.optString("params");
			if (db.isOpen()) {
				String[] array = null;
				if (!TextUtils.isEmpty(params)) {
					// Bind values are plain text: "[1,abc]" loses its brackets to become "1,abc",
					// which splits into {"1", "abc"}, and each piece is bound as a string.
					params = params.replace("[", "").replace("]", "");
					array = params.split(",");
				}
				JSONArray valueArray = new JSONArray();

				try {
					Cursor cursor = db.rawQuery(sql, array);
					while (cursor.moveToNext()) {

						String[] arrays = cursor.getColumnNames();
						JSONObject object = new JSONObject();
						for (int i = 0; i < arrays.length; i++) {
							// Every column is read with getString, so numbers come back as JSON
							// strings; a row with id 1 and name a becomes {"id":"1","name":"a"}.
							object.put(arrays[i], cursor.getString(i));

						}
						valueArray.put(object);
					}
					cursor.close();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					this.sendError(jsonObj, e.getMessage(), webview);
					return;
				}
				this.sendResult(jsonObj, valueArray.toString(), webview);
			} else {
				this.sendError(jsonObj, "", webview);
			}
		} else if ("execute".equals(method)) {
			String sql = jsonObj.optString("sql");
			String params = jsonObj.optString("params");
			if (db.isOpen()) {
				String[] array = null;
				if (!TextUtils.isEmpty(params)) {
					params = params.replace("[", "").replace("]", "");
					array = params.split(",");
				}
				try {
					// The one-argument execSQL is used when there are no parameters because the
					// two-argument form rejects a null array.
					if (array == null) {
						db.execSQL(sql);
					} else {
						db.execSQL(sql, array);
					}
				} catch (SQLException e) {
					this.sendError(jsonObj, e.getMessage(), webview);
					return;
				}
				this.sendResult(jsonObj, "true", webview);
			} else {
				this.sendError(jsonObj, "false", webview);
			}
		} else if ("executeSqls".equals(method)) {
			JSONArray sqlArray = jsonObj.optJSONArray("sql");
			JSONArray params = jsonObj.optJSONArray("params");
			if (db.isOpen()) {
				db.beginTransaction();
				if (sqlArray != null) {
					try {
						for (int i = 0; i < sqlArray.length(); i++) {
							String sql = sqlArray.getString(i);
							if (params == null) {
								db.execSQL(sql);
								continue;
							}
							// params is matched to sqlArray by index, so the i-th inner array
							// holds the bind values of the i-th statement.
							JSONArray array = params.getJSONArray(i);
							String[] pArray = new String[array.length()];
							for (int j = 0; j < pArray.length; j++) {
								pArray[j] = array.getString(j);
							}
							db.execSQL(sql, pArray);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				this.sendResult(jsonObj, "true", webview);
			} else {
				this.sendError(jsonObj, "false", webview);
			}
		}
	}
}
