/*
 * Turns one JSON object into a ResposeRecord whose nine public String fields copy the keys of the
 * same name; the class is Serializable, so instances can be written out with Java serialization.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResposeRecord implements Serializable {

	private static final long serialVersionUID = -33350212782888458L;

	public String uid;
	
	public String name;
	
	public String addtime;
	
	public String messages;
	
	public String head;
	
	public String level;
	
	public String title;
	
	public String info;
	
	
	public String hospitalname;
	
			
	/**
	 * Null input returns null. Otherwise every key is read before any field is assigned, so one
	 * missing key throws JSONException, gets logged, and the caller receives a non-null record
	 * with all fields still null.
	 */
	public static ResposeRecord parseResposeRecord(JSONObject json) {
		ResposeRecord item = null;
		if (json != null) {
			item = new ResposeRecord();

			try {
				String uid = json.getString("uid");
				String name = json.getString("name");
				String messages = json.getString("messages");
				String title = json.getString("title");
				String hospitalname = json.getString("hospitalname");
				
				String addtime = json.getString("addtime");
				String head = json.getString("head");
				String info = json.getString("info");
				String level = json.getString("level");
			
				item.name = name;
				item.addtime = addtime;
				item.uid = uid;

				item.messages = messages;

				item.head = head;

				item.info = info;

				item.level = level;
				
				item.title = title;
				item.hospitalname = hospitalname;
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return item;
	}
}
