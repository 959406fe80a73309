// Plain stand-in of the Tencent open SDK's QQShare, written for this project (hands the share to the installed QQ app).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * 分享到QQ好友
 */
public class QQShare {

	/** 分享类型：图文分享（默认） */
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

	/** Bundle 键：分享类型 */
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	/** Bundle 键：标题 */
	public static final String SHARE_TO_QQ_TITLE = "title";
	/** Bundle 键：摘要 */
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	/** Bundle 键：点击分享内容打开的链接 */
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	/** Bundle 键：本地图片路径 */
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	public QQShare(Context context) {
	}

	/**
	 * 把标题、摘要和本地图片交给QQ客户端分享
	 */
	public void shareToQQ(Activity activity, Bundle params) {
		String title = params.getString(SHARE_TO_QQ_TITLE);
		String summary = params.getString(SHARE_TO_QQ_SUMMARY);
		String targetUrl = params.getString(SHARE_TO_QQ_TARGET_URL);
		String imagePath = params.getString(SHARE_TO_QQ_IMAGE_LOCAL_URL);
		StringBuilder text = new StringBuilder();
		if (title != null && title.length() > 0) {
			text.append(title);
		}
		if (summary != null && summary.length() > 0) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(summary);
		}
		if (targetUrl != null && targetUrl.length() > 0) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(targetUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (imagePath != null && new File(imagePath).isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		activity.startActivity(intent);
	}
}
