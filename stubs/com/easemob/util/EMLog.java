// Plain stand-in of the Easemob chat SDK's EMLog, written for this project (members the app uses only).
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
