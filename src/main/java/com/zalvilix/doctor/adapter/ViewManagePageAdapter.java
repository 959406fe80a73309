/*
 * Loads each of the two management tabs the first time it becomes the current page by calling
 * request(false) on the ViewMainManageTab at that index. Both pages must be ViewMainManageTab for
 * the cast in requestData to succeed.
 */
package com.zalvilix.doctor.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalvilix.doctor.view.ViewMainManageTab;
import com.zalvilix.lib.adapter.ViewPageAdapter;

import java.util.ArrayList;

public class ViewManagePageAdapter extends ViewPageAdapter {
	private boolean mIsKenei = true;
	private boolean mIsKewai = true;
	
	public ViewManagePageAdapter(ArrayList<View> pageViews, String[] tabTitles, int[] tabDrawableIds) {
		super(pageViews, tabTitles, tabDrawableIds);

	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		
		// Each flag is cleared after the first request, so repeated setPrimaryItem calls do not
		// refetch.
		if(position == 0) {
			if(mIsKenei) {
				requestData(position);
				mIsKenei = false;
			}
		}else if(position == 1) {
			if(mIsKewai) {
				requestData(position);
				mIsKewai = false;
			}
		}
	}
	private void requestData(int pos) {
		ViewMainManageTab view = (ViewMainManageTab)mPageViews.get(pos);
		if(view != null) {
			view.request(false);
		}
	}
}
