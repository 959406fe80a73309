package com.zalvilix.doctor.widget.swipmenulistview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * 功能说明：一行的侧滑菜单（若干菜单项），按条目类型创建
 */
public class SwipeMenu {
	private Context mContext;
	private List<SwipeMenuItem> mItems;
	private int mViewType;

	public SwipeMenu(Context context) {
		this.mContext = context;
		this.mItems = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return mItems.get(index);
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		this.mViewType = viewType;
	}
}
