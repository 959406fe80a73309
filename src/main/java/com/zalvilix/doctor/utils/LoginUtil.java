/*
 * Persists the logged-in doctor's profile and bank details as key/value pairs in one
 * SharedPreferences file, named from APP360_PACKAGE_NAME plus ".loginsettings", and reads them
 * back. saveLoginInfo and saveEnuoDoctorBankInfo write through the caller's own context. The
 * readers and clearLoginInfo first create a context for the package named by APP360_PACKAGE_NAME
 * and open the file there; if that package is not found they return an empty, false or null
 * result. getEnuoDoctor and checkIsLogin (through getLoginDoctorId) both treat a non-empty stored
 * doctorId as the sign that someone is logged in.
 */
package com.zalvilix.doctor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.EnuoDoctorBankInfo;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

/**
 * The deprecation suppression covers Context.MODE_MULTI_PROCESS, which each preferences lookup in
 * this class passes.
 */
@SuppressLint({"WorldReadableFiles", "InlinedApi"}) 
@SuppressWarnings("deprecation")
public class LoginUtil {
	/**
	 * 登录页面的请求码
	 */
	public static final int ACTIVITY_FOR_RESULT_LOGIN = 100;
	private static final String TAG = "LoginUtil";
	private static final String APP360_PACKAGE_NAME = "com.zalvilix.doctor_yuanwai";
	// Writers and readers use this one file name, so any key written here is visible to the
	// getters and is wiped by clearLoginInfo.
	private static final String SHARE_NAME_SETTINGS = APP360_PACKAGE_NAME + ".loginsettings";
	


    /**
     * 保存登录信息
     * @param context
     * @param loginInfo
     */
	public static void saveLoginInfo(Context context, EnuoDoctor loginInfo) {
		// MODE_MULTI_PROCESS asks the framework to recheck the file on disk even when it is
		// already loaded in this process, so changes made by another process can be seen.
		SharedPreferences shared = context.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		Editor editor = shared.edit();
		// loginInfo must be non-null. A null String field removes that key instead of storing it,
		// so a null doctorId leaves no doctorId entry; getEnuoDoctor then returns null and
		// checkIsLogin returns false.
		editor.putString("doctorId", loginInfo.doctorId);
		editor.putString("name", loginInfo.name);
		
		editor.putString("sex", loginInfo.sex);
		// The int fields are stored as ints and must be read with getInt, as getEnuoDoctor does,
		// or SharedPreferences throws ClassCastException.
		editor.putInt("age", loginInfo.age);
		editor.putString("birthday", loginInfo.birthday);
		editor.putString("province", loginInfo.province);
		editor.putString("locate", loginInfo.locate);
		
		editor.putString("begintime", loginInfo.begintime);
		editor.putString("headpic", loginInfo.headpic);
		editor.putString("zhiyepic", loginInfo.zhiyepic);
		editor.putString("profession", loginInfo.profession);
		editor.putString("title", loginInfo.title);
		
		editor.putString("department", loginInfo.department);
		editor.putString("level", loginInfo.level);
		editor.putString("education", loginInfo.education);
		editor.putString("certificate", loginInfo.certificate);
		editor.putString("resume", loginInfo.resume);
		
		editor.putString("account", loginInfo.account);
		editor.putString("mobile", loginInfo.mobile);
		editor.putString("mail", loginInfo.mail);
		editor.putString("weibo", loginInfo.weibo);
		editor.putString("qq", loginInfo.qq);
		editor.putString("weixin", loginInfo.weixin);
		
		editor.putString("hospitalid", loginInfo.hospitalid);
		editor.putInt("doctorlevel", loginInfo.doctorlevel);
		// The four service flags use short keys that differ from the field names; getEnuoDoctor,
		// isOnDutyService and isOnPrivateService read these exact keys.
		editor.putInt("isserviceSR", loginInfo.isServiceDoctorPrivate);
		editor.putInt("isserviceZB", loginInfo.isServiceDoctorZhiBan);
		editor.putInt("isserviceJH", loginInfo.isServiceDoctorJiaHao);
		editor.putInt("isserviceQD", loginInfo.isServiceDoctorQiangDa);
		
		editor.putInt("audittype", loginInfo.audittype);
		
		editor.putString("goodat", loginInfo.goodat);
		editor.putString("intro", loginInfo.intro);
		editor.putString("fee", loginInfo.fee);
		editor.putString("hospitalname", loginInfo.hospitalname);
		editor.putString("certificatepic", loginInfo.certificatepic);
		
		// commit writes synchronously before returning, so a read made right after this call sees
		// the new values.
		editor.commit();
	}
	
	/**
     * 清空登录信息
     * @param context
     */
	public static void clearLoginInfo(Context context) {
     	Context clientContext = null;;
		
		// CONTEXT_IGNORE_SECURITY lets the package context be created without security
		// restrictions, so the file is opened the same way the readers open it.
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			// If the package is not found, the failure is only logged and nothing is cleared.
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		

		Editor editor = share.edit();
		// clear removes every key in the file, including the three bank keys written by
		// saveEnuoDoctorBankInfo.
		editor.clear();
		editor.commit();
	}
	
	/**
     * 读取登录信息
     * @param context
     */
	public static EnuoDoctor getEnuoDoctor(Context context) {
		// Stays null on both early exits: the package is not found, or no doctorId is stored.
		EnuoDoctor doctorInfo = null;
     	Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return doctorInfo;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// doctorId decides whether a profile exists; the other keys are read only after it passes
		// the stringIsEmpty check, and any key absent from the file comes back as "" or 0.
		String doctorId = share.getString("doctorId", "");
		
		if (!StringUtilBase.stringIsEmpty(doctorId)) {
			doctorInfo = new EnuoDoctor();
			doctorInfo.doctorId = doctorId;
			doctorInfo.name = share.getString("name", "");
			doctorInfo.hospitalid = share.getString("hospitalid", "");
            
			doctorInfo.sex = share.getString("sex", "");
			doctorInfo.age = share.getInt("age", 0);
			doctorInfo.headpic = share.getString("headpic", "");
			doctorInfo.certificatepic = share.getString("certificatepic", "");
			doctorInfo.zhiyepic = share.getString("zhiyepic", "");
			doctorInfo.locate = share.getString("locate", "");
			doctorInfo.begintime = share.getString("begintime", "");
			doctorInfo.profession = share.getString("profession", "");
			doctorInfo.title = share.getString("title", "");
			doctorInfo.department = share.getString("department", "");
			doctorInfo.level = share.getString("level", "");
			doctorInfo.education = share.getString("education", "");
			doctorInfo.certificate = share.getString("certificate", "");
			doctorInfo.resume = share.getString("resume", "");
			
			doctorInfo.account = share.getString("account", "");
			doctorInfo.mobile = share.getString("mobile", "");
			doctorInfo.mail = share.getString("mail", "");
			doctorInfo.weibo = share.getString("weibo", "");
			doctorInfo.qq = share.getString("qq", "");
			doctorInfo.weixin = share.getString("weixin", "");
			
			doctorInfo.doctorlevel = share.getInt("doctorlevel", 0);
			doctorInfo.birthday = share.getString("birthday", "");
			doctorInfo.province = share.getString("province", "");
			doctorInfo.goodat = share.getString("goodat", "");
			doctorInfo.intro = share.getString("intro", "");
			doctorInfo.fee = share.getString("fee", "");
			doctorInfo.hospitalname = share.getString("hospitalname", "");
			doctorInfo.isServiceDoctorPrivate = share.getInt("isserviceSR", 0);
			doctorInfo.isServiceDoctorZhiBan = share.getInt("isserviceZB", 0);
			doctorInfo.isServiceDoctorJiaHao = share.getInt("isserviceJH", 0);
			doctorInfo.isServiceDoctorQiangDa = share.getInt("isserviceQD", 0);
			doctorInfo.audittype = share.getInt("audittype", 0);
			
		}
		
		return doctorInfo;
	}
	
	/**
	 * 判断用户是否登录
	 * @param context
	 * @return
	 */
	public static boolean checkIsLogin(Context context) {
		boolean result = false;
		// Returns true only when the id is not empty according to stringIsEmpty; a missing package
		// or a missing key yields "", and so false.
		String doctorId = getLoginDoctorId(context);
		
		if (!StringUtilBase.stringIsEmpty(doctorId)) {
			result = true;
		}
		
		return result;
	}
	
	/**
     * 获取登录的doctorId
     * @param context
     */
	public static String getLoginDoctorId(Context context) {
		// The method returns "" when the package context cannot be created, and a missing doctorId
		// key also yields "".
		String doctorId = "";
     	Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return doctorId;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		doctorId = share.getString("doctorId", "");
		
		return doctorId;
	}
	
	/**
     * 获取登录的医院ID
     * @param context
     */
	public static String getLoginHospitalId(Context context) {
		String loginHospitalId = "";

		Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return loginHospitalId;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// Reads the hospitalid key that saveLoginInfo writes; returns "" when it is absent.
		loginHospitalId = share.getString("hospitalid", "");
		
		return loginHospitalId;
	}
	
	/**
     * 获取登录名
     * @param context
     */
	public static String getLoginName(Context context) {
		String name = "";

		Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return name;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// Same lookup as getLoginHospitalId, keyed on name.
		name = share.getString("name", "");

		return name;
	}
	
	
	/**
     * 获取登录头像
     * @param context
     */
	public static String getLoginHeadpic(Context context) {
		String headpic = "";

		Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return headpic;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// Same lookup, keyed on headpic.
		headpic = share.getString("headpic", "");

		return headpic;
	}
	
	/**
	 * 
	 * 是否值班医生
	 * @return
	 */
	public static boolean isOnDutyService(Context context) {
		boolean flag = false;
		Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return flag;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// A missing isserviceZB key reads as 0 and is compared with the constant the same way; any
		// non-matching value gives false.
		if (share.getInt("isserviceZB", 0) == EnuoDoctor.DOCTOR_ZHIBAN_ON) {
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * 是否私人医生
	 * @return
	 */
	public static boolean isOnPrivateService(Context context) {
		boolean flag = false;
		Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return flag;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// isserviceSR is the key that saveLoginInfo fills from isServiceDoctorPrivate.
		if (share.getInt("isserviceSR", 0) == EnuoDoctor.DOCTORE_PRIVATE_ON) {
			flag = true;
		}
		
		return flag;
	}
	
	

    /**
     * 保存医生的银行账户信息
     * @param context
     * @param doctorBankInfo
     */
	public static void saveEnuoDoctorBankInfo(Context context, EnuoDoctorBankInfo doctorBankInfo) {
		// Bank details go into the login settings file rather than a separate one, so
		// clearLoginInfo erases these three keys too.
		SharedPreferences shared = context.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		Editor editor = shared.edit();
		editor.putString("doctorCard", doctorBankInfo.doctorCard);
		editor.putString("doctorName", doctorBankInfo.doctorName);
		editor.putString("doctorBank", doctorBankInfo.doctorBank);
		
		editor.commit();
	}
	
	/**
	 * 读取医生的银行账号
	 * @param context
	 */
	public static EnuoDoctorBankInfo getEnuoDoctorBankInfo(Context context) {
		EnuoDoctorBankInfo doctorBankInfo = null;
     	Context clientContext = null;;
		
		try {
			clientContext = context.createPackageContext(APP360_PACKAGE_NAME, 
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			LogUtilBase.LogD(TAG, "NameNotFoundException:" + Log.getStackTraceString(e));
			return doctorBankInfo;
		}
		
		SharedPreferences share = clientContext.getSharedPreferences(SHARE_NAME_SETTINGS,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		
		// Unlike getEnuoDoctor, this returns an object whenever the package context is found, even
		// if nothing was ever saved; the fields are then "". A non-null result therefore does not
		// mean bank details exist.
		doctorBankInfo = new EnuoDoctorBankInfo();
		doctorBankInfo.doctorCard = share.getString("doctorCard", "");
		doctorBankInfo.doctorName = share.getString("doctorName", "");
		doctorBankInfo.doctorBank = share.getString("doctorBank", "");
		
		return doctorBankInfo;
	}
	
}
