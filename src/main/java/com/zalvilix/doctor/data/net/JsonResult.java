/*
 * Splits a response object into status.code, status.msg and the raw data value, reading data and
 * status in separate try blocks so one failing doesn't stop the other.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult {
	public static final int CODE_FAIL=0;
	public static final int CODE_SUCCESS=1;
	
	/**
	 * Stays 0, equal to CODE_FAIL, for a null input or an unreadable status.
	 */
	public int code;
	public String msg;
	public Object data;
	
	public static JsonResult parseJsonResult(JSONObject jsonObject){
		JsonResult result=new JsonResult();
		if (jsonObject != null) {
			try{
				result.data=jsonObject.get("data");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
			
			try {
				JSONObject statusJson=jsonObject.getJSONObject("status");
				result.code=statusJson.getInt("code");
				result.msg=statusJson.getString("msg");
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return result;
	}
}
