/*
 * List adapter base that adds a recycle hook, which subclasses must implement to release what they
 * hold.
 */
package com.zalvilix.lib.application;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类
 */
public abstract class EnuoBaseAdapter extends BaseAdapter {

	public EnuoBaseAdapter() {
		super();
	}

	/**
	 * 释放适配器持有的资源
	 */
	public abstract void recycle();
}
