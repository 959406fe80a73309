/*
 * Builds one appointment entry from a JSON object, reading the patient's ids, name, place, sex and
 * photo, deriving age from the birth year and formatting the booked time. All keys are read before
 * any field is set, so a single missing key returns an object with default fields rather than
 * null.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDoctor {
	public String headpic; // 图像

	public String name; // 姓名

	public int age; // 年龄

	public int sex; // 性别

	public int uid; // FansID

	public int id; // ID
	
	public String userresideprovince;//所在省
	
	public String userresidecity;//所在市
	public String orderTime; // 预约就诊时间

	public static OrderDoctor parseOrderDoctorItem(JSONObject jsonObject) {
		OrderDoctor info = null;

		if (null != jsonObject) {
			info = new OrderDoctor();

			try {
				// 用户ID
				int uid = jsonObject
						.getInt("uid");

				// 订单id
				int id = jsonObject.getInt("id");

				// 用户名
				String name = jsonObject
						.getString("username");
				
				//所在省份
				String userresideprovince=jsonObject.getString("userresideprovince");
				
				//所在城市
				String userresidecity=jsonObject.getString("userresidecity");

				// 性别
				int sex = jsonObject
						.getInt("usersex");

				// 年龄
				int age = 0;
				
				int userbirthyear=UtilityBase.parseInt(jsonObject.getString("userbirthyear"));
				if(userbirthyear==0){ //没有填写出生年
					age=0;
				}else{
					
					// Only years are subtracted, so a birth year of Y gives the current year minus
					// Y whether or not the birthday has passed, e.g. a birth year 30 years back
					// gives 30.
					age=Calendar.getInstance().get(Calendar.YEAR)-userbirthyear;
				}

				// 头像
				String headpic = jsonObject
						.getString("head");
				

				// Seconds times 1000 gives milliseconds; the MM-dd HH:mm pattern drops the year.
				long bespeaktime = jsonObject
						.getLong("bespeaktime") * 1000;

				String orderTime = DateUtilBase.stringFromDate(new Date(
						bespeaktime), "MM-dd HH:mm");
				
				info.id = id;
				
				info.name = name;

				info.age = age;

				info.uid = uid;

				info.sex = sex;

				info.headpic = headpic;

				info.orderTime = orderTime;
				
				info.userresideprovince=userresideprovince;
				
				info.userresidecity=userresidecity;

			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return info;
	}
}
