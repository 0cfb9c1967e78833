/*
 * Keeps a local copy of modules and their functions in two SQLite tables: mdatas holds one row per
 * module keyed by mid, and fdatas holds functions keyed by fid and linked to a module by mid.
 * findOldData reports the stored ids and versions, while addModule, updateModule and deleteModule
 * apply incoming changes. initSort rewrites sort keys only, and findWorkModule reads everything
 * back in sort order and publishes it through DataCache. Adding a function, or updating one whose
 * zver changed, also writes "update" into PreferenceUtils under the function's zip value.
 */
package com.selvono.hrsanjiu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.data.PreferenceUtils;
import com.selvono.hrsanjiu.entity.Module;
import com.selvono.hrsanjiu.entity.ModuleFunc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDao {
	private Context mContext;
	private DbOpenHelper dbOpenHelper;

	public AccountDao(Context context) {
		this.mContext = context;
		dbOpenHelper = DbOpenHelper.getInstance(mContext);
	}

	/**
	 * Builds [{mid, funcs:[{fid, zver, ver}]}] for every stored module, running one function query
	 * per module row. The mversion column is selected but not put into the output. A JSONException
	 * ends the loop and returns the modules collected so far.
	 */
	public JSONArray findOldData() {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// 获取模块
			StringBuffer sql = new StringBuffer();
			sql.append("select mid, mversion from mdatas");
			try {
				Cursor cursor = db.rawQuery(sql.toString(), null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						JSONObject obj = new JSONObject();
						String mid = cursor.getString(cursor
								.getColumnIndex("mid"));
						obj.put("mid", mid);
						Cursor funcCursor = db
								.rawQuery(
										"select fid, zver, ver from fdatas where mid=?",
										new String[] { mid });
						JSONArray mjJsonArray = new JSONArray();
						if (funcCursor != null) {
							while (funcCursor.moveToNext()) {
								JSONObject object1 = new JSONObject();
								object1.put("fid", funcCursor.getString(funcCursor
										.getColumnIndex("fid")));
								object1.put("zver", funcCursor.getString(funcCursor
										.getColumnIndex("zver")));
								object1.put("ver", funcCursor.getString(funcCursor
										.getColumnIndex("ver")));
								mjJsonArray.put(object1);
							}
							funcCursor.close();
						}
						obj.put("funcs", mjJsonArray);
						array.put(obj);
					}
				}
				cursor.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return array;
	}
	
	/**
	 * Inserts the module row, then every entry of its funcs array; missing string fields become
	 * empty strings through optString. No transaction is used, so a failure part way leaves the
	 * module row and any functions already added in place.
	 */
	public void addModule(JSONObject object){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			try {
				ContentValues mdatasvalues = new ContentValues();
				String mid = object.optString("mid");
				mdatasvalues.put("mid", mid);
				mdatasvalues.put("msid", object.optString("msid"));
				mdatasvalues.put("mtitle", object.optString("mtitle"));
				
				mdatasvalues.put("mversion", object.optString("mversion"));
				db.insert("mdatas", null, mdatasvalues);
				
				JSONArray functionArray = object.optJSONArray("funcs");
				if (functionArray != null) {
					int len = functionArray.length();
					for (int j = 0; j < len; j++) {
						JSONObject objItem = functionArray.getJSONObject(j);
						addFunction(db, mid, objItem);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Overwrites the module row matching mid, then applies per-function change flags. A k2 value
	 * of "add", "update" or "del" (case ignored) picks addFunction, updateFunction or
	 * deleteFunction; any other value, or a missing k2, leaves that function untouched.
	 */
	public void updateModule(JSONObject object){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			try {
				ContentValues mdatasvalues = new ContentValues();
				String mid = object.optString("mid");
				mdatasvalues.put("mid", mid);
				mdatasvalues.put("msid", object.optString("msid"));
				mdatasvalues.put("mtitle", object.optString("mtitle"));
				mdatasvalues.put("mversion", object.optString("mversion"));
				
				db.update("mdatas", mdatasvalues, "mid=?", new String[]{mid});
				
				JSONArray functionArray = object.optJSONArray("funcs");
				if (functionArray != null) {
					int len = functionArray.length();
					for (int j = 0; j < len; j++) {
						JSONObject objItem = functionArray.optJSONObject(j);
						String fid = objItem.optString("fid");
						String fk = objItem.optString("k2");
						if("add".equalsIgnoreCase(fk)){
							addFunction(db, mid, objItem);
						}else if("update".equalsIgnoreCase(fk)){
							updateFunction(db, fid, mid, objItem);
						}else if("del".equalsIgnoreCase(fk)){
							deleteFunction(db, fid);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Removes the module and all its functions by mid; preference flags for their zip values are
	 * not touched.
	 */
	public void deleteModule(JSONObject object){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			String mid = object.optString("mid");
			db.delete("mdatas", "mid=?", new String[]{mid});
			db.delete("fdatas", "mid=?", new String[]{mid});
		}
	} 
	/**
	 * The zip value is flagged "update" in preferences before the row is built. getString("fid")
	 * throws when fid is missing, and the catch then skips the remaining columns. The insert still
	 * runs after the catch, so such a row holds only mid, and the flag has already been written.
	 */
	public void addFunction(SQLiteDatabase db, String mid, JSONObject objItem){
		ContentValues itemValues = new ContentValues();
		try {
			String zip = objItem.optString("zip");
			PreferenceUtils.getInstance().putString(zip, "update");
			itemValues.put("mid", mid);
			itemValues.put("fid", objItem.getString("fid"));
			itemValues.put("fsid", objItem.optString("fsid"));
			itemValues.put("title", objItem.optString("title"));
			itemValues.put("zip", zip);
			itemValues.put("size", objItem.optString("size"));
			itemValues.put("zver", objItem.optString("zver"));
			itemValues.put("status", objItem.optString("status"));
			itemValues.put("icon", objItem.optString("icon"));
			itemValues.put("ver", objItem.optString("ver"));
			itemValues.put("url", objItem.optString("url"));
			itemValues.put("key", objItem.optString("key"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		db.insert("fdatas", null, itemValues);
	}
	
	/**
	 * Rewrites every column of the row matching fid. The zip flag is set only when the stored zver
	 * differs from the incoming one: a stored "3" with an incoming "4" sets it, while "4" with "4"
	 * does not.
	 */
	public void updateFunction(SQLiteDatabase db, String fid, String mid, JSONObject objItem){
		ContentValues itemValues = new ContentValues();
		try {
			String zip = objItem.optString("zip");
			itemValues.put("mid", mid);
			itemValues.put("fid", fid);
			itemValues.put("fsid", objItem.optString("fsid"));
			itemValues.put("title", objItem.optString("title"));
			itemValues.put("zip", zip);
			itemValues.put("size", objItem.optString("size"));
			itemValues.put("zver", objItem.optString("zver"));
			itemValues.put("status", objItem.optString("status"));
			itemValues.put("icon", objItem.optString("icon"));
			itemValues.put("ver", objItem.optString("ver"));
			itemValues.put("url", objItem.optString("url"));
			itemValues.put("key", objItem.optString("key"));
			String zipver = objItem.optString("zver");
			String oldVersion = getFuncVersion(fid);
			if(!oldVersion.equals(zipver)){ // 版本号不一致 则是更新
				//更新压缩包的标志位
				PreferenceUtils.getInstance().putString(zip, "update");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The update runs even if the version check threw, because it sits after the catch.
		db.update("fdatas", itemValues, "fid=?", new String[]{fid});
	}
	public void deleteFunction(SQLiteDatabase db,String fid){
		db.delete("fdatas", "fid=?", new String[]{fid});
	}
	
	/**
	 * Changes only sort keys, msid per module and fsid per function, matched by mid and fid; other
	 * columns and rows stay as they are. A bad element ends the whole pass, and the updates
	 * already made remain.
	 */
	public void initSort(JSONArray moduleSorts) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			try {
				int len = moduleSorts.length();
				//遍历模块数组
				for (int i = 0; i < len; i++) {
					JSONObject mObject = moduleSorts.getJSONObject(i);
					String mid = mObject.optString("mid");
					String msid = mObject.optString("msid");
					updateModulettionSort(db, mid, msid);
					// 遍历模块中功能数据 更新功能排序字段值(fsid)
					JSONArray fArray = mObject.optJSONArray("funcs");
					if (fArray != null) {
						int fLen = fArray.length();
						for (int j = 0; j < fLen; j++) {
							JSONObject fObject = fArray.getJSONObject(j);
							String fid = fObject.optString("fid");
							String fsid = fObject.optString("fsid");
							updateFunctionSort(db, fid, fsid);
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the newmsg counter on every function row whose key column matches; when no row matches,
	 * nothing changes.
	 */
	public void updateFunctionMsg(String key, int newMsg) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("newmsg", newMsg);
			db.update("fdatas", values, "key=?", new String[] { key });
		}
	}

	private void updateModulettionSort(SQLiteDatabase db, String mid, String msid){
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("msid", msid);
			db.update("mdatas", values, "mid=?", new String[]{mid});
		}
	}
	
	private void updateFunctionSort(SQLiteDatabase db, String fid, String fsid){
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("fsid", fsid);
			db.update("fdatas", values, "fid=?", new String[]{fid});
		}
	}
	
	/**
	 * Reads modules ordered by msid and, for each one, its functions ordered by fsid, then splits
	 * the functions by status. Functions with status "PUBLICPACKAGE" (case ignored) go to a
	 * parallel copy of the module in publicZipModules, and the rest go to modules, so each module
	 * appears in both lists, possibly with an empty function list. Every function is also cached
	 * under "func_" + fid. The results are stored in DataCache rather than returned.
	 */
	public void findWorkModule() {
		List<Module> modules = new ArrayList<Module>();
		List<Module> publicZipModules = new ArrayList<Module>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				//查询模块
				Cursor cursor = db.rawQuery("select mid, mtitle, msid from mdatas order by msid asc", null);
				while (cursor.moveToNext()) {
					Module module = new Module();
					Module publicZipModule = new Module();
					String mid = cursor.getString(cursor.getColumnIndex("mid"));
					String title = cursor.getString(cursor.getColumnIndex("mtitle"));
					String msid = cursor.getString(cursor.getColumnIndex("msid"));
					module.setmId(mid);
					module.setModuleTitle(title);
					module.setmSid(msid);
					publicZipModule.setmId(mid);
					publicZipModule.setModuleTitle(title);
					publicZipModule.setmSid(msid);
					List<ModuleFunc> mFuncs = new ArrayList<ModuleFunc>();
					List<ModuleFunc> mPublicZipFuncs = new ArrayList<ModuleFunc>();
					//根据模块ID查询功能
					String funSql = "select * from fdatas where mid=? " + " order by fsid asc" ;
					// If reading one module's functions fails before the lists are filled, that
					// module is left out of both lists while the other modules continue.
					try{
						Cursor funCursor = db.rawQuery(funSql, new String[] {mid });
						while (funCursor.moveToNext()) {
							ModuleFunc moduleFunc = new ModuleFunc();
							moduleFunc.setFid(funCursor.getString(funCursor.getColumnIndex("fid")));
							moduleFunc.setZip(funCursor.getString(funCursor.getColumnIndex("zip")));
							moduleFunc.setFtitle(funCursor .getString(funCursor.getColumnIndex("title")));
							moduleFunc.setZipver(funCursor.getString(funCursor.getColumnIndex("zver")));
							moduleFunc.setFicon(funCursor.getString(funCursor.getColumnIndex("icon")));
							moduleFunc.setInterfaceUrl(funCursor.getString(funCursor.getColumnIndex("url")));
							moduleFunc.setFversion(funCursor.getString(funCursor.getColumnIndex("ver")));
							String funKey = funCursor.getString(funCursor.getColumnIndex("key"));
							moduleFunc.setFunckey(funKey);
							moduleFunc.setNewmag(funCursor.getInt(funCursor.getColumnIndex("newmsg")));
							String status = funCursor.getString(funCursor.getColumnIndex("status"));
							moduleFunc.setFstatus(status);
						    moduleFunc.setFsid(funCursor.getString(funCursor.getColumnIndex("fsid")));
						    if(status.equalsIgnoreCase("PUBLICPACKAGE")){
						    	mPublicZipFuncs.add(moduleFunc);
						    }else{
						    	mFuncs.add(moduleFunc);
						    }
						    DataCache.getInstance().put("func_" + moduleFunc.getFid(), moduleFunc);
						}
						module.setModuleFuncs(mFuncs);
						modules.add(module);

						publicZipModule.setModuleFuncs(mPublicZipFuncs);
						publicZipModules.add(publicZipModule);

						funCursor.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// 关闭cursor
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// These puts run even when the outer query failed, so the cache then holds whatever
			// was built up to that point.
			DataCache.getInstance().put("function_key", modules);
			DataCache.getInstance().put("public_function_key", publicZipModules);
		}
	}
	/**
	 * Returns the stored zver for fid, or an empty string when no row matches.
	 */
	public String getFuncVersion(String fid){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String oldVersion = "";
		Cursor cursor = db.rawQuery("select zver from fdatas where fid=?", new String[]{fid});
		if(cursor.moveToNext()){
			oldVersion = cursor.getString(cursor.getColumnIndex("zver"));
		}
		cursor.close();
		return oldVersion;
	}
	
	/**
	 * Empties the login accounts, modules and functions; preference flags written by addFunction
	 * stay.
	 */
	public void clearDB(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete("login_account", null, null);
			db.delete("mdatas", null, null);
			db.delete("fdatas", null, null);
		}
	}
}
