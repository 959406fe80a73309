/*
 * Turns each remaining row of a database cursor into a map from column name to cell value and
 * collects the maps in a list. query walks the cursor, asks getColumnValue for every cell, and
 * always closes the cursor when done, so callers must not reuse it.
 */
package com.zalvilix.lib.utils;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ModelUtil {
    
    /**
     * An exception while reading is logged and ends the loop, so rows read before it are still
     * returned; an empty cursor gives an empty list.
     */
    public static ArrayList<HashMap<String, Object>> query(Cursor source) {
        
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        try {

            while (source.moveToNext()) {

                HashMap<String, Object> map = new HashMap<String, Object>();

                int colCount = source.getColumnCount();

                for (int i = 0; i < colCount; i++) {
                    map.put(source.getColumnName(i), getColumnValue(source, i));
                }
                arrayList.add(map);
            }
        } catch (Exception e) {
            LogUtilBase.LogD("Exception:",Log.getStackTraceString(e));
        }finally{
            try {
                if(source != null){
                    source.close();
                }
            } catch (Exception e2) {
                LogUtilBase.LogD("Exception:",Log.getStackTraceString(e2));
            }
        }
        return arrayList;
    }
    
    public static Object getColumnValue(Cursor cursor, int index) {

        Object ret = null;

        try {

            // Every column, numeric or not, is read as a string; if that read throws, the cell's
            // value is null.
            ret = cursor.getString(index);
        } catch (Exception e) {

        }

        return ret;
    }
}
