/*
 * Requests data for each of the three home warning tabs the first time that page becomes current.
 * setPrimaryItem runs on every pager layout pass, so each flag starts true and is cleared after
 * the first request, which keeps a page from refetching. Every page must be a ViewMainPageTab for
 * the cast in requestData.
 */
package com.zalvilix.doctor.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalvilix.doctor.view.ViewMainPageTab;
import com.zalvilix.lib.adapter.ViewPageAdapter;

import java.util.ArrayList;

/**
 * 首页预警viewpager适配器
 *
 */
public class ViewYujingPageAdapter extends ViewPageAdapter {
	private boolean mIsDoctorZhiBan = true;
	private boolean mIsDoctorPrivate = true;
	private boolean mIsDowithed = true;
	
	public ViewYujingPageAdapter(ArrayList<View> pageViews, String[] tabTitles, int[] tabDrawableIds) {
		super(pageViews, tabTitles, tabDrawableIds);

	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		
		if(position == 0) {
			if(mIsDoctorZhiBan) {
				requestData(position);
				mIsDoctorZhiBan = false;
			}
		}else if(position == 1) {
			if(mIsDoctorPrivate) {
				requestData(position);
				mIsDoctorPrivate = false;
			}
		}else if(position == 2) {
			if(mIsDowithed) {
				requestData(position);
				mIsDowithed = false;
			}
		}
	}

	private void requestData(int pos) {
		ViewMainPageTab view = (ViewMainPageTab)mPageViews.get(pos);
		if(view != null) {
			view.request(false);
		}
	}
}
