/*
 * Parses a salary response: parseDoctorSalaryListData reads result.data, writes the total,
 * activity flag and activity date into static fields, then turns each element of data.obj into an
 * instance through parseDoctorSalaryInfoItem. The list is returned while the totals are left in
 * the statics, so callers read both right after one call.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: EnuoDoctorSalaryInfo
 * @Description: 医生薪水信息实体类
 * 
 */
public class EnuoDoctorSalaryInfo {

	/**
	 * These three are static, so every parse overwrites them for all callers. actiTime becomes
	 * null when a response gives giveOutTime 0.
	 */
	public static int salarySum;
	public static String isAct;// 是否有活动
	public static String actiTime;// 活动时间(活动时间为空则为null)
	public String actionTime;// 日期
	public String orderAddtime;// 时间
	public int orderType; // 加号,预约门诊,随访记录收费类型:1:预约,2:加号,3:随访记录
	public int salary;// 金额

	public EnuoDoctorSalaryInfo() {
	}

	public static ArrayList<EnuoDoctorSalaryInfo> parseDoctorSalaryListData(
			String dataStr) {

		// Created before the try, so the caller always gets a non-null list; on a JSONException it
		// holds only the items added before the failure, and the statics may already be updated.
		ArrayList<EnuoDoctorSalaryInfo> list = new ArrayList<EnuoDoctorSalaryInfo>();
		try {
			JSONObject jsonLogin = new JSONObject(dataStr);
			// 服务端返回的数据
			JSONObject jsonReturnData = jsonLogin
					.getJSONObject("result");

			// Read as text only to test for emptiness; the same key is then read again as an
			// object.
			String jsonData = jsonReturnData
					.getString("data");
			// When data is empty the statics keep the previous response's values and an empty list
			// is returned.
			if (!StringUtilBase.stringIsEmpty(jsonData)) {
				// 总共多少钱(工资)
				JSONObject dataObject = jsonReturnData
						.getJSONObject("data");
				salarySum = UtilityBase.parseJsonKeyInt(dataObject,
						"sumCost");
				isAct = UtilityBase.parseJsonKeyString(dataObject,
						"giveOutType");
				// Seconds times 1000 gives milliseconds. 0 means no activity time and sets
				// actiTime to null.
				long time = UtilityBase.parseJsonKeyLong(dataObject,
						"giveOutTime") * 1000;
				if (time != 0) {
					String timeString = DateUtilBase.stringFromDate(new Date(
							time), "yyyy-MM-dd");
					actiTime = timeString;
				} else {
					actiTime = null;
				}

				// 具体的每条记录
				JSONArray salaryList = dataObject
						.getJSONArray("obj");

				// 从JSON对象中取出数据，放入列表
				for (int i = 0; i < salaryList.length(); i++) {
					// 取出json对象并解析
					JSONObject salaryItemJson = salaryList.getJSONObject(i);
					EnuoDoctorSalaryInfo info = EnuoDoctorSalaryInfo
							.parseDoctorSalaryInfoItem(salaryItemJson);
					if (null != info) {
						// 放入列表中
						list.add(info);
					}
				}
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}

		return list;

	}

	/**
	 * Converts one record's second timestamps to text: actionTime to yyyy-MM-dd, orderAddtime to
	 * yyyy-MM-dd HH:mm, and a 0 value to an empty string instead of the epoch date.
	 */
	public static EnuoDoctorSalaryInfo parseDoctorSalaryInfoItem(
			JSONObject jsonObject) {
		EnuoDoctorSalaryInfo info = null;
		if (null != jsonObject) {
			info = new EnuoDoctorSalaryInfo();
			long date = UtilityBase.parseJsonKeyLong(jsonObject, "actionTime") * 1000;
			long date2 = UtilityBase.parseJsonKeyLong(jsonObject, "orderAddtime") * 1000;
			String dateStr = "";
			if (date != 0) {
				dateStr = DateUtilBase.stringFromDate(new Date(date),
						"yyyy-MM-dd");
			}
			
			String date2Str = "";
			if (date2 != 0) {
				date2Str = DateUtilBase.stringFromDate(new Date(date2),
						"yyyy-MM-dd HH:mm");
			}
			
			
			// The record's cost key becomes salary; this method has no try block, so the
			// UtilityBase helpers used here throw no checked JSONException.
			int salary = UtilityBase.parseJsonKeyInt(jsonObject,
					"cost");
			int orderType = UtilityBase.parseJsonKeyInt(jsonObject,
					"orderType");
			info.actionTime = dateStr;
			info.orderAddtime = date2Str;
			info.salary = salary;
			info.orderType = orderType;
		}
		return info;
	}
}
