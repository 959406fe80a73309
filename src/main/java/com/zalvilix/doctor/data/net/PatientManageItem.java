/*
 * Builds one patient record for a doctor's list from a JSON object, storing every value as a
 * string, and defines int codes for sex, status and a red-dot flag. All twelve keys are read
 * before any field is set, so one missing key returns an object with every field null.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileOverview 档案管理——档案信息类
 * @ClassName PatientManageItem
 */
public class PatientManageItem {
	/**** 男女标识 ****/
	public static final int SEX_NAN = 1;
	public static final int SEX_NV = 0;

	/**** 用户在医生名下的当前状态 **/
	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_WAITING = 3;
	public static final int STATUS_CLOSE = 4;

	/**** 是否小红点 ****/
	public static final int RED_SHOW = 1;
	public static final int RED_HIDE = 0;

	/**
	 * All fields are strings while the constants above are ints, so sex and status must be parsed
	 * before comparing with SEX_NAN, SEX_NV or the STATUS codes.
	 */
	public String uid; // 用户编号
	public String status; // 用户在医生名下的当前状态
	public String userothername; // 用户备注名
	public String name; // 病人姓名
	public String sex; // 性别
	public String age; // 年龄
	public String birthyear; // 出生年
	public String bingcheng;//病程
	public String bloodtype; // 血型
	public String confirmdate; // 确诊日期
	/**
	 * Copied as raw text; unlike the salary and message parsers, no timestamp conversion happens
	 * here.
	 */
	public String testtime; // 更新时间
	public String head; // 头像

	public static PatientManageItem parsePatientManageItem(JSONObject json) {
		PatientManageItem info = null;
		if (null != json) {
			info = new PatientManageItem();
			try {
				String uid = UtilityBase.parseString(json
						.getString("uid"));
				String status = UtilityBase.parseString(json
						.getString("status"));
				String userothername = UtilityBase.parseString(json
						.getString("userothername"));
				String name = UtilityBase.parseString(json
						.getString("name"));
				String sex = UtilityBase.parseString(json
						.getString("sex"));
				String birthyear = UtilityBase.parseString(json
						.getString("birthyear"));
				String confirmdate = UtilityBase.parseString(json
						.getString("confirmdate"));
				String bloodtype = UtilityBase.parseString(json
						.getString("bloodtype"));
				String testtime = UtilityBase.parseString(json
						.getString("testtime"));
				String age = UtilityBase.parseString(json
						.getString("age"));
				String bingcheng = UtilityBase.parseString(json
						.getString("bingcheng"));
				// The JSON key is photo, not head.
				String head = UtilityBase.parseString(json
						.getString("photo"));

				info.uid = uid;
				info.status = status;
				info.userothername = userothername;
				info.name = name;
				info.sex = sex;
				info.birthyear = birthyear;
				info.bloodtype = bloodtype;
				info.confirmdate = confirmdate;
				info.testtime = testtime;
				info.age = age;
				info.head = head;
				info.bingcheng=bingcheng;
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return info;
	}
}
