/*
 * Hands share content to other apps: each method builds an Intent (for QQ friends, a QQShare
 * Bundle) from a title, a text and an optional local image path. Launching goes through startShare
 * or the QQ SDK, and a missing target app gives the share_error toast. Static methods need only an
 * Activity, while instance methods use the one passed to the constructor. QQ, Qzone and WeChat are
 * targeted by package name, and the QQ and Qzone links come from Const.apkDownloadUrl, which has
 * to be set before those calls.
 */
package lib.nurse.share.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvilix.lib.share.R;
import com.tencent.connect.share.QQShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import lib.nurse.share.model.Const;
import lib.nurse.share.model.MobileType;

/**
 * 分享工具：短信、邮件、QQ、微信及系统分享，均通过 Intent 交给对应的应用
 */
public class ShareUtil {

	/** QQ客户端包名（QQ好友、QQ空间） */
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";
	/** 微信客户端包名（微信好友、朋友圈） */
	private static final String PACKAGE_WECHAT = "com.tencent.mm";

	private Activity mActivity = null;

	public ShareUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 短信分享：打开短信编辑界面并填好内容（短信不带图片）
	 */
	public static void shareSMS(Activity activity, String title, String text, String imgPath) {
		// An smsto: URI with no number opens the compose screen, and only the body is filled in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		startShare(activity, intent);
	}

	/**
	 * 邮件分享：主题、正文，图片文件存在时作为附件
	 */
	public static void shareMail(Activity activity, String title, String text, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type makes the chooser list mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		File image = imageFile(imgPath);
		if (image != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		}
		startShare(activity, Intent.createChooser(intent, activity.getString(R.string.share_Email)));
	}

	/**
	 * 创建QQ分享实例；flag 表示发起分享的应用（0 为医生端）
	 */
	public static QQShare QShareInit(Activity activity, int flag) {
		return new QQShare(activity);
	}

	/**
	 * QQ好友分享（图文分享）
	 */
	public void shareQQ(String title, String summary, String imgPath) {
		// Shares as the QQ SDK's default image-and-text type, linking to Const.apkDownloadUrl.
		qqShare(QShareInit(mActivity, 0), QQShare.SHARE_TO_QQ_TYPE_DEFAULT, title, summary, imgPath);
	}

	/**
	 * 通过 QQShare 分享到QQ好友
	 */
	public void qqShare(QQShare qqShare, int type, String title, String summary, String imgPath) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Const.apkDownloadUrl);
		File image = imageFile(imgPath);
		if (image != null) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, image.getAbsolutePath());
		}
		// Only ActivityNotFoundException is caught here; any other exception from the SDK reaches
		// the caller.
		try {
			qqShare.shareToQQ(mActivity, params);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * QQ空间分享（由QQ客户端完成），附上链接
	 */
	public void shareQzone(String title, String summary, String imgPath) {
		shareToPackage(PACKAGE_QQ, title, joinText(joinText(title, summary), Const.apkDownloadUrl), imgPath);
	}

	/**
	 * 按 Build.MANUFACTURER / Build.MODEL 判断机型：名称含 "ENUO" 的是自家定制手机
	 */
	public static MobileType getMobileType() {
		// Both values are upper-cased with Locale.US so the match ignores case the same way on
		// every device locale; a null field counts as empty.
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.US);
		String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.US);
		if (manufacturer.contains("ENUO") || model.contains("ENUO")) {
			return MobileType.MOBILE_ENUO_CT;
		}
		return MobileType.MOBILE_NORMAL;
	}

	/**
	 * 微信好友分享：标题、描述，url 不为空时附在后面
	 */
	public void shareWechat(String title, String desc, String imgPath, String url, int flag) {
		// Title, description and url each go on their own line, with empty parts skipped: title
		// "A", desc null and url "u" give "A\nu".
		shareToPackage(PACKAGE_WECHAT, title, joinText(joinText(title, desc), url), imgPath);
	}

	/**
	 * 微信朋友圈分享；url 不为空时附在标题后面
	 */
	public void shareMoments(String title, String desc, String imgPath, String url, int flag) {
		// The description is not sent; the text is the title plus the url.
		shareToPackage(PACKAGE_WECHAT, title, joinText(title, url), imgPath);
	}

	/**
	 * 系统分享（其他）：弹出应用选择框
	 */
	public static void share(Activity activity, String title, String text, String imgPath) {
		Intent intent = buildSend(title, text, imgPath);
		startShare(activity, Intent.createChooser(intent, activity.getString(R.string.share_Other)));
	}

	/**
	 * 以 PNG 格式保存图片，自动创建上级目录
	 */
	public static void SaveImage(Bitmap bitmap, String path, int quality) {
		// A null bitmap or path does nothing; with PNG, the quality argument has no effect on the
		// output.
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// mkdirs failing is not checked; the FileOutputStream then throws, and that error is
		// caught and printed below.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void shareToPackage(String packageName, String title, String text, String imgPath) {
		Intent intent = buildSend(title, text, imgPath);
		// With a package set, an app that is not installed surfaces as ActivityNotFoundException,
		// which startShare turns into the error toast.
		intent.setPackage(packageName);
		startShare(mActivity, intent);
	}

	/**
	 * ACTION_SEND：有图片文件时发送图片并附带文字，否则只发文字
	 */
	private static Intent buildSend(String title, String text, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		// EXTRA_TEXT is always present (empty rather than null), while the subject is added only
		// when a title is given.
		intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
		File image = imageFile(imgPath);
		if (image != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		return intent;
	}

	private static void startShare(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.share_error, Toast.LENGTH_SHORT).show();
		}
	}

	/** 图片路径指向一个存在的文件时返回该文件，否则 null */
	private static File imageFile(String imgPath) {
		// null, an empty string and the literal text "null" all mean no image; a directory or a
		// missing file also yields null.
		if (imgPath == null || imgPath.length() == 0 || imgPath.equals("null")) {
			return null;
		}
		File file = new File(imgPath);
		return file.isFile() ? file : null;
	}

	/** 用换行连接两段非空文字 */
	private static String joinText(String first, String second) {
		// Empty or null parts are dropped: ("a", "") gives "a", (null, null) gives "", and ("a",
		// "b") gives "a\nb".
		boolean hasFirst = first != null && first.length() > 0;
		boolean hasSecond = second != null && second.length() > 0;
		if (hasFirst && hasSecond) {
			return first + "\n" + second;
		}
		return hasFirst ? first : (hasSecond ? second : "");
	}
}
