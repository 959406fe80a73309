/*
 * Serializable holder for a doctor's profile fields, plus int and string code constants for duty,
 * private-service, certification and content-type states; it has no methods.
 */
package com.zalvilix.doctor.data.net;

import java.io.Serializable;

/**
 * @ClassName: EnuoDoctor
 * @Description: 司仁诊 医生实体类
 */
public class EnuoDoctor implements Serializable {
	/**
	 * Changing this value makes previously serialized EnuoDoctor objects fail to deserialize.
	 */
	private static final long serialVersionUID = 2987625403169365561L;
	public static final int TYPE_DOCTOR = 0;
	public static final int TYPE_DEAN = 1;
	public String weibo;
	public String qq;
	public String weixin;
	public String mail;
	public String resume;
	public String goodat;
	public String account;
	public String location;
	public String locate;
	public String sex;
	public String name;
	public String mobile;
	public String username;
	public String province;
	public String hospitalid;
	public String headpic;
	public String fee;
	public String doctorId;
	public String department;
	public String hospitalname;
	public String profession;
	public String starttime;
	public String begintime;
	public String birthday;
	public String title;
	public String level;
	public String education;
	public String certificate;
	public String zhiyepic;
	public String certificatepic;
	public int doctorlevel;
	public int age;
	public String intro;
	/**
	 * On and off values for isServiceDoctorZhiBan.
	 */
	public static final int DOCTOR_ZHIBAN_ON = 1;
	public static final int DOCTOR_ZHIBAN_OFF = 0;
	public int isServiceDoctorZhiBan;
	public int isServiceDoctorQiangDa;
	/**
	 * Certification codes: 0, 1 and 2 follow the NO_COMMIT, COMMIT_ING, COMMIT_ED order, 3 is
	 * COMMIT_FAIL, and -1 is kept apart for GET_REQUEST_ERROR.
	 */
	public static final int DOCTOR_RENZHENG_COMMIT_ED = 2;
	public static final int DOCTOR_RENZHENG_COMMIT_ING = 1;
	public static final int DOCTOR_RENZHENG_NO_COMMIT = 0;
	public static final int DOCTOR_RENZHENG_COMMIT_FAIL = 3;
	public static final int DOCTOR_RENZHENG_GET_REQUEST_ERROR = -1;
	public static final String DOCTOR_TYPE_ZHIBAN = "0";
	public static final String DOCTOR_TYPE_PRIVATE = "1";
	/**
	 * Comma-joined form of DOCTOR_TYPE_ZHIBAN and DOCTOR_TYPE_PRIVATE, covering both types in one
	 * string.
	 */
	public static final String DOCTOR_TYPE_PROCESSED = "0,1";

	/**
	 * On and off values for isServiceDoctorPrivate.
	 */
	public static final int DOCTORE_PRIVATE_ON = 1;
	public static final int DOCTORE_PRIVATE_OFF = 0;
	public int isServiceDoctorPrivate;

	public String authState;
	
	public int isServiceDoctorJiaHao; // 是否开通家号

	/**
	 * These codes start at 10, so they stay distinct from the 0 and 1 content-type codes below.
	 */
	public static final int ENUO_YUJING = 10; // 预警
	public static final int ENUO_PATIENT_MANAGE = 11; // 患者管理
	public static final int ENUO_SERVICE_RECORD = 12; // 随访记录

	public static final int CONTENT_TYPE_YUJING = 0;// 最新预警
	public static final int CONTENT_TYPE_ZIXUN = 1;// 最新资讯

	public static final int DOWITH_TYPE_NO = 0;
	public static final int DOWITH_TYPE_YES = 1;
	/**
	 * Kept as an int here, while DoctorInfo stores audittype as a string.
	 */
	public int audittype; // 集团认证 (1认证，0未认证)
}
