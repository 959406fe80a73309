/*
 * Parses a response string into good, mid and bad rating strings, and fills a shared static list
 * with one DoctorEvaluateItem per entry of result.data.list. The counts come back as the return
 * value while the items land in evaluateList, so callers read the list after the call returns. It
 * returns null for an empty string or when result or data can't be read.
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
import org.json.JSONTokener;

/**
 * 
 * @ClassName: DoctorEvaluate
 * @Description: 医生评价统计实体类
 * 
 */
public class DoctorEvaluate {
	public String good;// 好评
	public String mid;// 中评
	public String bad;// 差评
	/**
	 * Shared by every caller and holds DoctorEvaluateItem objects; each parse that reaches the
	 * list step clears it, so it keeps only the latest response's items.
	 */
	public static ArrayList<Object> evaluateList = new ArrayList<Object>();

	public static DoctorEvaluate parseDoctorEvaluate(String dataStr) {

		DoctorEvaluate info = null;

		if (!StringUtilBase.stringIsEmpty(dataStr)) {
			JSONTokener jsonLogin = new JSONTokener(dataStr);
			try {
				// 服务端返回的数据
				JSONObject jsonReturnData = (JSONObject) jsonLogin.nextValue();

				JSONObject jsonResult = jsonReturnData
						.getJSONObject("result");
				if (null != jsonResult) {
					// 数据
					JSONObject jsonDoctorInfoItem = jsonResult
							.getJSONObject("data");
					if (null != jsonDoctorInfoItem) {
						info = new DoctorEvaluate();

						info.good = jsonDoctorInfoItem
								.getString("good");

						info.mid = jsonDoctorInfoItem
								.getString("mid");

						info.bad = jsonDoctorInfoItem
								.getString("bad");

						JSONArray evalArr = jsonDoctorInfoItem
								.getJSONArray("list");

						// Cleared only after the three counts and the list array were read, so a
						// response missing any of them leaves the previous items in place. An item
						// failing midway returns the counts with only the items before it.
						evaluateList.clear();

						for (int i = 0; i < evalArr.length(); i++) {
							DoctorEvaluateItem itemEvaluate = new DoctorEvaluateItem();

							JSONObject jsonItem = evalArr.getJSONObject(i);

							itemEvaluate.info = jsonItem
									.getString("info");

							itemEvaluate.leval = jsonItem
									.getString("level");
							itemEvaluate.mobile = jsonItem
									.getString("mobile");
							// addtime is in seconds; multiplying by 1000 gives the milliseconds
							// Date expects, e.g. 60 becomes 60000, before formatting to minutes.
							itemEvaluate.addTime = DateUtilBase
									.stringFromDate(new Date(
											UtilityBase.parseLong(jsonItem
													.getString("addtime")) * 1000),
											"yyyy-MM-dd HH:mm");
							evaluateList.add(itemEvaluate);
						}
					}
				}
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return info;
	}
}
