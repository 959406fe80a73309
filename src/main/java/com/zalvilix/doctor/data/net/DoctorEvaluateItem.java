package com.zalvilix.doctor.data.net;

/**
 * 
 * @ClassName: DoctorEvaluateItem
 * @Description: 用户对医生的评论实体类
 * 
 */
public class DoctorEvaluateItem {
	/**
	 * leval is filled from the JSON key "level". addTime arrives already formatted as yyyy-MM-dd
	 * HH:mm.
	 */
	public String leval;// 评价等级
	public String info;// 评价内容
	public String mobile;// 手机号码
	public String addTime;// 评论时间
}
