/*
 * Parses one JSON object into a YuJingItem: every text field goes through UtilityBase.parseString,
 * and wtime is converted from seconds to milliseconds. Even numeric-looking values such as age and
 * value stay Strings.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

public class YuJingItem {

	public String uid;
	public String docttype;   //1糖尿病 2原发免疫  6.VIP
	public String fronttype;  //此视为新的，目前不用分科室
	public String name;
	public String department;
	public String bednumber;
	public String age;
	public String bloodtype;
	public String bingcheng;
	public String value;
	public String cankao;
	public long wtime;
	/**
	 * times stays as parsed text, separate from the millisecond long held in wtime.
	 */
	public String times;
	public String contenttype;
	
	
	/**
	 * Null input returns null. The fourteen reads all come before the assignments, so one missing
	 * key logs a JSONException and returns an item whose strings are null and whose wtime is 0,
	 * not a half-filled item.
	 */
	public static YuJingItem parseYujingItem(JSONObject json) {
		YuJingItem item = null;
		if (json != null) {
			item = new YuJingItem();

			try {
				String uid = UtilityBase.parseString(json.getString("uid"));
				String docttype = UtilityBase.parseString(json
						.getString("docttype"));
				String fronttype = UtilityBase.parseString(json
						.getString("fronttype"));
				String name = UtilityBase.parseString(json.getString("name"));
				String department = UtilityBase.parseString(json
						.getString("department"));

				String bednumber = UtilityBase.parseString(json
						.getString("bednumber"));
				String age = UtilityBase.parseString(json.getString("age"));
				String bloodtype = UtilityBase.parseString(json
						.getString("bloodtype"));
				String bingcheng = UtilityBase.parseString(json
						.getString("bingcheng"));

				String value = UtilityBase.parseString(json.getString("value"));
				String cankao = UtilityBase.parseString(json.getString("cankao"));

				String times = UtilityBase.parseString(json
						.getString("times"));
				
				String contenttype = UtilityBase.parseString(json
						.getString("contenttype"));

				// The multiplication is done in long, so "1600000000" seconds becomes
				// 1600000000000 milliseconds, the unit java.util.Date takes.
				long wtime = UtilityBase.parseLong(json.getString("wtime")) * 1000;

				item.uid = uid;
				item.docttype = docttype;
				item.fronttype = fronttype;
				item.name = name;
				item.department = department;

				item.bednumber = bednumber;
				item.age = age;
				item.bloodtype = bloodtype;
				item.bingcheng = bingcheng;

				item.value = value;
				item.cankao = cankao;
				item.wtime = wtime;
				item.times = times;
				item.contenttype = contenttype;
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return item;
	}
}
