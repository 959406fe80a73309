/*
 * Holds the key names that AppConfig uses as rows in the Config table, plus fixed links, the app's
 * package name, a cleanup interval and mutable process-wide flags. Key values must stay distinct:
 * AppConfig keeps one row per name, so two settings sharing a name would overwrite each other.
 * CLEAN_INTERVAL is computed in int arithmetic, 7 × 1000 × 60 × 60 × 24 = 604,800,000 ms, which
 * stays below the int limit and is then widened to long.
 */
package com.zalvilix.doctor.utils;

import com.zalvilix.lib.utils.ConstBase;

/**
 * Extending ConstBase makes its constants reachable through Const as well, and a field here with
 * the same name would hide the base one. PACKEAGE_NAME_ENUO_DOCTOR is passed to
 * AppManager.getVersionCode when the update dialog shows the current version. APK_DOWNLOAD_URL,
 * SCAN_CODE_DOWNLOAD_URL, ISREFRESH and ISREFRESHASK are not final, so any code can reassign them
 * and every reader in the process sees the change.
 */
public class Const extends ConstBase {

	/**
	 * App应用程序升级通知
	 */
	public static final String CONFIG_APP_UPDATE_STATE = "appUpdateState";
	
	/**
	 * App是否第一次升级使用
	 */
	public static final String CONFIG_APP_UPGRADE_USE = "appUpgradeUse";
	
	/**
	 * App是否第一次使用
	 */
	public static final String CONFIG_APP_FIRST_USE = "appFirstUse";

	/**
	 * APP 资讯详情用户互动用户名配置
	 */
	public static final String CONFIG_APP_VIEW_INFO_ZIXUN_CHAT = "appViewInfoZiXunChat";

	/**
	 * 是否显示添加药品时的对话框
	 */
	public static final String CONFIG_APP_MEDICINE_ADD_FIRST_USE = "appMedicineAddFirstUse";

	/**
	 * 是否显示选择药品时的对话框
	 */
	public static final String CONFIG_APP_MEDICINE_SELECT_FIRST_USE = "appMedicineSelectFirstUse";

	/**
	 * 首页日历七天预警
	 */
	public static final String CONFIG_APP_MAIN_YUJING_TYPE = "appYjingType";
	
	/**
	 * 上次访问预警时间
	 * 登录状态：存储时间
	 * 未登录状态：存储时间  -1  -2
	 * 
	 */
	public static final String CONFIG_APP_MAIN_YUJING_LAST_TIME_DUTY_PRIVATE = "appYjingLastTimeDutyPrivate";

	/**
	 * 首页菜单-已点击标识状态-1：已点击
	 */
	public static final String CONFIG_APP_MAIN_MENU_ITEM = "appMainMenuItem";
	
	/**
	 * 登录：首次使用软件：1
	 */
	public static final String CONFIG_APP_FIRSTTIME = "appFirstTime";
	
	/**
	 * 登录：选择框
	 */
	public static final String CONFIG_APP_LOGIN_CHECKBOX = "appLoginCheckBox";

	/**
	 * 登录：用户名
	 */
	public static final String CONFIG_APP_LOGIN_NAME = "appLoginName";
	
	/**
	 * 登录：密码
	 */
	public static final String CONFIG_APP_LOGIN_PASSWORD = "appLoginPassword";
	
	/**
	 * 登录：提示语句当前的显示位置状态 1-2-3
	 * 
	 */
	public static final String CONFIG_APP_LOGIN_TIP_CURRENT_TYPE = "appLoginTipCurrentType";

	/**
	 * 首页登录提示语句的最后一次操作完成时间
	 */
	public static final String CONFIG_SETTING_LOGIN_TIP_STATE = "appSettingLoginTipState";
	
	/**
	 * DataInfo 是否开始自动
	 */
	public static final String CONFIG_DATAINFO_AUTO_STATE = "appDataInfoAutoState";
	
	/**
	 * DataInfo 开始自动的文字内容
	 */
	public static final String CONFIG_DATAINFO_AUTO_CONTENT = "appDataInfoAutoContent";
	/**
	 * 是否显示标题栏
	 */
	public static final String CONFIG_APP_SHOW_TITLE_NOTIFICATION_LAYOUT = "show_title_notification_layout";
	/**
	 * 上传头像
	 */
	public static final String CONFIG_UPLOAD_TOUXIANG = "configUploadTouXiang";
	/**
	 * 上传职格证
	 */
	public static final String CONFIG_UPLOAD_ZIGEZHENG = "configUploadZiGeZheng";
	
	/**
	 * A Config row name like the keys above; changing its text leaves values already stored under
	 * the old name unread.
	 */
	public static final String CONFIG_CLEANTIME = "appCleanTime";
	
	/**
	 * 登录账号
	 */
	public static final String LOGIN_ACCOUNT = "login_account";
	
	/**
	 * 数据统计开始连接标记
	 */
	public static final String ENUO_COUNT_BEGIN = "enuoCountBegin";
	
	/**
	 * 数据统计结束连接标记
	 */
	public static final String ENUO_COUNT_EXIT = "enuoCountExit";

	/**
	 *  扫一扫绑定的职格证荣誉证状态
	 */
	public static final String CONFIG_APP_AUTH_STATE = "auth_state";

	/**
	 *  扫一扫绑定的职格证荣誉证状态通知
	 */
	public static final String CONFIG_APP_AUTH_NOTIFICATION = "auth_state_notification";

	/**
	 *  扫一扫绑定的职格证荣誉证状态失败原因
	 */
	public static final String CONFIG_APP_AUTH_STATE_FAIL_REASON = "auth_state_fail_reason";

    /**
     * 医护二维码下载地址
     */
	public static   String APK_DOWNLOAD_URL = "http://www.vendor.example/app/yn_nurse_plug.apk";

    /**
     * 扫二维码下载页面链接
     */
    public static  String SCAN_CODE_DOWNLOAD_URL = "www.vendor.example/download/xiaohushi.html";

	/**
	 * 分享到医护app链接
	 */
	public static final String SHARE_TO_DOCTOR = "http://m.vendor.example/index.php?action=docregister&doctid=";

	/**
	 * 分享到患者app链接
	 */
	public static final String SHARE_TO_PATIENT = "http://m.vendor.example/index.php?action=patregister&method=doctservice&doctid=";

	/**
	 * 护士app 包名
	 */
	public static final String PACKEAGE_NAME_ENUO_DOCTOR = "com.zalvilix.doctor_yuanwai";

	/**
	 * 清理数据的间隔时间 7天  
	 */
	public static final long CLEAN_INTERVAL = 7*1000*60*60*24;
	
	/**
	 * 是否刷新
	 */
	public static boolean ISREFRESH = false;
	/**
	  * 是否刷新提问列表 
	 */
	public static boolean ISREFRESHASK = false;
}
