/*
 * Stores and reads single typed settings in a SharedPreferences file named from PACKAGE_NAME plus
 * ".config", separate from the login settings file. setConfig writes through the caller's own
 * context and picks the put method from the value's runtime type. The typed getters and
 * clearShareConfig open the file through a context created for PACKAGE_NAME. When that package
 * cannot be found, the getters return the supplied default and clearShareConfig does nothing. A
 * value must be read with the getter that matches the type it was stored as.
 */
package com.zalvilix.doctor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

@SuppressLint("WorldReadableFiles") 
public class ShareConfig {
	private static final String TAG = "ShareConfig";

	private static final String PACKAGE_NAME = "com.zalvilix.doctor_yuanwai";
	private static final String SHARE_NAME_SETTINGS = PACKAGE_NAME + ".config";

	@SuppressLint({"CommitPrefEdits", "WorldReadableFiles"}) 
	@SuppressWarnings("deprecation")
	public static void setConfig(Context context, String name, Object valueObject) {
		SharedPreferences shared = context.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		Editor editor = shared.edit();
		// Only String, Integer, Float, Long and Boolean values are stored; any other type, or
		// null, leaves the key untouched, though commit still runs. A literal 5 autoboxes to
		// Integer and is stored with putInt, so reading it with getConfigLong throws
		// ClassCastException; pass 5L to store a long.
		if (valueObject instanceof String) {
			String value = (String) valueObject;
			editor.putString(name, value);
		} else if (valueObject instanceof Integer) {
			int value = (Integer) valueObject;
			editor.putInt(name, value);
		} else if (valueObject instanceof Float) {
			float value = (Float) valueObject;
			editor.putFloat(name, value);
		} else if (valueObject instanceof Long) {
			long value = (Long) valueObject;
			editor.putLong(name, value);
		} else if (valueObject instanceof Boolean) {
			boolean value = (Boolean) valueObject;
			editor.putBoolean(name, value);
		}
		
		// commit writes synchronously, so a getter called afterward sees the value.
		editor.commit();
     }
	
	@SuppressLint("WorldReadableFiles") 
	public static String getConfigString(Context context, String name, String defaultValue) {
		Context clientContext = null;;
		try {
			clientContext = context.createPackageContext(PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e1) {
			Log.d(TAG,"NameNotFoundException:" + Log.getStackTraceString(e1));
			return defaultValue;
		}

		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		String result = defaultValue;
		// Returns defaultValue when the key is absent; a key stored under another type makes
		// getString throw ClassCastException.
		result = share.getString(name, defaultValue);
		
		return result;
	}
	
	@SuppressLint("WorldReadableFiles") 
	public static int getConfigInt(Context context, String name,
			int defaultValue) {
		
		Context clientContext = null;;
		try {
			clientContext = context.createPackageContext(PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e1) {
			Log.d(TAG,"NameNotFoundException:" + Log.getStackTraceString(e1));
			return defaultValue;
		}

		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		int result = defaultValue;
		
		// Same rule applies: an absent key gives defaultValue, and a non-int entry throws.
		result = share.getInt(name, defaultValue);
		
		return result;
	}
	
	@SuppressLint("WorldReadableFiles") 
	public static boolean getConfigBoolean(Context context, String name,
			boolean defaultValue) {
		Context clientContext = null;;
		try {
			clientContext = context.createPackageContext(PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e1) {
			Log.d(TAG,"NameNotFoundException:" + Log.getStackTraceString(e1));
			return defaultValue;
		}

		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		boolean result = defaultValue;
		
		result = share.getBoolean(name, defaultValue);
		
		return result;
	}
	
	@SuppressLint("WorldReadableFiles") 
	public static long getConfigLong(Context context, String name,
			long defaultValue) {
		Context clientContext = null;;
		try {
			clientContext = context.createPackageContext(PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e1) {
			Log.d(TAG,"NameNotFoundException:" + Log.getStackTraceString(e1));
			return defaultValue;
		}

		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		long result = defaultValue;
		
		// A value saved through setConfig as an Integer is not widened here; reading it throws
		// instead.
		result = share.getLong(name, defaultValue);
		
		return result;
	}
	

	public static void clearShareConfig(Context context) {
		Context clientContext = null;
		try {
			clientContext = context.createPackageContext(PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e1) {
			LogUtilBase.LogD(TAG,"NameNotFoundException:" + Log.getStackTraceString(e1));
			return;
		}

		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		

		Editor editor = share.edit();
		// Removes every key in the config file only; the login settings file is left unchanged.
		editor.clear();
		editor.commit();
	}

}
