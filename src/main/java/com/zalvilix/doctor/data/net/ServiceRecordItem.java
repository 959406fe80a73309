/*
 * Builds a ServiceRecordItem from one JSON object, passing string values through
 * UtilityBase.parseString, converting lastdealtime to milliseconds and reading status as an int to
 * compare against the STATUS_ constants.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRecordItem {
	public static final int STATUS_NORMAL = 1;  //进行中
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_WAITING = 3;  //等待解答
	public static final int STATUS_CLOSE = 4;    //已关闭

	
	
	public String uid;
	public String servicetype;
	public String name;
	public String department;
	public String bednumber;
	public long lastdealtime;
	public String bloodsugarnum;
	public String alermnum;
	public String dealnum;
	public int status;
	
	
	/**
	 * All values are read before any field is set, so a missing key logs the JSONException and
	 * returns an item with null strings, lastdealtime 0 and status 0, which matches none of the
	 * STATUS_ values 1 to 4; null input returns null.
	 */
	public static ServiceRecordItem parseServiceRecordItem(JSONObject json) {
		ServiceRecordItem item = null;
		if (json != null) {
			item = new ServiceRecordItem();

			try {
				String uid = UtilityBase.parseString(json.getString("uid"));
				String servicetype = UtilityBase.parseString(json
						.getString("servicetype"));
				String name = UtilityBase.parseString(json.getString("name"));
				String department = UtilityBase.parseString(json
						.getString("department"));

				String bednumber = UtilityBase.parseString(json
						.getString("bednumber"));
				// The raw value is treated as seconds and scaled to milliseconds, so "1500000000"
				// becomes 1500000000000; the product is a long, so there is no int overflow.
				long lastdealtime = UtilityBase.parseLong(json
						.getString("lastdealtime")) * 1000;
				String bloodsugarnum = UtilityBase.parseString(json
						.getString("bloodsugarnum"));
				String alermnum = UtilityBase.parseString(json
						.getString("alermnum"));
				String dealnum = UtilityBase.parseString(json
						.getString("dealnum"));

				int status = json.getInt("status");

				item.uid = uid;
				item.servicetype = servicetype;
				item.name = name;
				item.department = department;

				item.bednumber = bednumber;
				item.lastdealtime = lastdealtime;
				item.bloodsugarnum = bloodsugarnum;
				item.alermnum = alermnum;
				item.dealnum = dealnum;
				item.status = status;
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return item;
	}
}
