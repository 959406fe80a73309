/*
 * Turns server response strings into the app's data objects, with one static method for each kind
 * of response and no state shared between calls. Most methods parse the text with org.json, step
 * into the "result" object and usually its "data" member, then either copy named keys into a bean
 * or loop over an array and pass each element to a parser on the item class. JSONException, and in
 * a few methods ClassCastException or any Exception, is caught and logged through
 * LogUtilBase.LogD, and whatever had been built so far is returned. Keys are read one after
 * another, so a missing or mistyped key stops the filling at that point and later fields keep
 * their defaults. Most methods return a default object or an empty collection on failure, but a
 * few return null.
 */
package com.zalvilix.doctor.core;

import android.util.Log;

import com.zalvilix.doctor.data.net.DoctorCodeBean;
import com.zalvilix.doctor.data.net.DoctorFans;
import com.zalvilix.doctor.data.net.DoctorMessage;
import com.zalvilix.doctor.data.net.DoctorPict;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.EnuoDoctorBankInfo;
import com.zalvilix.doctor.data.net.EnuoPatientInfo;
import com.zalvilix.doctor.data.net.EnuoPatientInfoAlarmRange;
import com.zalvilix.doctor.data.net.HospitalData;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.OrderDoctor;
import com.zalvilix.doctor.data.net.OuthorityBean;
import com.zalvilix.doctor.data.net.PatientManageItem;
import com.zalvilix.doctor.data.net.PatientManageMain;
import com.zalvilix.doctor.data.net.ProvinceData;
import com.zalvilix.doctor.data.net.ResponderBean;
import com.zalvilix.doctor.data.net.ResposeRecord;
import com.zalvilix.doctor.data.net.ServiceRecord;
import com.zalvilix.doctor.data.net.ServiceRecordItem;
import com.zalvilix.doctor.data.net.ServiceRecordMain;
import com.zalvilix.doctor.data.net.ServiceSettingBean;
import com.zalvilix.doctor.data.net.VersionInfo;
import com.zalvilix.doctor.data.net.YuJingItem;
import com.zalvilix.doctor.data.net.YujingMain;
import com.zalvilix.doctor.data.net.ZixunComment;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析Json的解析器
 * 
 */
public class JsonParser {	

	/**
	 * 解析JSONObject
	 * @param jsonString JSON字符串
	 * @return
	 */
	public static JSONObject parseJSONObject(String jsonString) {
		// Null is the result for null or empty input and for text that is not a JSON object, so
		// callers must check for null before using it.
		JSONObject json = null;
		if (jsonString != null && jsonString.length() > 0) {
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}
		return json;
	}

	/**
	 * 解析Json结果
	 * 
	 * @param jsonString
	 * @return
	 */
	public static JsonResult parseJsonResult(String jsonString) {
		// A default JsonResult is created first, so empty input and every caught failure still
		// give the caller a non-null object.
		JsonResult result = new JsonResult();
		if (jsonString == null || jsonString.length() == 0) {
			return result;
		}

		// nextValue can return a JSONArray, a string or a number when the text is not an object;
		// the cast then throws ClassCastException, which is caught below along with a missing
		// "result" key.
		JSONTokener json = new JSONTokener(jsonString);
		try {
			JSONObject obj = ((JSONObject) json.nextValue())
					.getJSONObject("result");
			// Only the inner "result" object is passed on, and JsonResult.parseJsonResult decides
			// what its members mean.
			result = JsonResult.parseJsonResult(obj);

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		} catch (ClassCastException e) {
			LogUtilBase.LogD("ClassCastException:", Log.getStackTraceString(e));
		}

		return result;
	}

	/**
	 * 解析版本信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static VersionInfo parseJsonVersion(String jsonString) {
		// On empty input the untouched VersionInfo comes back, so callers see its default field
		// values in that case.
		VersionInfo result = new VersionInfo();
		if (jsonString == null || jsonString.length() == 0) {
			return result;
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// "msg" is read from the top level next to "data" and not from inside a "result"
			// wrapper, unlike most responses handled here.
			result.msg = UtilityBase.parseString(jsonObj.getString("msg"));
			JSONObject obj = jsonObj.getJSONObject("data");

			// getInt accepts a number or a numeric string, and other text throws JSONException.
			// Fields already assigned keep their values and the rest keep their defaults: if
			// "downfiles" is absent, msg, appId, version, isForce and content are already set when
			// the exception is caught.
			result.appId = obj.getInt("id");
			result.version = obj.getInt("version");
			// "force" is read as a string and its text is passed to UtilityBase.parseBoolean to
			// decide isForce.
			result.isForce = UtilityBase.parseBoolean(obj.getString("force"));
			result.content = UtilityBase.parseString(obj.getString("content"));
			result.downFilesUrl = UtilityBase.parseString(obj.getString("downfiles"));

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}

		return result;
	}

	/**
	 * 病患预警数据
	 * 
	 * @param jsonString
	 * @return
	 */
	public static YujingMain parseJsonYujingMain(String jsonString) {
		// Null or empty input yields null rather than an empty YujingMain. Any non-empty input
		// yields a non-null object, even when parsing fails.
		YujingMain mainData = null;
		if (jsonString != null && jsonString.length() != 0) {
			mainData = new YujingMain();

			ArrayList<YuJingItem> dataList = new ArrayList<YuJingItem>();
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject dataObj = ((JSONObject) json.nextValue())
						.getJSONObject("result").getJSONObject("data");
				JSONArray dataArray = dataObj.getJSONArray("alermdata");
				for (int i = 0; i < dataArray.length(); i++) {
					YuJingItem item = YuJingItem
							.parseYujingItem(dataArray.getJSONObject(i));
					// Elements for which the item parser returns null are skipped, so dataList can
					// hold fewer entries than the array has elements.
					if (item != null) {
						dataList.add(item);
					}
				}

				// totalnum is read after the loop and dataList is assigned only after that. A
				// missing "totalnum" therefore leaves dataList unassigned even when every item
				// parsed. totalnum comes from the server and can differ from dataList.size() when
				// items were skipped.
				mainData.totalnum = dataObj.getInt("totalnum");
				mainData.dataList = dataList;

			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			} catch (Exception e) {
				// This broad catch also traps the ClassCastException from a top level that is not
				// an object, and anything thrown by YuJingItem.parseYujingItem.
				LogUtilBase.LogD("Exception:", Log.getStackTraceString(e));
			}
		}

		return mainData;
	}

	/**
	 * 病患管理数据
	 * 
	 * @param jsonString
	 * @return
	 */
	public static PatientManageMain parseJsonPatientManageMain(String jsonString) {
		PatientManageMain mainData = null;
		if (jsonString != null && jsonString.length() != 0) {
			mainData = new PatientManageMain();

			ArrayList<PatientManageItem> dataList = new ArrayList<PatientManageItem>();
			JSONTokener json = new JSONTokener(jsonString);
			try {
				// Here "data" is the array itself and no total is read, unlike the warning and
				// service-record responses, which wrap the array in an object.
				JSONArray dataArray = ((JSONObject) json.nextValue())
						.getJSONObject("result").getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					PatientManageItem item = PatientManageItem
							.parsePatientManageItem(dataArray.getJSONObject(i));
					if (item != null) {
						dataList.add(item);
					}
				}

				// dataList is assigned only after the loop finishes. A failing element leaves the
				// field at the default it got from the PatientManageMain constructor.
				mainData.dataList = dataList;

			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			} catch (Exception e) {
				LogUtilBase.LogD("Exception:", Log.getStackTraceString(e));
			}
		}

		return mainData;
	}

	/**
	 * 服务记录
	 * 
	 * @param jsonString
	 * @return
	 */
	public static ServiceRecordMain parseJsonServiceRecordMain(String jsonString) {
		ServiceRecordMain mainData = null;
		if (jsonString != null && jsonString.length() != 0) {
			mainData = new ServiceRecordMain();

			ArrayList<ServiceRecordItem> dataList = new ArrayList<ServiceRecordItem>();
			JSONTokener json = new JSONTokener(jsonString);
			try {
				JSONObject dataObj = ((JSONObject) json.nextValue())
						.getJSONObject("result").getJSONObject("data");
				// The structure matches the warning response, but the array key is "servicedata".
				JSONArray dataArray = dataObj.getJSONArray("servicedata");
				for (int i = 0; i < dataArray.length(); i++) {
					ServiceRecordItem item = ServiceRecordItem
							.parseServiceRecordItem(dataArray.getJSONObject(i));
					if (item != null) {
						dataList.add(item);
					}
				}

				// The same ordering applies as in the warning parser: a missing "totalnum" throws
				// before dataList is assigned.
				mainData.totalnum = dataObj.getInt("totalnum");
				mainData.dataList = dataList;

			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			} catch (Exception e) {
				LogUtilBase.LogD("Exception:", Log.getStackTraceString(e));
			}
		}

		return mainData;
	}
	
	/**
	 * 解析对话列表数据
	 * 
	 * @param jsonString
	 * @return
	 */
	public static LinkedList<ZixunComment> parseZixunCommentList(
			String jsonString) {
		LinkedList<ZixunComment> commentList = null;
		try {
			// When the text is not a JSON array this throws before the list exists, so the method
			// returns null.
			JSONArray jsonArray = new JSONArray(jsonString);

			// The list is created before the loop, so an element that fails with JSONException
			// returns a list that holds only the elements before it.
			commentList = new LinkedList<ZixunComment>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// addFirst reverses the order: an array [a, b, c] becomes the list [c, b, a], so
				// the last array element ends up at the head.
				commentList.addFirst(ZixunComment
						.parseZiXunComment(jsonArray.getJSONObject(i)));
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return commentList;
	}
	
	
	/**
	 * 解析医生个人信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static EnuoDoctor parseJsonEnuoDoctorInfo(String jsonString) {
		// The object is returned even when parsing fails, so a caller can only tell failure from
		// an empty profile by looking at its fields.
		EnuoDoctor enuoDoctorInfo = new EnuoDoctor();
		if (jsonString == null || jsonString.length() == 0) {
			return enuoDoctorInfo;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			// Every key below is fetched with getString, which throws JSONException when the key
			// is absent. Fields after a missing key stay at their defaults.
			j = j.getJSONObject("result").getJSONObject("data");
			// 医生姓名
			enuoDoctorInfo.name = UtilityBase.parseString(j.getString("doctname"));
			// 性别
			enuoDoctorInfo.sex = UtilityBase.parseString(j.getString("sex"));
			// 生日（秒级时间戳）
			String birthday = UtilityBase.parseString(j.getString("birthday"));
			// An empty string is stored as the birthday when the server sends nothing or "0".
			String dateStr = "";
			// "0" counts as unset rather than as the epoch date.
			if (!StringUtilBase.stringIsEmpty(birthday) && !birthday.equals("0")) {
				// The server sends seconds and Date takes milliseconds, hence the multiplication:
				// "86400" becomes 86,400,000 ms, one day after the epoch. Long.parseLong throws
				// NumberFormatException on non-digit text, and only JSONException is caught here,
				// so this value must be a plain integer.
				Date date = new Date(Long.parseLong(birthday) * 1000);
				// The field stores the text formatted by DateUtilBase in the "yyyy-MM-dd" pattern,
				// not the timestamp.
				dateStr = DateUtilBase.stringFromDate(date, "yyyy-MM-dd");
			}
			enuoDoctorInfo.birthday = dateStr;
			// 省份
			enuoDoctorInfo.province = UtilityBase.parseString(j.getString("province"));
			
			// 地区
			enuoDoctorInfo.location = UtilityBase.parseString(j.getString("location"));
			
			// 所在科室
			enuoDoctorInfo.department = UtilityBase.parseString(j.getString("department"));
			// 医生职称
			enuoDoctorInfo.title = UtilityBase.parseString(j.getString("title"));
			// 行医时间
			enuoDoctorInfo.starttime = UtilityBase.parseString(j.getString("starttime"));
			// 擅长
			enuoDoctorInfo.goodat = UtilityBase.parseString(j.getString("goodat"));
			// 简介
			enuoDoctorInfo.intro = UtilityBase.parseString(j.getString("intro"));
			// 费用
			enuoDoctorInfo.fee = UtilityBase.parseString(j.getString("doctorsrfees"));
			
			// 医院名称
			enuoDoctorInfo.hospitalname = UtilityBase.parseString(j.getString("hospitalname"));
			// 医院ID
			enuoDoctorInfo.hospitalid = UtilityBase.parseString(j.getString("hospitalid"));
			
			// 头像
			enuoDoctorInfo.headpic = UtilityBase.parseString(j.getString("head"));
			// 资格证
			enuoDoctorInfo.certificatepic = UtilityBase.parseString(j.getString("certificatepic"));
			// 执业证
			enuoDoctorInfo.zhiyepic = UtilityBase.parseString(j.getString("professionpic"));
			
			// 用户名
			enuoDoctorInfo.username = UtilityBase.parseString(j.getString("username"));
			// 手机号
			enuoDoctorInfo.mobile = UtilityBase.parseString(j.getString("mobile"));
			// 邮箱
			enuoDoctorInfo.mail = UtilityBase.parseString(j.getString("email"));
			// QQ
			enuoDoctorInfo.qq = UtilityBase.parseString(j.getString("doctqq"));
			// 微博
			enuoDoctorInfo.weibo = UtilityBase.parseString(j.getString("doctweibo"));
			// 微信
			enuoDoctorInfo.weixin = UtilityBase.parseString(j.getString("doctweixin"));
			
			// 认证状态
			enuoDoctorInfo.authState = UtilityBase.parseString(j.getString("audittype"));
			
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}

		return enuoDoctorInfo;
	}
	
	/**
	 * 解析资质图片信息
	 * 
	 * @param jsonString
	 * @return
	 */
	public static DoctorPict parseJsonDoctorZhiZhao(String jsonString) {
		DoctorPict doctorPict = new DoctorPict();
		if (jsonString == null || jsonString.length() == 0) {
			return doctorPict;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			j = j.getJSONObject("result").getJSONObject("data");
			// 资质图片
			doctorPict.certificatepic = j.getString("certificatepic");
			// 资质图片2
			doctorPict.certificatepic2 = j.getString("certificatepic2");
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}

		return doctorPict;
	}	
	
	// 解析医生的患者的个人信息
	public static EnuoPatientInfo parseEnuoPatientInfo(String stringjson) {
		// Returned as-is for empty input, and otherwise filled up to the first failure.
		EnuoPatientInfo enuoPatientInfo = new EnuoPatientInfo();
		if (stringjson == null || stringjson.length() == 0) {
			return enuoPatientInfo;
		}
		try {
			JSONObject j = new JSONObject(stringjson);
			// The flat fields below are read through UtilityBase.parseJsonKeyString with this data
			// object and a key. doctor_remarks_time is converted from seconds to milliseconds, so
			// 1500 becomes 1,500,000. The three nested groups at the end use getString and
			// getJSONObject instead, which throw on a missing key.
			j = j.getJSONObject("result").getJSONObject("data");

			// 姓名
			enuoPatientInfo.name = UtilityBase.parseJsonKeyString(j, "name");
			// 别名
			enuoPatientInfo.otherName = UtilityBase.parseJsonKeyString(j,"userothername");
			// 性别
			enuoPatientInfo.sex = UtilityBase.parseJsonKeyString(j, "sex");
			// 生日（年）
			enuoPatientInfo.birthyear = UtilityBase.parseJsonKeyString(j,"birthyear");
			// 生日（月）
			enuoPatientInfo.birthmonth = UtilityBase.parseJsonKeyString(j,"birthmonth");
			// 生日（日）
			enuoPatientInfo.birthday = UtilityBase.parseJsonKeyString(j, "birthday");
			// 居住地省
			enuoPatientInfo.resideprovince = UtilityBase.parseJsonKeyString(j,"resideprovince");
			// 居住地市
			enuoPatientInfo.residecity = UtilityBase.parseJsonKeyString(j, "residecity");
			// 本人电话
			enuoPatientInfo.mytel = UtilityBase.parseJsonKeyString(j, "mytel");
			// 联系人
			enuoPatientInfo.contact = UtilityBase.parseJsonKeyString(j, "contact");
			// 联系人电话
			enuoPatientInfo.contacttel = UtilityBase.parseJsonKeyString(j,"contacttel");

			// 户籍性质
			enuoPatientInfo.census = UtilityBase.parseJsonKeyString(j, "census");
			// 民族
			enuoPatientInfo.ethnic = UtilityBase.parseJsonKeyString(j, "ethnic");
			// RH类型
			enuoPatientInfo.rh = UtilityBase.parseJsonKeyString(j, "rh");
			// 教育程度
			enuoPatientInfo.education = UtilityBase.parseJsonKeyString(j,"education");
			// 职业类型
			enuoPatientInfo.profession = UtilityBase.parseJsonKeyString(j,"profession");
			// 费用类型
			enuoPatientInfo.pay = UtilityBase.parseJsonKeyString(j, "pay");
			// 药物过敏
			enuoPatientInfo.drugallergies = UtilityBase.parseJsonKeyString(j,"drugallergies");

			// 疾病史
			enuoPatientInfo.disease = UtilityBase.parseJsonKeyString(j, "disease");
			// 疾病史其他数据
			enuoPatientInfo.diseasejihe = UtilityBase.parseJsonKeyString(j,"diseasejihe");
			// 手术史
			enuoPatientInfo.surgery = UtilityBase.parseJsonKeyString(j, "surgery");
			// 手术史内容
			enuoPatientInfo.surgeryhistory = UtilityBase.parseJsonKeyString(j,"surgeryhistory");
			// 外伤史
			enuoPatientInfo.trauma = UtilityBase.parseJsonKeyString(j, "trauma");
			// 外伤史内容
			enuoPatientInfo.traumahistory = UtilityBase.parseJsonKeyString(j,"traumahistory");
			// 输血史
			enuoPatientInfo.blood = UtilityBase.parseJsonKeyString(j, "blood");
			// 输血史内容
			enuoPatientInfo.bloodhistory = UtilityBase.parseJsonKeyString(j,"bloodhistory");
			// 遗传病史
			enuoPatientInfo.hereditary = UtilityBase.parseJsonKeyString(j,"hereditary");
			// 残疾等情况
			enuoPatientInfo.deformity = UtilityBase.parseJsonKeyString(j,"deformity");
			// 建档时间
			enuoPatientInfo.addtime = UtilityBase.parseJsonKeyString(j, "addtime");
			// 健康状况
			enuoPatientInfo.Health = UtilityBase.parseJsonKeyString(j, "Health");
			// 过敏原
			enuoPatientInfo.allergic = UtilityBase.parseJsonKeyString(j,"allergic");
			
			// 医生备注
			enuoPatientInfo.doctor_remarks = UtilityBase.parseJsonKeyString(j,"doctor_remarks");			
			// 医生备注-医生的id
			enuoPatientInfo.doctor_remarks_doctid = UtilityBase.parseJsonKeyString(j,"doctor_remarks_doctid");
			// 医生备注-医生的姓名
			enuoPatientInfo.doctor_remarks_doctname = UtilityBase.parseJsonKeyString(j,"doctor_remarks_doctname");
			// 医生备注-时间,秒转为毫秒
			enuoPatientInfo.doctor_remarks_time = UtilityBase.parseLong(UtilityBase.parseJsonKeyString(j,"doctor_remarks_time")) * 1000;
			
			
			// 用药原因
			enuoPatientInfo.drugreason = UtilityBase.parseJsonKeyString(j,
					"drugreason");
			// 糖尿病药物
			enuoPatientInfo.sugaranddrug = UtilityBase.parseJsonKeyString(j,
					"sugaranddrug");
			// 饮酒偏好
			enuoPatientInfo.drinktype = UtilityBase.parseJsonKeyString(j,
					"drinktype");
			// 医保类型
			enuoPatientInfo.medicalType = UtilityBase.parseJsonKeyString(j,
					"medicalType");
			// 医保卡号
			enuoPatientInfo.medicalCard = UtilityBase.parseJsonKeyString(j,
					"medicalCard");
			// 病情
			enuoPatientInfo.diseaseSituation = UtilityBase.parseJsonKeyString(j,
					"diseaseSituation");
			// 血型
			enuoPatientInfo.bloodtype = UtilityBase.parseJsonKeyString(j,
					"bloodtype");
			// 确诊时间
			enuoPatientInfo.confirmdate = UtilityBase.parseJsonKeyString(j,
					"confirmdate");
			// 确诊途径
			enuoPatientInfo.sickWay = UtilityBase.parseJsonKeyString(j,
					"sickWay");
			// 治疗方式
			enuoPatientInfo.treatment = UtilityBase.parseJsonKeyString(j,
					"treatment");
			// 是否有仪器
			enuoPatientInfo.oldglucometer = UtilityBase.parseJsonKeyString(j,
					"oldglucometer");
			// 购买时间
			enuoPatientInfo.buytime = UtilityBase.parseJsonKeyString(j,
					"buytime");
			// 满意
			enuoPatientInfo.satisfaction = UtilityBase.parseJsonKeyString(j,
					"satisfaction");
			// 用药情况
			enuoPatientInfo.medication = UtilityBase.parseJsonKeyString(j,
					"medication");
			// 用药史
			enuoPatientInfo.historyPharmacy = UtilityBase.parseJsonKeyString(j,
					"historyPharmacy");
			// 年平均费用
			enuoPatientInfo.yearcost = UtilityBase.parseJsonKeyString(j,
					"yearcost");
			// 每周检测次数
			enuoPatientInfo.weektesting = UtilityBase.parseJsonKeyString(j,
					"weektesting");
			// 是否有电脑
			enuoPatientInfo.havecomputer = UtilityBase.parseJsonKeyString(j,
					"havecomputer");
			// 上网
			enuoPatientInfo.internet = UtilityBase.parseJsonKeyString(j,
					"internet");
			// 使用习惯
			enuoPatientInfo.isuse = UtilityBase.parseJsonKeyString(j, "isuse");
			// 帮助需求
			enuoPatientInfo.ishelp = UtilityBase.parseJsonKeyString(j, "ishelp");
			// 药物治疗
			enuoPatientInfo.usedrug = UtilityBase.parseJsonKeyString(j,
					"usedrug");
			// 疾病状况
			enuoPatientInfo.illness = UtilityBase.parseJsonKeyString(j,
					"illness");
			// 吃饭时间及饭量
			enuoPatientInfo.foodTime = UtilityBase.parseJsonKeyString(j,
					"foodTime");
			// 吸烟频率
			enuoPatientInfo.smokeRate = UtilityBase.parseJsonKeyString(j,
					"smokeRate");
			// 吸烟年
			enuoPatientInfo.smokeYear = UtilityBase.parseJsonKeyString(j,
					"smokeYear");
			// 喝酒频率
			enuoPatientInfo.drinkRate = UtilityBase.parseJsonKeyString(j,
					"drinkRate");
			// 劳动类型
			enuoPatientInfo.workType = UtilityBase.parseJsonKeyString(j,
					"workType");
			// 运动频率
			enuoPatientInfo.sportRate = UtilityBase.parseJsonKeyString(j,
					"sportRate");
			// 运动强度
			enuoPatientInfo.sportStrength = UtilityBase.parseJsonKeyString(j,
					"sportStrength");
			// 运动时间
			enuoPatientInfo.sportTime = UtilityBase.parseJsonKeyString(j,
					"sportTime");
			// 身高
			enuoPatientInfo.height = UtilityBase.parseJsonKeyString(j, "height");
			// Body measurements and lab values are stored in the string form parseJsonKeyString
			// returns; no number parsing or unit handling happens here.
			enuoPatientInfo.weight = UtilityBase.parseJsonKeyString(j, "weight");
			enuoPatientInfo.chest = UtilityBase.parseJsonKeyString(j, "chest");
			enuoPatientInfo.waistline = UtilityBase.parseJsonKeyString(j,
					"waistline");
			enuoPatientInfo.hip = UtilityBase.parseJsonKeyString(j, "hip");
			enuoPatientInfo.danguchun = UtilityBase.parseJsonKeyString(j,
					"danguchun");
			enuoPatientInfo.ganyou = UtilityBase.parseJsonKeyString(j, "ganyou");
			enuoPatientInfo.danbaiLow = UtilityBase.parseJsonKeyString(j,
					"danbaiLow");
			enuoPatientInfo.danbaiHigh = UtilityBase.parseJsonKeyString(j,
					"danbaiHigh");
			enuoPatientInfo.gaoya = UtilityBase.parseJsonKeyString(j, "gaoya");
			enuoPatientInfo.diya = UtilityBase.parseJsonKeyString(j, "diya");
			enuoPatientInfo.kongfu = UtilityBase.parseJsonKeyString(j, "kongfu");
			enuoPatientInfo.canhou = UtilityBase.parseJsonKeyString(j, "canhou");
			enuoPatientInfo.tanghua = UtilityBase.parseJsonKeyString(j,
					"tanghua");
			// Keys with the suffixes 0, 30, 60, 120 and 180 are separate keys, each read on its
			// own; none is derived from another.
			enuoPatientInfo.putao0 = UtilityBase.parseJsonKeyString(j, "putao0");
			enuoPatientInfo.putao30 = UtilityBase.parseJsonKeyString(j,
					"putao30");
			enuoPatientInfo.putao60 = UtilityBase.parseJsonKeyString(j,
					"putao60");
			enuoPatientInfo.putao120 = UtilityBase.parseJsonKeyString(j,
					"putao120");
			enuoPatientInfo.putao180 = UtilityBase.parseJsonKeyString(j,
					"putao180");
			enuoPatientInfo.yidao0 = UtilityBase.parseJsonKeyString(j, "yidao0");
			enuoPatientInfo.yidao60 = UtilityBase.parseJsonKeyString(j,
					"yidao60");
			enuoPatientInfo.yidao120 = UtilityBase.parseJsonKeyString(j,
					"yidao120");
			enuoPatientInfo.yidao180 = UtilityBase.parseJsonKeyString(j,
					"yidao180");
			enuoPatientInfo.tai0 = UtilityBase.parseJsonKeyString(j, "tai0");
			enuoPatientInfo.tai60 = UtilityBase.parseJsonKeyString(j, "tai60");
			enuoPatientInfo.tai120 = UtilityBase.parseJsonKeyString(j, "tai120");
			enuoPatientInfo.tai180 = UtilityBase.parseJsonKeyString(j, "tai180");
			enuoPatientInfo.niao = UtilityBase.parseJsonKeyString(j, "niao");

			// 生日
			enuoPatientInfo.shengri = UtilityBase.parseJsonKeyString(j,"shengri");
			// 地区
			enuoPatientInfo.location = UtilityBase.parseJsonKeyString(j, "location");
			/**
			 * 家族史 *
			 */
			String jiaZuShiString = j.getString("jiazushi");// 家族史json
			// The nested group is read only when its string form is not empty according to
			// StringUtilBase.stringIsEmpty. The getString just above already throws if "jiazushi"
			// is missing, which also skips the two groups after it.
			if (!StringUtilBase.stringIsEmpty(jiaZuShiString)) {
				// If "jiazushi" holds non-empty text that is not an object, getJSONObject throws,
				// and the clinical and allergen groups stay unset as well.
				JSONObject jiaZuShiJsonObject = j.getJSONObject("jiazushi");
				// 脑中风
				enuoPatientInfo.stroke = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "stroke");
				// 妇科肿瘤
				enuoPatientInfo.gynecologicalTumor = UtilityBase
						.parseJsonKeyString(jiaZuShiJsonObject,
								"gynecologicalTumor");
				// 恶性肿瘤
				enuoPatientInfo.cancer = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "cancer");
				// 冠心病
				enuoPatientInfo.coronaryArtery = UtilityBase
						.parseJsonKeyString(jiaZuShiJsonObject, "coronaryArtery");
				// 高血压
				enuoPatientInfo.hypertension = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "hypertension");
				// 糖尿病
				enuoPatientInfo.dabetes = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "dabetes");
				// 抑郁症
				enuoPatientInfo.depression = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "depression");
				// 痛风
				enuoPatientInfo.gouty = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "gouty");
				// 肝炎
				enuoPatientInfo.hepatitis = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "hepatitis");
				// 血脂异常
				enuoPatientInfo.dyslipidemia = UtilityBase.parseJsonKeyString(
						jiaZuShiJsonObject, "dyslipidemia");
			}
			/*** 临床表现 **/
			String linChuangBiaoxianString = j
					.getString("clinicalManifestation");// 临床表现json
			// The same guard is applied to "clinicalManifestation", and this point is reached only
			// if the family-history group did not throw.
			if (!StringUtilBase.stringIsEmpty(linChuangBiaoxianString)) {
				JSONObject linChuangBiaoxianJsonObject = j
						.getJSONObject("clinicalManifestation");
				// 临床表现体征
				enuoPatientInfo.body = UtilityBase.parseJsonKeyString(
						linChuangBiaoxianJsonObject, "body");
				// 临床表现皮肤
				enuoPatientInfo.skin = UtilityBase.parseJsonKeyString(
						linChuangBiaoxianJsonObject, "skin");
				// 临床表现消化道
				enuoPatientInfo.alimentaryTract = UtilityBase
						.parseJsonKeyString(linChuangBiaoxianJsonObject,
								"alimentaryTract");
				// 临床表现呼吸道
				enuoPatientInfo.respiratoryTract = UtilityBase
						.parseJsonKeyString(linChuangBiaoxianJsonObject,
								"respiratoryTract");
			}
			/*** 记录过敏原 **/
			String jiLuGuoMinYuanString = j.getString("recordAnaphylactogen");// 过敏原json
			// This is the last group, so a failure here leaves only the allergen fields unset.
			if (!StringUtilBase.stringIsEmpty(jiLuGuoMinYuanString)) {
				JSONObject jiLuGuoMinYuanJsonObject = j
						.getJSONObject("recordAnaphylactogen");
				// 药物过敏原
				enuoPatientInfo.drugAllergen = UtilityBase.parseJsonKeyString(
						jiLuGuoMinYuanJsonObject, "drugAllergen");
				// 食物过敏原
				enuoPatientInfo.foodAllergen = UtilityBase.parseJsonKeyString(
						jiLuGuoMinYuanJsonObject, "foodAllergen");
				// 植物过敏原
				enuoPatientInfo.plantsAllergen = UtilityBase.parseJsonKeyString(
						jiLuGuoMinYuanJsonObject, "plantsAllergen");
				// 日用品过敏原
				enuoPatientInfo.dailyAllergen = UtilityBase.parseJsonKeyString(
						jiLuGuoMinYuanJsonObject, "dailyAllergen");
				// 物理因素过敏原
				enuoPatientInfo.physicalAllergen = UtilityBase
						.parseJsonKeyString(jiLuGuoMinYuanJsonObject,
								"physicalAllergen");
				// 微生物过敏原
				enuoPatientInfo.microbialAllergen = UtilityBase
						.parseJsonKeyString(jiLuGuoMinYuanJsonObject,
								"microbialAllergen");
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}

		return enuoPatientInfo;
	}

	// 报警阈值
	public static EnuoPatientInfoAlarmRange parseEnuoPatientInfoAlarmRange(String jsonString) {
		// Returned untouched for empty input and partly filled when a key is missing.
		EnuoPatientInfoAlarmRange enuoPatientInfoAlarmRange = new EnuoPatientInfoAlarmRange();
		if (jsonString == null || jsonString.length() == 0) {
			return enuoPatientInfoAlarmRange;
		}
		try {
			JSONObject j = new JSONObject(jsonString);

			j = j.getJSONObject("result").getJSONObject("data");
			// 患者名称
			enuoPatientInfoAlarmRange.userothername = UtilityBase.parseString(j
					.getString("userothername"));

			// The four bounds are kept as strings; no numeric conversion happens here.
			enuoPatientInfoAlarmRange.frontSmall = UtilityBase.parseString(j
					.getString("frontSmall"));
			enuoPatientInfoAlarmRange.frontBig = UtilityBase.parseString(j
					.getString("frontBig"));
			enuoPatientInfoAlarmRange.backSmall = UtilityBase.parseString(j
					.getString("backSmall"));
			enuoPatientInfoAlarmRange.backBig = UtilityBase.parseString(j
					.getString("backBig"));

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}

		return enuoPatientInfoAlarmRange;
	}

	/**
	 * 医院列表
	 * @param jsonString
	 * @return
	 */
	public static HashMap<String, String> parseEnuoHospitaiList(String jsonString) {
		// An empty map is returned for empty input or when "result" or "data" is missing or of the
		// wrong type.
		HashMap<String, String> map = new HashMap<String, String>();
		if (jsonString == null || jsonString.length() == 0) {
			return map;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			j = j.getJSONObject("result");
			JSONArray jsonarray = j.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObject = jsonarray.getJSONObject(i);
				// Hospital id is the key and its name the value. If two entries share an id, the
				// later one replaces the earlier name. HashMap iteration order does not follow the
				// server's order.
				map.put(jsonObject.getString("hospitalid"), jsonObject.getString("hospitalname"));
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return map;
	}
	
	
	/**
	 * 咨询-我的提问 列表
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<ResponderBean> parseMyAsksListData(String jsonString) {

		// The same list object is returned on every path, so the caller gets an empty or partly
		// filled list on failure, never null.
		ArrayList<ResponderBean> List = new ArrayList<ResponderBean>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");

			// The string form of "data" is checked first, so an empty "data" skips the loop. A
			// missing "data" key throws and returns the empty list.
			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					ResponderBean data = new ResponderBean();
					// All seven keys are required. A missing key in one element drops that element
					// and every later one, while earlier elements stay in the list.
					data.setMessages(json.getString("messages")); // 留言
					data.setAddtime(json.getString("addtime")); // 添加时间
					data.setSolvetime(json.getString("solvetime"));
					data.setUid(json.getString("uid")); // 用户id
					data.setHead(json.getString("head")); // 头像
					data.setMid(json.getString("mid")); // 咨询id
					data.setName(json.getString("name")); // 姓名
					List.add(data);
				}
				// This returns the same list as the fall-through return below, so both paths give
				// the same result.
				return List;
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return List;
	}
	
	
	/**
	 * 咨询-其他病友提问 列表
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<ResponderBean> parseMyQuestionsListData(String jsonString) {

		// The same seven keys are read in the same order as in parseMyAsksListData, so both
		// methods produce ResponderBean lists of the same shape.
		ArrayList<ResponderBean> List = new ArrayList<ResponderBean>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");

			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					ResponderBean data = new ResponderBean();
					data.setMessages(json.getString("messages")); // 患者留言
					data.setAddtime(json.getString("addtime")); // 添加时间
					data.setSolvetime(json.getString("solvetime")); // 解决时间
					data.setUid(json.getString("uid")); // 患者id
					data.setHead(json.getString("head")); // 头像
					data.setMid(json.getString("mid")); // 咨询id
					data.setName(json.getString("name")); // 患者姓名
					List.add(data);
				}
				return List;
			}

		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return List;
	}
	
	
	/**
	 * 查询所有省份数据集合
	 * @param jsonString
	 * @return
	 */
	public static LinkedList<ProvinceData> parsePerfectionDataProvinceData(String jsonString) {
		LinkedList<ProvinceData> List = new LinkedList<ProvinceData>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");
			// "data" is not checked for emptiness here, so a value that is not an array throws and
			// the empty list is returned.
			JSONArray jsonArray = obj.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ProvinceData province = new ProvinceData();
				province.id = json.getString("id");
				province.pid = json.getString("pid");
				province.name = json.getString("name");
				// porder is kept as text. The list follows the order of the array, not the value
				// of porder.
				province.porder = json.getString("porder");
				List.add(province);
			}
			return List;
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return List;
	}
	
	
	/**
	 * 查询所有医院数据集合
	 * @param jsonString
	 * @return
	 */
	public static LinkedList<HospitalData> parsePerfectionDataHospitalData(String jsonString) {
		LinkedList<HospitalData> List = new LinkedList<HospitalData>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");
			// An empty "data" gives an empty list. Each element needs both "hospitalid" and
			// "hospitalname", or parsing stops at that element.
			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					HospitalData data = new HospitalData();
					data.hospitalid = json.getString("hospitalid");
					data.hospitalname = json.getString("hospitalname");
					List.add(data);
				}
				return List;
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return List;
	}
	
	// 医生二维码
	public static String parseJsonEnuoDoctorQrCode(String jsonString) {
		// An empty string is returned for empty input, malformed text or a missing "qrcode" key.
		String docCode = "";
		if (jsonString == null || jsonString.length() == 0) {
			return docCode;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			j = j.getJSONObject("result").getJSONObject("data");
			// 二维码
			docCode = UtilityBase.parseString(j.getString("qrcode"));
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return docCode;
	}
	
	/**
	 * 解析二维码
	 * @param jsonString
	 * @return
	 */
	public static DoctorCodeBean parseJsonDoctorCodeBean(String jsonString){
		DoctorCodeBean dcb = new DoctorCodeBean();
		if(jsonString == null || jsonString.length() == 0){
			return dcb;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			j = j.getJSONObject("result").getJSONObject("data");
			
			// "doccode" goes to setDocPicPath and "patcode" to setPiaPicPath. If "patcode" is
			// missing, the doccode path is already stored.
			dcb.setDocPicPath(UtilityBase.parseString(j.getString("doccode")));
			dcb.setPiaPicPath(UtilityBase.parseString(j.getString("patcode")));
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return dcb;
	}
	
	// 解析医生银行卡信息
	public static EnuoDoctorBankInfo parseJsonEnuoDoctorBank(String jsonString) {
		EnuoDoctorBankInfo doctorBankInfo = new EnuoDoctorBankInfo();
		if (jsonString == null || jsonString.length() == 0) {
			return doctorBankInfo;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			// The three bank fields are read in order: card number, real name, then bank name.
			j = j.getJSONObject("result").getJSONObject("data");
			// 银行卡号
			doctorBankInfo.doctorCard = UtilityBase.parseString(j.getString("docbankcard"));
			// 真实姓名
			doctorBankInfo.doctorName = UtilityBase.parseString(j.getString("doctruename"));
			// 银行名字（开户行）
			doctorBankInfo.doctorBank = UtilityBase.parseString(j.getString("docbankname"));
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}

		return doctorBankInfo;
	}
	
	/**
	 * 服务设置
	 * @param jsonString
	 * @return
	 */
	public static ServiceSettingBean parseJsonServiceSettingBean(String jsonString){
		ServiceSettingBean ssb = new ServiceSettingBean();
		if(jsonString == null || jsonString.length() == 0){
			return ssb;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			j = j.getJSONObject("result").getJSONObject("data");
			
			// getInt accepts numbers or numeric strings. Non-numeric text throws, and every
			// setting after it keeps the default from the ServiceSettingBean constructor.
			ssb.setAnswer_state(j.getInt("answer_state"));                 //面对面设置
			ssb.setType(j.getInt("type"));         							//权限
			ssb.setStatus(j.getInt("status"));    						    //接待状态
			
			// The week and month fees stay as strings, while "cost" on the next line must be an
			// int.
			ssb.setWeekfee(UtilityBase.parseString(j.getString("weekfee")));                  //面对面一周价格
			ssb.setMonthfee(UtilityBase.parseString(j.getString("monthfee")));            //面对面一月价格
			ssb.setCost(j.getInt("cost"));              //即时通讯收费设置
			
			// Fourteen half-day values follow, from Monday morning to Sunday afternoon. Key
			// spellings such as "tuesdaymoring" and "fridaymoring" must match the server's keys
			// exactly.
			ssb.setMondaymorning(j.getInt("mondaymorning"));                   //周一 上午
			ssb.setMondayafternoon(j.getInt("mondayafternoon"));  			 //周一 下午
			ssb.setTuesdaymoring(j.getInt("tuesdaymoring"));  	    	     //周二 上午
			ssb.setTuesdayafternoon(j.getInt("tuesdayafternoon"));       		 //周二 下午
			
			ssb.setWednesdaymorning(j.getInt("wednesdaymorning"));					  //周三 上午
			ssb.setWednesdayafternoon(j.getInt("wednesdayafternoon"));                     //周三 下午
			ssb.setThursdaymorning(j.getInt("thursdaymorning"));				      //周四 上午
			ssb.setThursdayafternoon(j.getInt("thursdayafternoon"));  	     				 //周四 下午
			
			ssb.setFridaymoring(j.getInt("fridaymoring"));                         //周五 上午
			ssb.setFridayafternoon(j.getInt("fridayafternoon"));     				  //周五 下午
			ssb.setSaturdaymoring(j.getInt("saturdaymoring"));  	       		  //周六 上午
			ssb.setSaturdayafternoon(j.getInt("saturdayafternoon")); 	          				//周六 下午
		
			ssb.setSundaymoring(j.getInt("sundaymoring"));                           //周日 上午
			ssb.setSundayafternoon(j.getInt("sundayafternoon"));           					//周日 下午				
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return ssb;		
	}
	
	/**
	 * 反馈结果
	 * @param jsonString
	 * @return
	 */
	public static String parseFeedResult(String jsonString){
		// "msg" is read from the top level, and an empty string comes back when the text is
		// malformed or the key is missing.
		String result = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			result = jsonObj.getString("msg");
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return result;		
	}
	
	/**
	 * 权限json解析
	 * 
	 * @param jsonString
	 * @return
	 */
	public static OuthorityBean parseJsonOuthorityBean(String jsonString){
		OuthorityBean outhorityBean = new OuthorityBean();
		if(jsonString == null || jsonString.length() == 0){
			return outhorityBean;
		}
		try {
			JSONObject j = new JSONObject(jsonString);
			j = j.getJSONObject("result").getJSONObject("data");
			// These are the same three keys that parseJsonServiceSettingBean reads with getInt,
			// but here they are stored as strings after UtilityBase.parseString.
			outhorityBean.setAnswer_state(UtilityBase.parseString(j.getString("answer_state")));
			outhorityBean.setType(UtilityBase.parseString(j.getString("type")));
			outhorityBean.setStatus(UtilityBase.parseString(j.getString("status")));
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
		}
		return outhorityBean;		
	}
	
	/**
	 * 解析预约加号
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<OrderDoctor> parseOrderDoctorListData(String jsonString){
		
		// The list is returned on every path, so the caller gets an empty list rather than null
		// when parsing fails.
		ArrayList<OrderDoctor> list = new ArrayList<OrderDoctor>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");

			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Parsing of each element is delegated to OrderDoctor.parseOrderDoctorItem,
					// and a null result is skipped.
					OrderDoctor item = OrderDoctor
							.parseOrderDoctorItem(jsonArray.getJSONObject(i));
					if (item != null) {
						list.add(item);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return list;
	}
	
	
	/**
	 * 解析医生粉丝列表
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<DoctorFans> parseDoctorFansListData(String jsonString){
		
		// This follows the same pattern as the booking list: check that "data" is not empty, parse
		// each element, keep the non-null results.
		ArrayList<DoctorFans> list = new ArrayList<DoctorFans>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");

			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					// A JSONException from any element ends the loop, and the fans parsed before
					// it are returned.
					DoctorFans item = DoctorFans.parseDoctorFansItem(jsonArray.getJSONObject(i));
					if (item != null) {
						list.add(item);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return list;		
	}
	
	/**
	 * 解析app患者通知记录
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<ResposeRecord> parseResposeRecordList(String jsonString) {	
		// This has the same structure as the fans list, and each element is handed to
		// ResposeRecord.parseResposeRecord.
		ArrayList<ResposeRecord> list = new ArrayList<ResposeRecord>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");

			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					ResposeRecord item = ResposeRecord.parseResposeRecord(jsonArray.getJSONObject(i));
					if (item != null) {
						list.add(item);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return list;	
	}
	
	/**
	 * 解析app服务记录
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<ServiceRecord> parseServiceRecordList(String jsonString) {	
		// Each element is handed to ServiceRecord.parseServiceRecord, which is a different item
		// type from the ServiceRecordItem used by parseJsonServiceRecordMain.
		ArrayList<ServiceRecord> list = new ArrayList<ServiceRecord>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");

			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					ServiceRecord item = ServiceRecord.parseServiceRecord(jsonArray.getJSONObject(i));
					if (item != null) {
						list.add(item);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return list;	
	}
	


	/**
	 * 解析app患者留言
	 * @param jsonString
	 * @return
	 */
	public static ArrayList<DoctorMessage> parseDoctorMessageListData(String jsonString){
		
		// "data" is read from inside "result" and not checked for a total, so the list size is the
		// only count the caller gets.
		ArrayList<DoctorMessage> list = new ArrayList<DoctorMessage>();
		try {
			JSONObject obj = new JSONObject(jsonString).getJSONObject("result");

			if (!StringUtilBase.stringIsEmpty(obj.getString("data"))) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is parsed by DoctorMessage.parseDoctorMessageItem, and elements
					// that come back null are not added.
					DoctorMessage item = DoctorMessage
							.parseDoctorMessageItem(jsonArray.getJSONObject(i));
					if (item != null) {
						list.add(item);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			LogUtilBase.LogD("JSONException", Log.getStackTraceString(e));
		}
		return list;		
	}	
}
