/*
 * Parses a consultation message from JSON into a ZixunComment and can flatten it into a HashMap of
 * four strings; type decides whether the name comes from realname or doctname.
 */
package com.zalvilix.doctor.data.net;

import android.util.Log;

import com.zalvilix.lib.utils.LogUtilBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZixunComment {

	public static final int TYPE_USER = 0;
	public static final int TYPE_DOCTOR = 1;

	public String uid;
	public String doctid;
	public String name;
	public String headImageUrl;
	public String content;
	public long time;
	public int type;

	/** 显示所有的评论 */
	public static final int COMMENTS_ALL = 0;
	/** 显示最新的评论 */
	public static final int COMMENTS_NEW = 1;

	public static final int SEND_MESSAGE_LOADING = 10;
	public static final int SEND_MESSAGE_SUCCESS = 11;
	public static final int SEND_MESSAGE_FAIL = 12;

	public static ZixunComment parseZiXunComment(JSONObject json) {
		ZixunComment item = null;
		if (json != null) {
			item = new ZixunComment();

			try {
				// Fields are assigned as each key is read, so a missing key leaves earlier fields
				// filled and later ones at their defaults; a type other than 0 or 1 leaves name
				// null.
				item.type = json.getInt("type");
				if (item.type == TYPE_USER) {
					item.name = json.getString("realname");
				} else if (item.type == TYPE_DOCTOR) {
					item.name = json.getString("doctname");
				}

				item.uid = json.getString("uid");
				item.doctid = json.getString("doctid");
				item.headImageUrl = json.getString("head");
				item.content = json.getString("message");
				// timeFlag is taken as seconds and scaled to milliseconds, so 1500000000 becomes
				// 1500000000000.
				item.time = json.getLong("timeFlag") * 1000;
			} catch (JSONException e) {
				LogUtilBase.LogD("JSONException:", Log.getStackTraceString(e));
			}
		}

		return item;
	}

	/**
	 * Null input returns null. Only uid, name, content and time are copied, and time becomes
	 * decimal text through string concatenation.
	 */
	public static HashMap<String, String> getZixunCommentHashMap(
			ZixunComment zCom) {
		HashMap<String, String> item = null;
		if (zCom != null) {
			item = new HashMap<String, String>();
			item.put("uid", zCom.uid);
			item.put("name", zCom.name);
			item.put("content", zCom.content);
			item.put("time", zCom.time + "");
		}
		return item;
	}
}
