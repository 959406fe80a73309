/*
 * Stores saved login credentials in the LoginAccounts table of main.db and reads them back as
 * LoginAccount objects. Inserts and updates bind their string values as parameters, while the
 * numeric Id is concatenated into the SQL. Reads pass each row map to parseFromDatabase. Every
 * method gets the main.db helper itself and returns false or null when it is unavailable, and the
 * static synchronized methods run one at a time.
 */
package com.zalvilix.doctor.data.db;

import com.zalvilix.doctor.utils.DBHelper;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginAccount {

	/**
	 * 数据库id
	 */
	public int id;

	/**
	 * 用户id
	 */
	public String uid;

	/**
	 * 登录用户名
	 */
	public String name;

	/**
	 * 用户密码
	 */
	public String password;

	/**
	 * Id is left out of the column list, so the object's id field is not written here.
	 */
	public static synchronized boolean insertAccount(LoginAccount account) {
		boolean b = false;
		String sql = "insert into LoginAccounts (Uid,Name,Password) values(?,?,?)";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql, new Object[] { account.uid,
				account.name, account.password });
		return b;
	}

	public static synchronized boolean deleteAccount(int id) {
		boolean b = false;
		String sql = "delete from LoginAccounts where Id=" + id;
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql);
		return b;
	}

	public static synchronized boolean updateAccount(int id,
			String password) {
		boolean b = false;
		// Changes only Password, and only on the row whose Id equals id.
		String sql = "update LoginAccounts set Password=? where Id=" + id;
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return b;
		}
		b = dbHelper.executeNonQuery(sql, new Object[] { password });
		return b;
	}

	/**
	 * Rows are added in reverse of query order, so rows A, B, C come back as C, B, A. An empty
	 * result gives null, not an empty list.
	 */
	public static synchronized ArrayList<LoginAccount> getLoginAccountsList() {
		LoginAccount account = null;
		ArrayList<LoginAccount> accounts = null;
		String sql = "select * from LoginAccounts";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> list = dbHelper.query(sql);
		accounts = new ArrayList<LoginAccount>();
		if (list == null || list.size() <= 0) {
			return null;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			HashMap<String, Object> dic = list.get(i);
			account = parseFromDatabase(dic);
			accounts.add(account);
		}
		return accounts;
	}

	private static synchronized LoginAccount parseFromDatabase(
			HashMap<String, Object> dictionary) {
		LoginAccount account = null;
		if (dictionary == null || dictionary.size() == 0) {
			return account;
		}
		account = new LoginAccount();
		int id = UtilityBase.parseInt(String.valueOf(dictionary.get("Id")));
		String userName = String.valueOf(dictionary.get("Name"));
		String pwd = String.valueOf(dictionary.get("Password"));
		String uid = String.valueOf(dictionary.get("Uid"));
		account.id = id;
		account.name = userName;
		account.password = pwd;
		account.uid = uid;
		return account;
	}

	/**
	 * Matches Name exactly and returns only the first row; no match gives null.
	 */
	public static synchronized LoginAccount getLoginAccount(String name) {
		LoginAccount account = null;
		// quotes are doubled so the value stays inside the SQL literal
		String sql = "select * from LoginAccounts where Name='" + String.valueOf(name).replace("'", "''") + "'";
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper == null) {
			return account;
		}
		ArrayList<HashMap<String, Object>> list = dbHelper.query(sql);
		if (list == null || list.size() <= 0) {
			return null;
		}
		HashMap<String, Object> dic = list.get(0);
		account = parseFromDatabase(dic);
		return account;
	}

}
