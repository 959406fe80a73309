/*
 * Maps rows of the ChatMessage table in main.db to ChatMessage objects. It inserts rows with bound
 * parameters, deletes them by Mid, and reads one row back by Mid through parseFromDatabase. Each
 * method fetches the main.db helper itself and returns false or null when that helper is
 * unavailable. All methods are static synchronized, so calls on this class run one at a time.
 */
package com.zalvilix.doctor.data.db;

import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatMessage {

	public int id;
	public String uid;
	public String mid;
	public String question;
	public Long time;

	/**
	 * Parameter order must match the column list: uid, mid, question, time. The result is whatever
	 * executeNonQuery reports.
	 */
	public static synchronized boolean insertMessage(ChatMessage cm) {
		boolean b = false;
		String sql = "insert into ChatMessage (Uid,Mid,Question,Time) values(?,?,?,?)";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql, new Object[] {
				cm.uid, cm.mid, cm.question,cm.time });
		return b;
	}

	public static synchronized boolean deleteMessage(String mid) {
		boolean b = false;
		String sql = "delete from ChatMessage where Mid=?";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql, new Object[] { mid });
		return b;
	}

	/**
	 * When several rows share a Mid, only the first is used, and no match gives null. For a mid of
	 * a'b, the literal becomes 'a''b'.
	 */
	public static synchronized ChatMessage getChatMessage(String mid) {
		ChatMessage cm = null;
		// quotes are doubled so the value stays inside the SQL literal
		String sql = "select * from ChatMessage where Mid='" + String.valueOf(mid).replace("'", "''") + "'";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return cm;
		}
		ArrayList<HashMap<String, Object>> list = dbHelper.query(sql);
		if (list == null || list.size() <= 0) {
			return null;
		}
		HashMap<String, Object> dic = list.get(0);
		cm = parseFromDatabase(dic);
		return cm;
	}

	private static synchronized ChatMessage parseFromDatabase(
			HashMap<String, Object> dictionary) {
		ChatMessage cm = null;
		if (dictionary == null || dictionary.size() == 0) {
			return cm;
		}
		cm = new ChatMessage();
		int id = UtilityBase.parseInt(String.valueOf(dictionary.get("Id")));
		// A missing Uid, Mid or Question column yields the text null, because String.valueOf
		// renders a null value that way.
		String uid = String.valueOf(dictionary.get("Uid"));
		long time = UtilityBase.parseLong(String.valueOf(dictionary.get("Time")));
		String mid = String.valueOf(dictionary.get("Mid"));
		String question = String.valueOf(dictionary.get("Question"));
		cm.id = id;
		cm.uid = uid;
		cm.time = time;
		cm.mid = mid;
		cm.question = question;
		return cm;
	}
}
