package com.zalvilix.doctor.data.net;

/**
 * @ClassName: EnuoPatientInfoAlarmRange
 * @Description: 用户参考值范围
 * 
 */
public class EnuoPatientInfoAlarmRange {
	/**
	 * The bounds stay strings, and nothing here checks that the small value lies below the big
	 * one.
	 */
	public String frontSmall; // 空腹
	public String frontBig; // 餐前
	public String backSmall;
	public String backBig;

	/* 用户备注名称 */
	public String userothername;

}
