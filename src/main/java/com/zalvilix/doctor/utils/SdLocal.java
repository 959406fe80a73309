/*
 * Builds the app's storage paths under a root made of the path from SdUtilBase.getStorgePath plus
 * ENUO_DOCTOR_Folder. The no-argument root getter asks AppManager for the current activity and
 * caches the first non-null root in ENUO_DOCTOR_PATH. The Context overload recomputes on each call
 * and caches nothing. Each folder getter joins the root with a fixed subfolder name and creates
 * the directory if it is absent, and the file-path getters call those folder getters, so the
 * parent directory exists by the time a path is returned.
 */
package com.zalvilix.doctor.utils;

import android.content.Context;

import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.utils.SdUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.io.File;

public class SdLocal {

	/**
	 * An empty value means the root is not yet resolved; once set, it is returned unchanged on
	 * every later call to getEnuoDoctorRootPath().
	 */
	public static String ENUO_DOCTOR_PATH = "";

	// sd卡下的地址
	public static final String ENUO_DOCTOR_Folder = "/enuo/enuo_doctor_yuanwai";

	/**
	 * 取得存储跟目录声明
	 */
	public static String getEnuoDoctorRootPath() {

		String enuoDoctorRootPath = null;
		// A null storage path is not cached, so the next call tries again.
		if (StringUtilBase.stringIsEmpty(ENUO_DOCTOR_PATH)) {
			String sdPath = SdUtilBase.getStorgePath(AppManager.getAppManager()
					.currentActivity());
			if (sdPath != null) {
				enuoDoctorRootPath = sdPath + ENUO_DOCTOR_Folder;
				ENUO_DOCTOR_PATH = enuoDoctorRootPath;
			} else {
				enuoDoctorRootPath = null;
			}
		} else {
			enuoDoctorRootPath = ENUO_DOCTOR_PATH;
		}

		return enuoDoctorRootPath;
	}
/**
 * Uses the given context instead of AppManager's current activity, and neither reads nor writes
 * ENUO_DOCTOR_PATH.
 */
public static String getEnuoDoctorRootPath(Context activity) {
		
		String enuoDoctorRootPath = null;
		
			String sdPath = SdUtilBase.getStorgePath(activity);
			if (sdPath != null) {
				enuoDoctorRootPath = sdPath + ENUO_DOCTOR_Folder;
			} else {
				enuoDoctorRootPath = null;
			}
		
		return enuoDoctorRootPath;
	}
	/**
	 * 缓存数据目录
	 */
	public static String getCacheDataFolder() {
		String fileFolder = StringUtilBase.combinePath(
				getEnuoDoctorRootPath(), "CacheData");
		File file = new File(fileFolder);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories. Its result is ignored, so the
			// path is returned whether or not creation succeeded.
			file.mkdirs();
		}

		return fileFolder;
	}

	public static String getCacheImageFolder() {
		String iconFolder = StringUtilBase.combinePath(getEnuoDoctorRootPath(),
				"CacheImage");
		File file = new File(iconFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		return iconFolder;
	}

	public static String getDownloadFolder() {
		String fileFolder = StringUtilBase.combinePath(getEnuoDoctorRootPath(),
				"Download");
		File file = new File(fileFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		return fileFolder;
	}

	public static String getTempFolder() {
		String fileFolder = StringUtilBase.combinePath(
				getEnuoDoctorRootPath(), "Temp");
		File file = new File(fileFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		return fileFolder;
	}
	/**
	 * Same as getTempFolder() but rooted through the uncached Context overload.
	 */
	public static String getTempFolder(Context activity) {
		String fileFolder = StringUtilBase.combinePath(
				getEnuoDoctorRootPath(activity), "Temp");
		File file = new File(fileFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		return fileFolder;
	}

	public static String getYuYinFolder() {
		String fileFolder = StringUtilBase.combinePath(getEnuoDoctorRootPath(),
				"YuYin");
		File file = new File(fileFolder);
		if (!file.exists()) {
			file.mkdirs();
		}

		return fileFolder;
	}

	/*
	 * 根据imageId返回头像图片存放路径
	 */
	public static String getIconPath(String imageId) {
		String iconPath = "";
		// getIconPath and getDoctorCodeIconPath both produce CacheImage/<argument>.png, so the
		// same string passed to either names the same file.
		iconPath = StringUtilBase.combinePath(getCacheImageFolder(), imageId
				+ ".png");
		return iconPath;
	}

	/*
	 * 返回分享图标存放的路径
	 */
	public static String getShareDoctorIconPath() {
		String shareDoctorPath = "";
		// The file name is fixed, so each saved share icon replaces the previous one at this path.
		shareDoctorPath = getCacheImageFolder() + "/shareDoctorIcon.png";
		return shareDoctorPath;
	}

	/*
	 * 返回分享患者头像存放的路径
	 */
	public static String getShareUserIconPath() {
		String shareDoctorPath = "";
		shareDoctorPath = getCacheImageFolder() + "/shareUserIcon.png";
		return shareDoctorPath;
	}

	/*
	 * 返回医生头像路径
	 */
	public static String getAccountHeadIconPath(String doctorId) {
		String doctorheadPath = "";
		// Example: doctorId "42" gives a file named 42_portrait.png in the CacheImage folder.
		doctorheadPath = getCacheImageFolder() + "/" + doctorId
				+ "_portrait.png";
		return doctorheadPath;
	}

	/*
	 * 返回医生职业图标路径
	 */
	public static String getAccounZhiyetIconPath(String doctorId) {
		String doctorZhiyePath = "";
		doctorZhiyePath = getCacheImageFolder() + "/" + doctorId
				+ "_zhiye.png";
		return doctorZhiyePath;
	}

	/*
	 * 返回医生资格证
	 */
	public static String getAccounZigeZhengIconPath(String doctorId) {
		String doctorzigezhengPath = "";
		doctorzigezhengPath = getCacheImageFolder() + "/" + doctorId
				+ "_zigezheng.png";
		return doctorzigezhengPath;
	}

	/**
	 * 返回二维码存放地址
	 * 
	 * @param doctorId
	 * @return
	 */
	public static String getDoctorCodeIconPath(String doctorId) {
		String iconPath = "";
		iconPath = StringUtilBase.combinePath(getCacheImageFolder(), doctorId
				+ ".png");
		return iconPath;
	}

	/**
	 * 返回缓存数据文件路径
	 */
	public static String getJsonUrlPath(String url) {
		String urlPath = "";
		// The url argument is used as the file-name stem exactly as given, with .txt appended.
		urlPath = StringUtilBase.combinePath(getCacheDataFolder(), url + ".txt");
		return urlPath;
	}

	/**
	 * 返回apk存放地址
	 */
	public static String getDownloadApkPath(String url) {
		String downloadApkPath = "";
		downloadApkPath = StringUtilBase.combinePath(getDownloadFolder(), url
				+ ".apk");
		return downloadApkPath;
	}
}
