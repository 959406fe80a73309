/*
 * Shrinks to 95% on press and springs back on release or cancel, each over 100 ms, while leaving
 * click handling to RelativeLayout.
 */
package com.zalvilix.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 功能说明：按下时略微缩小、松开时复原的 RelativeLayout
 */
public class AnimationRelativeLayout extends RelativeLayout {
	private static final float PRESSED_SCALE = 0.95f;
	private static final long ANIM_DURATION = 100;

	public AnimationRelativeLayout(Context context) {
		super(context);
	}

	public AnimationRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Cancelling first makes the new animation start from the current scale, so a quick
			// press and release never competes with an unfinished one.
			animate().cancel();
			animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(ANIM_DURATION).start();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			animate().cancel();
			animate().scaleX(1f).scaleY(1f).setDuration(ANIM_DURATION).start();
			break;
		default:
			break;
		}
		// The restoring UP or CANCEL arrives only if super consumes the DOWN, which it does when
		// the layout is clickable.
		return super.onTouchEvent(event);
	}
}
