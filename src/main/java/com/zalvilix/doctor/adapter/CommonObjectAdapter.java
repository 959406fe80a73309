/*
 * Backs a list widget with a caller-owned list of plain objects and hands every row's view
 * creation to a callback. The list reference itself is kept, so edits made through it appear after
 * notifyDataSetChanged.
 */
package com.zalvilix.doctor.adapter;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 功能说明：通用列表适配器，条目视图由回调生成。
 * 持有调用者传入的同一个列表，调用者修改列表后调用 notifyDataSetChanged 即可刷新。
 */
public class CommonObjectAdapter extends BaseAdapter {
	private List<Object> mData;
	private CommonAdapterCallBack mCallBack;

	public CommonObjectAdapter(List<Object> data) {
		this.mData = data;
	}

	public void setCommonAdapterCallBack(CommonAdapterCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The callback must be set before the widget asks for rows; it receives the whole list and
		// the position rather than the single item.
		return mCallBack.getItemView(mData, position, convertView, parent);
	}

	/**
	 * 条目视图回调
	 */
	public interface CommonAdapterCallBack {
		View getItemView(List<Object> data, int position, View convertView, ViewGroup parent);
	}
}
