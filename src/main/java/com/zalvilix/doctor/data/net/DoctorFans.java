/*
 * Builds one DoctorFans from a fan's JSON object, copying six string keys and an int uid; the
 * head, resideprovince and residecity keys go into headpic, pro and city.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFans {
	public String headpic; // 头像
	public String name; // 姓名
	public String age; // 年龄
	public String sex; // 性别
	public String pro; // 省份
	public String city; // 市
	public int uid; // FansID
	
	
	public static DoctorFans parseDoctorFansItem(JSONObject jsonObject) {
		DoctorFans info = null;

		if (null != jsonObject) {
			info = new DoctorFans();

			// All seven keys are read before any field is set, so one missing key leaves the
			// returned object with null strings and uid 0 rather than returning null.
			try {
				// 用户ID
				int uid = jsonObject.getInt("uid");
				// 姓名
				String name = jsonObject.getString("name");
				// 年龄
				String age = jsonObject.getString("age");
				// 头像
				String headpic = jsonObject
						.getString("head");
				// 性别
				String sex = jsonObject
						.getString("sex");
				// 省份
				String pro = jsonObject
						.getString("resideprovince");
				// 市
				String city = jsonObject
						.getString("residecity");

				info.name = name;

				info.age = age;

				info.uid = uid;
				
				info.sex = sex;
				
				info.headpic = headpic;
				
				info.pro =pro;
				
				info.city =city;

			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return info;
	}
}
