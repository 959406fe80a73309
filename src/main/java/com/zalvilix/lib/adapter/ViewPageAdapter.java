package com.zalvilix.lib.adapter;

import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 以 View 列表为页面的 ViewPager 适配器。tabTitles 不为 null 时作为页面标题；
 * tabDrawableIds 由调用方保留给标签栏使用，本类不用。
 */
public class ViewPageAdapter extends PagerAdapter {
	protected ArrayList<View> mPageViews;
	private String[] mTabTitles;

	public ViewPageAdapter(ArrayList<View> pageViews, String[] tabTitles, int[] tabDrawableIds) {
		mPageViews = pageViews;
		mTabTitles = tabTitles;
	}

	@Override
	public int getCount() {
		return mPageViews == null ? 0 : mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPageViews.get(position);
		ViewParent parent = view.getParent();
		if (parent != container) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mTabTitles != null && position >= 0 && position < mTabTitles.length) {
			return mTabTitles[position];
		}
		return null;
	}
}
