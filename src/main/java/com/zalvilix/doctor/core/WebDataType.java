/*
 * Defines the int codes that name each kind of web request in the doctor app. The values are
 * grouped by hundreds per area: 100s for general posts, 200 for the version check, 300s for login
 * and logout, 400s for business data, 500 for the cache page, 700s for the personal centre, 800s
 * for patient detail and 900s for doctor code and balance. Registration, profile and later
 * features start at 1000.
 */
package com.zalvilix.doctor.core;

public class WebDataType {
	// 基础请求定义
	public final static int POSTDATA_COMMONJSON = 100;// 返回comonjson
	public final static int POSTDATA_RETURN_OBJ = 101;// 直接返回json对象

	// app相关配置
	public final static int GET_CHECK_VERSION = 200;// 最新版本

	// 用户模块
	public final static int APP_LOGIN = 300;// 用户登录
	public static final int APP_LOGOUT = 301;// 用户注销
	// 业务模块
	public final static int APP_PATIENT_MANAGE_LIST = 401;// 获取患者管理数据
	public final static int APP_SERVICE_RECORD_LIST = 402;// 获取服务记录数据
	public final static int APP_YUJING_NOTIFICATION = 403;// 首页通知数据
	public final static int APP_YUJING_DOWITH_FINISH = 404;// 咨询页(预警)处理完成
	public final static int APP_DETAIL_SEND_MESSAGE = 405;// 咨询页(详情)发送消息
	public final static int APP_DETAIL_MESSAGE_LIST = 406;// 咨询页(详情)获取消息列表
	public final static int APP_DETAIL_SAVE_AUTOREPLAY = 407;// 咨询页(详情)保存自动回复
	public final static int APP_DETAIL_NEW_ZIXUN_NUM = 408;// 咨询页(预警)新消息条数
	public final static int APP_DETAIL_NEW_DATA_NUM = 409;// 获取新数据
	public final static int APP_YUJING_LIST_NOTIFICATION = 410;// 预警通知
	/**
	 * Declared last in its block but holds 400, the lowest value of the business range, so the
	 * 400s run from 400 to 410 with no gap.
	 */
	public final static int APP_YUJING_ZIXUN_LIST = 400;// 咨询页面(预警)获取数据

	// 缓存页面
	public final static int GET_ALL_CACHEDATA = 500;

	// 个人中心数据
	public final static int GETDATA_ACCOUNT_INFO = 700;// 获个人账户数据
	/**
	 * Declared before 701 and 703, so the order in the source does not follow the numeric order;
	 * read the values, not the positions.
	 */
	public final static int GETDATA_HOSPITAL_LIST = 702;// 所有医院

	public final static int POSTDATA_CHANGE_PASSWORD = 701;// 修改密码
	public final static int POSTDATA_EXPERT_INFO = 703;// 发布信息
	/**
	 * Ends the personal-centre group at 704, after the password change at 701 and the expert info
	 * post at 703.
	 */
	public final static int GETDATA_ENUO_DOCTOR_INFO = 704;// 获取医生信息认证相关

	/** 病人详情 **/
	// 医生备注信息
	public final static int POSTDATA_PATIENT_INFO_DOCTOR_MEMO = 800;
	/**
	 * The 800s cover the patient detail page, starting from the doctor memo post at 800.
	 */
	public final static int GETDATA_PATIENT_DETAILED_INFO = 801;// 获取病人详情信息
	public final static int GETDATA_PATIENT_DETAILED_OTHER_NAME = 802;// 医生-设置备注名称-列表
	/**
	 * 803 and 804 are a pair: 803 reads the alarm range and 804 sets it, though both names begin
	 * with GETDATA.
	 */
	public final static int GETDATA_PATIENT_INFO_ALARM_RANGE = 803;// 查询预警范围
	public final static int GETDATA_PATIENT_DETAILED_ALARM_RANG = 804;// 设置预警范围
	// 获取医生编码
	public static final int GET_DOCTOR_CODE = 900;
	// 获取医生账户工豆
	public static final int GET_DOCTOR_BANK = 901;
	// 获取医生编码(新)
	public static final int GET_DOCTOR_CODE_NEW = 902;

	// 注册模块
	// 获取注册信息
	public static final int GET_REGISTER_VERIFY_CODE = 1000;

	/**
	 * Follows the verify-code request at 1000 as the second step of registration.
	 */
	public static final int GET_REGISTER_INFOP = 1001;

	/**
	 * 获得找回密码验证码
	 */
	public static final int GET_FIND_PASSWORD_VERIFY_CODE = 1002;

	/**
	 * 重置密码
	 */
	public static final int GET_RESET_PASSWORD = 1003;

	// 获取完善资料提交信息
	/**
	 * 获取省份
	 */
	public static final int GET_PERFECTION_DATA_PROVINCE = 1004;

	/**
	 * 获取城市
	 */
	public static final int GET_PERFECTION_DATA_CITY = 1005;

	/**
	 * 获取医院名称
	 */
	public static final int GET_PERFECTION_DATA_HOSPITAL = 1006;

	/**
	 * 添加未知医院名称
	 */
	public static final int GET_PERFECTION_DATA_ADD_HOSPITAL_NAME = 1007;

	/**
	 * 完善资料提交信息提交
	 */
	public static final int POST_PERFECTION_DATA = 1008;

	/**
	 * 获取资格认证信息
	 */
	public static final int GET_ZIGE_AUTH_STATE = 1009;

	/**
	 * 获取验证码验证状态
	 */
	public static final int GET_VERIFY_CODE_STATE = 1010;

	/**
	 * From 1011 on, codes count upward by one per feature instead of opening a new hundred per
	 * area. The highest value defined is 1031, so a new constant taking the next number would use
	 * 1032.
	 */
	public static final int APP_FEEDBACK = 1011;//意见反馈
	// 关于我的问题
	public static final int GET_MY_QUESTIONS_LIST = 1012;
	//获得我的提问列表
	public static final int GET_MY_ASKS_LIST = 1013;
	//获取授权医生列表
	public static final int GET_MY_OUTHORITY_LIST = 1014;
	//获取我的云健康粉丝列表
	public static final int GET_MY_FANS = 1015;
	
	//获取开通列表
	public static final int GET_ORDER_OPEN_DOCTOR = 1016;
	//获取开通医生的状态
	public static final int GET_ORDER_OPEN_DOCTOR_STATE = 1017;
	//获取计费项
	public static final  int GET_SERVICE_SETTING = 1018;
	//设置计费项
	public static final  int GET_SERVICE_SET = 1019;
	
	/**获取医生的历史评价*/
	public static final  int GET_DOCTOR_EVALUATE = 1020;
	
	/**回答问题*/
	public static final  int GET_DOCTOR_ANSWER = 1021;
	
	/**设置执业认证图*/
	public static final  int GET_DOCTOR_ZHIZHAO = 1022;
	
	/**获取粉丝列表*/
	public static final  int GET_DOCTOR_FANS_LIST= 1023;
	
	/**获取医生的收益*/
	public static final  int GET_DOCTOR_SALARY= 1024;
	
	/**获取医生的信息*/
	public static final  int DOCTOR_DETAIL= 1025;
	
	/**获取医生的打赏记录*/
	public static final  int GET_DOCTOR_RR= 1026;
	
	/**获取消息列表*/
	public static final  int GET_MESSAGE_LIST = 1027;
	
	/**消息置为已读*/
	public static final int GET_MESSAGE_READ= 1028;
	/**删除消息*/
	public static final int GET_MESSAGE_DEL= 1029;
	
	/**删除所有已读消息*/
	public static final int GET_MESSAGE_READ_ALL = 1029;
	
	/**删除所有消息*/
	public static final int GET_MESSAGE_DEL_ALL = 1030;
	
	/**获得医生的医生*/
	public static final int GET_DOCTOR_SR = 1031;
	
}
