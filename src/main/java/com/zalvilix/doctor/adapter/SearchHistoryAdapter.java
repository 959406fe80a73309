/*
 * Shows saved search keys of one search type in a list inside SearchHistoryActivity. Tapping a row
 * opens SearchResultActivity with that type and key. Tapping the row's delete button removes the
 * entry from the in-memory list and refreshes the list. It also closes the history popup once the
 * list is empty and deletes the matching record through SearchData.deleteOneData for the logged-in
 * doctor. The list is shared with the caller by reference, so removals made here are visible to
 * the caller.
 */
package com.zalvilix.doctor.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.SearchHistoryActivity;
import com.zalvilix.doctor.SearchResultActivity;
import com.zalvilix.doctor.data.db.SearchData;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

	private SearchHistoryActivity mActivity;
	
	private ArrayList<SearchData> mListData = null;
	
	/**
	 * The search type is sent both as the "Type" extra and to the database delete, so results and
	 * deletions stay within one history category.
	 */
	private int mType;
	
	public SearchHistoryAdapter(SearchHistoryActivity activity, ArrayList<SearchData> mListData, int type) {
			this.mActivity = activity;
			this.mListData = mListData;
			this.mType = type;
	}
	
	@Override
	public int getCount() {
		return  (mListData == null || mListData.size() <= 0) ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the row's XML layout params
			// without adding the row to the list itself.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.search_history_layout_adapter,parent, false);
			holder = new ViewHolder();
			
			holder.search_history_adapter_textview = (TextView) convertView.findViewById(R.id.search_history_adapter_textview);
			holder.linearlayout =(LinearLayout) convertView.findViewById(R.id.search_result_layout);
			holder.search_history_imageButton =(ImageButton) convertView.findViewById(R.id.delete_search_history_lsit_item);
			
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder)convertView.getTag();
		}
		holder.search_history_adapter_textview.setText(mListData.get(position).key);
		// Both click targets share one listener class, and onClick tells them apart by view id.
		// New listeners on each bind make a recycled row act on the entry it now shows.
		holder.linearlayout.setOnClickListener(new MyViewOnClickListener(mListData.get(position)));
		holder.search_history_imageButton.setOnClickListener(new MyViewOnClickListener(mListData.get(position)));
		return convertView;
	}
	class MyViewOnClickListener implements View.OnClickListener{
		private SearchData data;
		public MyViewOnClickListener(SearchData serach) {
			this.data = serach;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.search_result_layout:
				intent  = new Intent(mActivity,SearchResultActivity.class);
				intent.putExtra("Type", mType);
				intent.putExtra("Key", data.key);
				mActivity.startActivityAnim(intent,
						com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			case R.id.delete_search_history_lsit_item:
				// remove(Object) drops the first entry equal to data. Removing it before
				// notifyDataSetChanged keeps getCount and getView consistent with the list.
				mListData.remove(data);
				if (mListData == null || mListData.size() < 1) {
				   // This is a static call on the activity class, so it closes the popup without
				   // using this adapter's mActivity.
				   SearchHistoryActivity.dismissSearchHistoryPopupWindow();
			    } 
				notifyDataSetChanged();
				String doctorId  = LoginUtil.getLoginDoctorId(mActivity);
				// The stored doctor id must be a decimal integer string, or Integer.parseInt
				// throws NumberFormatException. By then the row has already been removed from the
				// list.
				SearchData.deleteOneData(Integer.parseInt(doctorId), mType, data.key);
				break;
			}
		}
	}
	
	private static class ViewHolder{
		TextView search_history_adapter_textview;
		ImageButton search_history_imageButton;
		LinearLayout linearlayout;
	}
}
