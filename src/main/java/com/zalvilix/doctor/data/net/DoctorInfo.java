/*
 * Parses a response string into a DoctorInfo by reading fourteen string fields from result.data.
 * It returns null for an empty string or when result or data can't be read. Once the object
 * exists, fields are filled in order, so a key missing midway returns an object whose later fields
 * stay null.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @ClassName: DoctorInfo
 * @Description: 医生资料实体类
 * 
 */
public class DoctorInfo implements Serializable {

	/**
	 * Changing this value makes previously serialized DoctorInfo data fail to deserialize.
	 */
	private static final long serialVersionUID = 2202983370784457899L;
	public String head;// 头像
	public String intro;// 介绍
	public String title;// 职称
	public String hospitalName;// 医院名字
	public String doctName;// 医生名字
	public String department;// 科室
	public String fans;// 粉丝
	public String weekfee;// 周服务费用 0：免费
	public String sirenC; // 司仁诊费用
	public String avg;// 平均分
	public String jiahaoType; // 家号类别 0年费 1月费
	public String jiahaoCost; // 家号加号费
	public String jiahaoCount; // 家号加号数量
	public String audittype; // 机构类型
	
	/**
	 * Codes for jiahaoType, which is stored as a string, so it must be parsed to an int before
	 * comparing with these.
	 */
	public static final int FEES_TYPE_YEAR = 0;
	public static final int FEES_TYPE_MONTH = 1;

	public static ArrayList<Object> evaluateList = new ArrayList<Object>();

	public static DoctorInfo parseDoctorInfo(String dataStr) {

		DoctorInfo info = null;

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
						info = new DoctorInfo();

						info.head = jsonDoctorInfoItem.getString("head");

						info.intro = jsonDoctorInfoItem
								.getString("intro");

						info.title = jsonDoctorInfoItem
								.getString("title");

						info.hospitalName = jsonDoctorInfoItem
								.getString("hospitalname");
						info.doctName = jsonDoctorInfoItem
								.getString("doctname");
						info.department = jsonDoctorInfoItem
								.getString("department");

						info.fans = jsonDoctorInfoItem.getString("fans");
						info.weekfee = jsonDoctorInfoItem
								.getString("weekfee");
						info.sirenC = jsonDoctorInfoItem
								.getString("sirenC");
						// avg, like the fee fields, is kept as raw text; no numeric parsing
						// happens here.
						info.avg = jsonDoctorInfoItem.getString("avg");
						
						info.jiahaoType = jsonDoctorInfoItem
								.getString("jiahaoType");
						
						info.jiahaoCost = jsonDoctorInfoItem
								.getString("jiahaoCost");
						info.jiahaoCount = jsonDoctorInfoItem
								.getString("jiahaoCount");
						info.audittype = jsonDoctorInfoItem
								.getString("audittype");
					}
				}
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return info;
	}

	public static int	ATTENT_YES	=	0;
	public static int	ATTENT_NO	=	1;
}
