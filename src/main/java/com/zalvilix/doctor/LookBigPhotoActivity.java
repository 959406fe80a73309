/*
 * Shows the photo layout, and any touch that reaches the activity unhandled closes it.
 */
package com.zalvilix.doctor;

import android.os.Bundle;
import android.view.MotionEvent;

import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;

public class LookBigPhotoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_big_photo_activity);

		init();
	}

	private void init() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		// Returning true consumes the touch that closed the screen.
		return true;
	}
}
