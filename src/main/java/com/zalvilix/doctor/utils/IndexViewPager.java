/*
 * A ViewPager whose swipe handling can be switched off at runtime.
 */
package com.zalvilix.doctor.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 功能说明：可禁止手势滑动的 ViewPager；禁止时只能通过 setCurrentItem 翻页。
 */
public class IndexViewPager extends ViewPager {
	/**
	 * Defaults to true, so the pager swipes normally until setScanScroll(false) is called.
	 */
	private boolean isCanScroll = true;

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以手势滑动
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, returning false without calling super leaves touches to the child views,
		// and the pager never starts a drag.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
