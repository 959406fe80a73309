/*
 * Drives the three pages of the patient detail pager and loads each page's content the first time
 * that page becomes current. Page 0 is cast to the chat view, page 1 to a browser view and page 2
 * to the patient-info view, so the view list must follow that order.
 */
package com.zalvilix.doctor.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.view.ViewInfoPatientInfo;
import com.zalvilix.doctor.view.ViewInfoZixunChat;
import com.zalvilix.lib.adapter.ViewPageAdapter;
import com.zalvilix.lib.widget.BroswerView;

import java.util.ArrayList;

/**
 * 病人数据详情页viewpager适配器
 *
 */
public class ViewDetailInfoPageAdapter extends ViewPageAdapter {
	private boolean mIsChat = true;
	private boolean mIsPatientData = true;
	private boolean mIsPatientInfo = true;
	
	public ViewDetailInfoPageAdapter(ArrayList<View> pageViews, String[] tabTitles, int[] tabDrawableIds) {
		super(pageViews, tabTitles, tabDrawableIds);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		
		// setPrimaryItem runs repeatedly for the same page, so each flag starts true and is
		// cleared after the first load to stop reloads.
		if(position == 0 && mIsChat) {
			ViewInfoZixunChat view = (ViewInfoZixunChat)mPageViews.get(position);
			view.showData();
			mIsChat = false;
		}else if(position == 1 && mIsPatientData) {
			BroswerView view = (BroswerView) mPageViews.get(position);
			// The flag is cleared before the activity check, so with no DataInfoActivity instance
			// this page is not loaded again later.
			mIsPatientData = false;
			
			DataInfoActivity activity = DataInfoActivity.getInstance();
			if(activity != null) {
				view.showWebViewData(Setting.getDataInfoPatientDataUrl(activity.mUid));
			}
		}else if(position == 2 && mIsPatientInfo) {
			ViewInfoPatientInfo view = (ViewInfoPatientInfo)mPageViews.get(position);
			view.showData();
			mIsPatientInfo = false;
		}
	}
}
