/*
 * Keeps one SQLiteOpenHelper per database file name, created lazily once checkDatabase has stored
 * the application context. checkDatabase must run first: it copies the bundled province database
 * out of assets when the file is absent and opens main.db so that table creation or upgrade
 * happens up front. Only main.db gets tables from code, and onUpgrade only adds missing ones and
 * raises a static flag. The instance methods run SQL under the helper's own lock and turn
 * SQLException into a false result or an empty list instead of throwing.
 */
package com.zalvilix.doctor.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.ModelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库操作类：每个数据库文件一个实例
 * main.db 保存配置、登录账号、问答消息和搜索记录；china_province_city.db 是随应用发布的省市数据（assets 中复制）
 */
public class DBHelper extends SQLiteOpenHelper {

	/** 应用主数据库 */
	private static final String DB_MAIN = "main.db";
	/** 省市数据库（assets 中的同名文件） */
	private static final String DB_PROVINCE = "china_province_city.db";

	/** main.db 版本，表结构变化时加 1 */
	private static final int DB_MAIN_VERSION = 1;
	/** 其他数据库的版本（与 assets 中文件的 user_version 一致） */
	private static final int DB_OTHER_VERSION = 1;

	/** 数据库是否刚升级过（AppStartActivity 据此展示引导页，然后清除） */
	public static boolean mIsUpgrade = false;

	/** 应用上下文，checkDatabase 时保存 */
	private static Context mContext = null;

	/** 数据库文件名 → 实例 */
	private static final HashMap<String, DBHelper> mHelpers = new HashMap<String, DBHelper>();

	/**
	 * Decides which lifecycle work runs: only main.db gets tables created or upgraded.
	 */
	private final String mDbName;

	private DBHelper(Context context, String dbName, int version) {
		super(context, dbName, null, version);
		mDbName = dbName;
	}

	/**
	 * 保存应用上下文，省市数据库不存在时从 assets 复制，并同步打开 main.db（建表或升级在此完成）
	 */
	public static void checkDatabase(Context ctx) {
		synchronized (DBHelper.class) {
			Context appContext = ctx.getApplicationContext();
			if (appContext == null) {
				appContext = ctx;
			}
			// Helpers built on an old context are dropped, so later getInstance calls build new
			// ones on the current context.
			if (mContext != appContext) {
				// 上下文变了（新的应用实例），旧实例不再使用
				mHelpers.clear();
				mContext = appContext;
			}
		}
		copyAssetDatabase(DB_PROVINCE);
		DBHelper mainHelper = getInstance(DB_MAIN);
		if (mainHelper != null) {
			// Locking on the helper uses the same monitor as its synchronized query methods, so
			// the first open, with any table creation, cannot interleave with them.
			synchronized (mainHelper) {
				try {
					mainHelper.getWritableDatabase();
				} catch (SQLException e) {
					LogUtilBase.LogD("SQLException", Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * 取得数据库 dbName 的实例；尚未调用 checkDatabase（不知道上下文）时返回 null
	 */
	public static synchronized DBHelper getInstance(String dbName) {
		if (mContext == null || dbName == null) {
			return null;
		}
		DBHelper helper = mHelpers.get(dbName);
		if (helper == null) {
			// For example, "main.db" gets DB_MAIN_VERSION and "china_province_city.db" gets
			// DB_OTHER_VERSION.
			int version = DB_MAIN.equals(dbName) ? DB_MAIN_VERSION : DB_OTHER_VERSION;
			helper = new DBHelper(mContext, dbName, version);
			mHelpers.put(dbName, helper);
		}
		return helper;
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema version yet, so a copied file
	 * whose version is already set never reaches it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 复制来的数据库（如省市数据库）已有数据，不建表
		if (DB_MAIN.equals(mDbName)) {
			createMainTables(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DB_MAIN.equals(mDbName)) {
			// 保留原有数据，只补建缺少的表
			createMainTables(db);
			mIsUpgrade = true;
		}
	}

	/**
	 * main.db 的表：Config（AppConfig）、LoginAccounts（LoginAccount）、ChatMessage、Search（SearchData）
	 */
	private static void createMainTables(SQLiteDatabase db) {
		// IF NOT EXISTS makes these statements harmless on a database that already has the tables,
		// which lets onUpgrade reuse them without losing rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS Config (Name TEXT, Value TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS LoginAccounts (Id INTEGER PRIMARY KEY AUTOINCREMENT, Uid TEXT, Name TEXT, Password TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ChatMessage (Id INTEGER PRIMARY KEY AUTOINCREMENT, Uid TEXT, Mid TEXT, Question TEXT, Time INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Search (Id INTEGER PRIMARY KEY AUTOINCREMENT, Uid INTEGER, Key TEXT, Type INTEGER)");
	}

	/**
	 * 执行不返回结果的 SQL；失败返回 false
	 */
	public synchronized boolean executeNonQuery(String sql) {
		// getWritableDatabase may also raise SQLiteException, a subclass of SQLException, so open
		// failures end here too.
		try {
			getWritableDatabase().execSQL(sql);
			return true;
		} catch (SQLException e) {
			LogUtilBase.LogD("SQLException", Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 * 执行带参数（?）的不返回结果的 SQL；失败返回 false
	 */
	public synchronized boolean executeNonQuery(String sql, Object[] args) {
		try {
			getWritableDatabase().execSQL(sql, args);
			return true;
		} catch (SQLException e) {
			LogUtilBase.LogD("SQLException", Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 * 查询：每行一个 HashMap，键为列名，值为字符串；出错时返回空列表
	 */
	public synchronized ArrayList<HashMap<String, Object>> query(String sql) {
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, null);
			return ModelUtil.query(cursor);
		} catch (SQLException e) {
			LogUtilBase.LogD("SQLException", Log.getStackTraceString(e));
			return new ArrayList<HashMap<String, Object>>();
		}
	}

	/**
	 * 数据库文件不存在时从 assets 中复制（先写临时文件，完整后再改名）
	 */
	private static void copyAssetDatabase(String dbName) {
		Context context;
		synchronized (DBHelper.class) {
			context = mContext;
		}
		File dbFile = context.getDatabasePath(dbName);
		if (dbFile.exists()) {
			return;
		}
		File dir = dbFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Writing to a side file means a half-finished copy never carries the real name, so the
		// exists check cannot mistake it for a finished database on the next start.
		File tmpFile = new File(dbFile.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(dbName);
			out = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// Closed and nulled before the rename so the data is flushed and finally does not
			// close the stream twice.
			out.close();
			out = null;
			// If the rename fails, the database stays absent and the copy is tried again on the
			// next checkDatabase.
			if (!tmpFile.renameTo(dbFile)) {
				tmpFile.delete();
			}
		} catch (IOException e) {
			LogUtilBase.LogD("IOException", Log.getStackTraceString(e));
			tmpFile.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LogUtilBase.LogD("IOException", Log.getStackTraceString(e));
			}
		}
	}
}
