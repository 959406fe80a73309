/*
 * Maps one JSON object onto a Serializable ServiceRecord of ten public String fields, each copied
 * from the key of the same name.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRecord implements Serializable {

	private static final long serialVersionUID = -6985751903087566165L;

	public String uid;
	
	public String username;
	
	public String name;
	
	public String time;
	
	public String message;
	
	public String head;
	
	public String level;
	
	public String title;
	
	public String info;
	
	
	public String hospitalname;
	
			
	/**
	 * Null input gives null. Otherwise all ten getString reads run first and the assignments come
	 * after them, so if any key is absent the JSONException is logged and the caller receives an
	 * empty record with every field null, not a partly filled one.
	 */
	public static ServiceRecord parseServiceRecord(JSONObject json) {
		ServiceRecord item = null;
		if (json != null) {
			item = new ServiceRecord();

			try {
				String uid = json.getString("uid");
				String username = json.getString("username");
				String name = json.getString("name");
				String message = json.getString("message");
				String title = json.getString("title");
				String hospitalname = json.getString("hospitalname");
				
				String time = json.getString("time");
				String head = json.getString("head");
				String info = json.getString("info");
				String level = json.getString("level");
			
				item.username = username;
				item.name = name;
				item.time = time;
				item.uid = uid;

				item.message = message;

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
