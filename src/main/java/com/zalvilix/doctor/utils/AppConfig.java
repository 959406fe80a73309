/*
 * Stores and reads named settings as text rows in a Config table of the "main.db" database. Every
 * method gets the DBHelper for that database and builds SQL by formatting one of the templates
 * with quote-escaped arguments. It runs that SQL, then closes the cursor and the database. Writes
 * are upserts: configExists runs the same select the getters use, to choose between update and
 * insert. Getters fall back to the caller's default when no row matches or a SQLException is
 * thrown.
 */
package com.zalvilix.doctor.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

/**
 * 配置表操作类
 */
public class AppConfig {

    /**
     * Placeholders are positional: %1$s is the name and %2$s the value, so the update template can
     * use them in reverse order and still take arguments as (name, value).
     */
    public static final String CMD_InsertConfig = "insert into Config (name,value)" + " values " + "('%1$s','%2$s')";

    public static final String CMD_SetConfig = "update Config set " + "value='%2$s' " + "where name='%1$s'";

    /**
     * Callers read only the first column of the first matching row, so if a name appears twice,
     * whichever row the query returns first wins.
     */
    public static final String CMD_GetConfig = "select Value from Config where Name='%1$s'";

    /**
     * Returns true only when the helper exists and the statement ran without SQLException; a
     * SQLException is swallowed and reported as false.
     */
    public static boolean setConfig(String name, Object value) {
        boolean r = false;
        try {
            String obj_str = "";
            String sql = "";

            // A null value is stored as an empty string, not SQL NULL, so a later getConfigString
            // returns "" rather than its default.
            if (value != null) {
                obj_str = String.valueOf(value);
            }

            // The existence check opens and closes its own database handle before this write opens
            // another.
            if (configExists(name)) {
                sql = String.format(CMD_SetConfig, escapeSql(name), escapeSql(obj_str));
            } else {
                sql = String.format(CMD_InsertConfig, escapeSql(name), escapeSql(obj_str));
            }
            DBHelper DbHelp = DBHelper.getInstance("main.db");
            if (DbHelp != null) {
                SQLiteDatabase db = DbHelp.getWritableDatabase();
                db.execSQL(sql);
                db.close();
                r = true;
            }
        } catch (SQLException e) {

        }
        return r;
    }

    public static String getConfigString(String name, String defaultValue) {
        String r = null;
        try {
            DBHelper DbHelp = DBHelper.getInstance("main.db");
            if (DbHelp != null) {
                SQLiteDatabase db = DbHelp.getReadableDatabase();
                String sql = String.format(CMD_GetConfig, escapeSql(name));
                Cursor cursor = db.rawQuery(sql, null);
                // An empty result leaves r null, which the check below turns into defaultValue; a
                // stored empty string is returned as is.
                if (cursor.moveToFirst()) {
                    r = cursor.getString(0);
                }
                cursor.close();
                db.close();
            } else {
                r = defaultValue;
            }
        } catch (SQLException e) {
        }
        if (r == null) {
            r = defaultValue;
        }
        return r;
    }

    public static int getConfigInt(String name, int defaultValue) {
        int r = 0;
        String tmp = null;
        try {
            DBHelper DbHelp = DBHelper.getInstance("main.db");
            if (DbHelp != null) {
                SQLiteDatabase db = DbHelp.getReadableDatabase();
                String sql = String.format(CMD_GetConfig, escapeSql(name));
                Cursor cursor = db.rawQuery(sql, null);
                // tmp only marks that a row was found; getInt converts the stored text, so a
                // stored "42" yields 42.
                if (cursor.moveToFirst()) {
                    r = cursor.getInt(0);
                    tmp = "";
                }
                cursor.close();
                db.close();
            } else {
                return r;
            }
        } catch (SQLException e) {
        }
        // tmp is still null only when no row matched or a SQLException was thrown, so the caller's
        // default is returned.
        if (tmp == null) {
            r = defaultValue;
        }
        return r;
    }

    public static boolean getConfigBoolean(String name, boolean defaultValue) {
        boolean r = defaultValue;
        String tmp = null;
        try {
            DBHelper DbHelp = DBHelper.getInstance("main.db");
            if (DbHelp != null) {
                SQLiteDatabase db = DbHelp.getReadableDatabase();
                String sql = String.format(CMD_GetConfig, escapeSql(name));
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    tmp = cursor.getString(0);
                }
                cursor.close();
                db.close();
            }
        } catch (SQLException e) {
        }
        // Parsing happens only for a found row; otherwise r keeps the defaultValue it started
        // with.
        if (tmp != null) {
            r = UtilityBase.parseBoolean(tmp);
        }
        return r;
    }

    /**
     * Uses the same found-row marker as getConfigInt, with getLong converting the stored text.
     */
    public static long getConfigLong(String name, long defaultValue) {
        long r = 0;
        String tmp = null;
        try {
            DBHelper DbHelp = DBHelper.getInstance("main.db");
            if (DbHelp != null) {
                SQLiteDatabase db = DbHelp.getReadableDatabase();
                String sql = String.format(CMD_GetConfig, escapeSql(name));
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    r = cursor.getLong(0);
                    tmp = "";
                }
                cursor.close();
                db.close();
            } else {
                return r;
            }
        } catch (SQLException e) {
        }
        if (tmp == null) {
            r = defaultValue;
        }
        return r;
    }

    /**
     * 判断配置选项是否存在
     */
    private static boolean configExists(String name) {
        boolean r = false;
        try {
            DBHelper DbHelp = DBHelper.getInstance("main.db");
            if (DbHelp != null) {
                SQLiteDatabase db = DbHelp.getReadableDatabase();
                String sql = String.format(CMD_GetConfig, escapeSql(name));
                Cursor cursor = db.rawQuery(sql, null);
                // moveToFirst is true exactly when at least one row matched, which is the whole
                // answer; no column is read.
                r = cursor.moveToFirst();
                cursor.close();
                db.close();
            }
        } catch (SQLException e) {
            LogUtilBase.LogD("SQLException", Log.getStackTraceString(e));
        }
        return r;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String text) {
        // Doubling each single quote keeps it inside the quoted SQL literal: it's becomes it''s.
        // Null passes through, and String.format then renders it as the text null.
        return text == null ? null : text.replace("'", "''");
    }
}
