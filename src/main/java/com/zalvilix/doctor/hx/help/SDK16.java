package com.zalvilix.doctor.hx.help;

import android.annotation.TargetApi;
import android.view.View;

/**
 * View.postOnAnimation exists from API 16, so callers must check the device level first.
 */
@TargetApi(16)
public class SDK16 {
	
    public static void postOnAnimation(View view, Runnable r) {
    	view.postOnAnimation(r);
    }
}
