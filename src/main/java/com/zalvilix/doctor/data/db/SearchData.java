/*
 * Keeps per-user search history in the Search table of main.db, each row holding a user id, a
 * search type and a keyword. Inserts, updates and deletes go through DBHelper.executeNonQuery, and
 * listing goes through query plus parseData. isExist runs its own rawQuery on the readable
 * database. The keyword is bound as a parameter wherever it is used, while uid and type are
 * written into the SQL as quoted literals.
 */
package com.zalvilix.doctor.data.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchData {
	/** ID */
	public int id;

	/** 用户id */
	public int uid;

	/** 关键字 */
	public String key;

	/** 搜索类型 */
	public int type;

	
	//插入一条搜索记录 
	public static synchronized boolean insertOneData(int uid,int type,String key) {
		boolean b = false;
		String sql = "insert into Search (Uid,Key,Type) values(?,?,?)";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		// Array order must follow the column list Uid, Key, Type, so key sits between uid and
		// type.
		b = dbHelper.executeNonQuery(sql, new Object[] { uid,key,type });
		return b;
	}
	
	
	//删除某一搜索类型的所有搜索记录
	public static synchronized boolean deleteAllData(int uid,int type) {
		boolean b = false;

		// Removes every row for this user and type; with uid 7 and type 2 the clause reads
		// Uid='7'and Type='2'.
		String sql = "delete from Search where Uid='"+uid+"'and Type='"+type+"'";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql);
		return b;
	}
	
	
	//通过搜索类型查询所有搜索记录
	public static synchronized ArrayList<SearchData> queryData(int uid,int type){
		SearchData dt = null;
		String sql = "select * from Search where Uid='"+uid+"'and Type='"+type+"'";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> list = dbHelper.query(sql);
		ArrayList<SearchData> dataList = new ArrayList<SearchData>();
		if (list == null || list.size() <= 0) {
			return null;
		}
		// Rows are added last first, which reverses query order. An empty result returns null
		// rather than the empty dataList.
		for (int i = list.size() - 1; i >= 0; i--) {
			HashMap<String, Object> dic = list.get(i);
			dt = parseData(dic);
			dataList.add(dt);
		}
		return dataList;
	}
	
	/**
	 * Id, Uid and Type must arrive as Strings of digits; otherwise the cast or Integer.parseInt
	 * throws.
	 */
	private static synchronized SearchData parseData(
			HashMap<String, Object> dic) {
		SearchData data = null;
		if (dic == null || dic.size() <= 0){
			return data;
		}
		data = new SearchData();
		data.id = Integer.parseInt((String)(dic.get("Id")));
		data.uid = Integer.parseInt((String)(dic.get("Uid")));
		data.key = (String)(dic.get("Key"));
		data.type = Integer.parseInt((String)(dic.get("Type")));
		return data;
	}
	
	//更新某一条搜索记录
	public static synchronized boolean updateOneData(int uid , int type , String key) {
		boolean b = false;
		// Sets Key on every row for this user and type, not on one chosen row.
		String sql = "update Search set Key=?"
				+ " where Uid='"+uid+"'and Type='"+type+"'";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql, new Object[] { key });
		return b;
	}
	
	//删除某一条搜索记录
	public static synchronized boolean deleteOneData(int uid , int type , String key) {
		boolean b = false;
		String sql = "delete from Search where Key=? and Uid='"+uid+"'and Type='"+type+"'";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql, new Object[] { key });
		return b;
	}
	
	/**
	 * Returns true when at least one row has this exact key for the user and type, since
	 * moveToFirst succeeds only on a non-empty cursor. A SQLException is caught and logged instead
	 * of thrown.
	 */
	public static synchronized boolean isExist(int uid , int type ,String key){
		boolean b = false;
		String sql = "select key from Search where Key=? and Uid='"+uid+"'and Type='"+type+"'";
		try {
			DBHelper dbHelper = DBHelper.getInstance("main.db");
			if (dbHelper == null) {
				return b;
			}
			SQLiteDatabase database = null;
			
			database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(key) });
			b = cursor.moveToFirst();
			cursor.close();
			database.close();
		} catch (SQLException ex) {
			LogUtilBase.LogD("SQLException", Log.getStackTraceString(ex));
		}
		return b;
	}
}
