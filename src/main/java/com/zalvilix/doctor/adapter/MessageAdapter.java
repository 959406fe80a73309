/*
 * Shows doctor messages with type, text, time and an unread marker. Items in mArrayList are cast
 * to DoctorMessage, and their isRead field both picks the row view type and decides whether the
 * marker is visible, so a row bound as type 0 shows the marker and one bound as type 1 hides it.
 */
package com.zalvilix.doctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor.data.net.DoctorMessage;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.ArrayList;

/**
 * @description 消息
 */
public class MessageAdapter extends EnuoBaseAdapter {

	private LayoutInflater	mLayoutInflater= null;
	private Activity		mActivity		= null;
	private ArrayList<Object>	mArrayList		= null;

	public MessageAdapter(Activity activity, ArrayList<Object> arrayList) {
		super();
		mActivity		= activity;
		mLayoutInflater	= LayoutInflater.from(activity);
		mArrayList		= arrayList;
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null or empty list reports zero rows.
		if (mArrayList != null && mArrayList.size() > 0) {
			size = mArrayList.size();
		}

		return size;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 两种类型的条目显示：1：已读标示  0：未读标示
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * isRead is returned unchanged as the view type, so it must be 0 or 1 to fit the two types
	 * declared above; the list recycles views only among rows of the same value.
	 */
	@Override
	public int getItemViewType(int position) {
		DoctorMessage data = (DoctorMessage) mArrayList.get(position);
		return data.isRead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_doctor_message, null);
			holder = new ViewHolder();
			holder.mesTypeTV	= (TextView)convertView.findViewById(R.id.item_message_type_tv);
			holder.mesContentTV	= (TextView)convertView.findViewById(R.id.item_message_info_tv);
			holder.mesTimeTV	= (TextView)convertView.findViewById(R.id.item_message_time_tv);
			holder.mesReadImg	= (ImageView)convertView.findViewById(R.id.item_message_read_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoctorMessage data = (DoctorMessage) mArrayList.get(position);
		holder.mesTypeTV.setText(data.type);
		holder.mesContentTV.setText(data.info);
		holder.mesTimeTV.setText(data.time);
		// 0 shows the unread marker and 1 hides it; since views are recycled per type, each branch
		// sets the state a view of that type needs.
		if (data.isRead == 0) {
			holder.mesReadImg.setVisibility(View.VISIBLE);
		} else if (data.isRead == 1) {
			holder.mesReadImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void recycle() {
		
	}
	
	class  ViewHolder{
		TextView mesTypeTV;
		TextView mesContentTV;
		TextView mesTimeTV; 
		ImageView mesReadImg;
	}
	
}
