package com.zalvilix.doctor.data.net;

import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.Date;

import org.json.JSONObject;

public class DoctorMessage {
	public int id;
	public String type;
	public String info;
	public int isRead;
	public String time;

	public static DoctorMessage parseDoctorMessageItem(JSONObject jsonObject) {
		DoctorMessage item = null;
		if (jsonObject != null) {
			item = new DoctorMessage();
			int id = UtilityBase.parseJsonKeyInt(jsonObject,
					"id");
			String type = UtilityBase.parseJsonKeyString(jsonObject,
					"messagetype");
			String info = UtilityBase.parseJsonKeyString(jsonObject,
					"messagetheme");
			// messagetime is in seconds. Times 1000 turns it into milliseconds for Date.
			long messageTime = UtilityBase.parseJsonKeyLong(jsonObject,
					"messagetime") * 1000;
			String msgTimeStr = "";
			Date msgTime = new Date(messageTime);
			// Compared with the current time on every call. On the same day only the
			// time is shown. On another day of this year the year is left
			// out. In any other year the full date is shown.
			if (msgTime.getYear() == (new Date()).getYear()) {
				if (msgTime.getMonth() == (new Date()).getMonth()
						&& msgTime.getDate() == (new Date()).getDate()) {
					msgTimeStr = DateUtilBase.stringFromDate(msgTime, "HH:mm");
				} else {
					msgTimeStr = DateUtilBase.stringFromDate(msgTime,
							"MM-dd HH:mm");
				}
			} else {
				msgTimeStr = DateUtilBase.stringFromDate(msgTime,
						"yyyy-MM-dd HH:mm");
			}

			int readFlag = UtilityBase.parseJsonKeyInt(jsonObject,
					"readmark");
			item.id = id;
			item.type = type;
			item.info = info;
			item.isRead = readFlag;
			item.time = msgTimeStr;
		}
		return item;
	}
}
