/*
 * Reads and writes the contacts_info table, copying each row to and from a People object column by
 * column. getContacts loads every row and builds a map key from loginName followed by id.
 * updateContact rewrites rows matched by userId, and addContacts inserts a batch inside one
 * transaction. Each method uses the shared DbOpenHelper instance and checks that the database is
 * open before touching it.
 */
package com.selvono.hrsanjiu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvono.hrsanjiu.entity.People;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ContactDao 
 * @说明:通讯录
 * @see: ContactDao 
 */
public class ContactDao {
	private DbOpenHelper dbOpenHelper;
	
	public ContactDao(Context context){
		dbOpenHelper = DbOpenHelper.getInstance(context);
	}
	public List<People> getContacts(){
		// Stays null when the database is not open or the query gives no cursor, so callers see
		// null in those cases and an empty list when the table has no rows.
		List<People> peoples = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if(db.isOpen()){
			String sql = "select * from contacts_info";
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor != null){
				peoples = new ArrayList<People>();
				while(cursor.moveToNext()){
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String loginName = cursor.getString(cursor.getColumnIndex("loginName"));
					String userName = cursor.getString(cursor.getColumnIndex("userName"));
					String email = cursor.getString(cursor.getColumnIndex("email"));
					String imageAddress = cursor.getString(cursor.getColumnIndex("imageAddress"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String phone = cursor.getString(cursor.getColumnIndex("phone"));
					String telephone = cursor.getString(cursor.getColumnIndex("telephone"));
					String signature = cursor.getString(cursor.getColumnIndex("signature"));
					String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String userId = cursor.getString(cursor.getColumnIndex("userId"));
					String parentOrgName = cursor.getString(cursor.getColumnIndex("parentOrgName"));
					String userSystem = cursor.getString(cursor.getColumnIndex("userSystem"));
					String userType = cursor.getString(cursor.getColumnIndex("userType"));
					String catalog = cursor.getString(cursor.getColumnIndex("catalog"));
					String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
					People people = new People();
					// The key is plain concatenation, so loginName "abc" with id "12" gives
					// "abc12", and a null part becomes the text "null".
					people.setMapKey(loginName + id);
					people.setId(id);
					people.setLoginName(loginName);
					people.setUserName(userName);
					people.setEmail(email);
					people.setImageAddress(imageAddress);
					people.setAddress(address);
					people.setSex(sex);
					people.setPhone(phone);
					people.setTelephone(telephone);
					people.setSignature(signature);
					people.setOrgName(orgName);
					people.setPost(post);
					people.setUserId(userId);
					people.setParentOrgName(parentOrgName);
					people.setUserSystem(userSystem);
					people.setUserType(userType);
					people.setCatalog(catalog);
					people.setPinyin(pinyin);
					peoples.add(people);
				}
				cursor.close();
			}
		}
		return peoples;
		
	}
	
	/**
	 * Matches on userId, so every row with that userId is overwritten, while catalog and pinyin
	 * are not written and keep their stored values. If no row matches, nothing is changed and
	 * nothing is inserted.
	 */
	public void updateContact(People people){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("id", people.getId());
			values.put("loginName", people.getLoginName());
			values.put("userName", people.getUserName());
			values.put("email", people.getEmail());
			values.put("imageAddress", people.getImageAddress());
			values.put("address", people.getAddress());
			values.put("sex", people.getSex());
			values.put("phone", people.getPhone());
			values.put("telephone", people.getTelephone());
			values.put("signature", people.getSignature());
			values.put("orgName", people.getOrgName());
			values.put("post", people.getPost());
			values.put("userId", people.getUserId());
			values.put("parentOrgName", people.getParentOrgName());
			values.put("userSystem", people.getUserSystem());
			values.put("userType", people.getUserType());
			db.update("contacts_info", values, "userId=?", new String[]{people.getUserId()});
		}
	}
	
	/**
	 * Inserts every person inside one transaction, which is committed by setTransactionSuccessful
	 * before endTransaction instead of committing once per row. Existing rows are not cleared
	 * first.
	 */
	public void addContacts(List<People> peoples){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db.isOpen()){
			db.beginTransaction();
			for(People people : peoples){
				ContentValues values = new ContentValues();
				values.put("id", people.getId());
				values.put("loginName", people.getLoginName());
				values.put("userName", people.getUserName());
				values.put("email", people.getEmail());
				values.put("imageAddress", people.getImageAddress());
				values.put("address", people.getAddress());
				values.put("sex", people.getSex());
				values.put("phone", people.getPhone());
				values.put("telephone", people.getTelephone());
				values.put("signature", people.getSignature());
				values.put("orgName", people.getOrgName());
				values.put("post", people.getPost());
				values.put("userId", people.getUserId());
				values.put("parentOrgName", people.getParentOrgName());
				values.put("userSystem", people.getUserSystem());
				values.put("userType", people.getUserType());
				values.put("catalog", people.getCatalog());
				values.put("pinyin", people.getPinyin());
				
				// SQLiteDatabase.insert reports a failed row through its return value rather than
				// an exception, so one failing row does not stop the batch.
				db.insert("contacts_info", null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
}
