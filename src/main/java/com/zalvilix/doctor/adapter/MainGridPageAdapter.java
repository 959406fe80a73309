/*
 * Serves a fixed list of ready-made views to a ViewPager and uses each view itself as the page
 * key, so isViewFromObject is a plain identity check.
 */
package com.zalvilix.doctor.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能说明：以 View 列表为页面的 ViewPager 适配器
 */
public class MainGridPageAdapter extends PagerAdapter {
	private List<View> mViews;

	public MainGridPageAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view can have only one parent, so it is detached from any earlier container before
		// being added; otherwise addView throws.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
