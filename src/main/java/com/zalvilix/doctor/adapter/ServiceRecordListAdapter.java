/*
 * Binds a list of service records to list rows and opens a detail screen when a row is tapped. The
 * constructor keeps the host activity and the caller's list. getCount reports the list size, with
 * 0 for a null list. getView inflates a row once, caches its child views in a ViewHolder stored as
 * the row's tag, and then fills them from the record at that position. Each bind attaches a new
 * MyViewOnclickListener that holds that record, so a tap acts on the record the row currently
 * shows.
 */
package com.zalvilix.doctor.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.data.net.ServiceRecordItem;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * 服务记录列表
 *
 */
public class ServiceRecordListAdapter extends EnuoBaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private MainActivity mActivity = null;
	private ArrayList<ServiceRecordItem> mArrayList = null;
	
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show on
	 * the next bind once the adapter is notified.
	 */
	public ServiceRecordListAdapter(MainActivity activity, ArrayList<ServiceRecordItem> list) {
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		mArrayList = list;
	}
	
	@Override
	public int getCount() {
		int rtn = 0;
		// A null or empty list gives a count of 0, so the list view never asks getView for a row
		// and mArrayList.get is never reached on null.
		if(mArrayList != null && mArrayList.size() > 0) {
			rtn = mArrayList.size();
		}
		return rtn;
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
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a brand-new row; a recycled row reuses
		// the holder set as its tag, which avoids findViewById on every scroll.
		if(convertView == null) {
			// Inflating with a null parent means layout parameters on the row's XML root are not
			// resolved against the list.
			convertView = mLayoutInflater.inflate(R.layout.listitem_service_record, null);
			
			holder = new ViewHolder();
			LinearLayout mainItemLayout = (LinearLayout) convertView.findViewById(R.id.mainItemLayout);
			TextView record_tab_top_tv_patient = (TextView) convertView.findViewById(R.id.record_tab_top_tv_patient);
			TextView record_tab_top_tv_keshi = (TextView) convertView.findViewById(R.id.record_tab_top_tv_keshi);
			TextView record_tab_top_tv_bednumber = (TextView) convertView.findViewById(R.id.record_tab_top_tv_bednumber);
			TextView record_tab_top_tv_endservicetime = (TextView) convertView.findViewById(R.id.record_tab_top_tv_endservicetime);
			TextView record_tab_top_tv_testbloodtimes = (TextView) convertView.findViewById(R.id.record_tab_top_tv_testbloodtimes);
			TextView record_tab_top_tv_yujingtimes = (TextView) convertView.findViewById(R.id.record_tab_top_tv_yujingtimes);
			TextView record_tab_top_tv_dowithtimes = (TextView) convertView.findViewById(R.id.record_tab_top_tv_dowithtimes);
			TextView record_tab_top_tv_servicestate = (TextView) convertView.findViewById(R.id.record_tab_top_tv_servicestate);
			
			holder.mainItemLayout = mainItemLayout;
			holder.record_tab_top_tv_patient = record_tab_top_tv_patient;
			holder.record_tab_top_tv_keshi = record_tab_top_tv_keshi;
			holder.record_tab_top_tv_bednumber = record_tab_top_tv_bednumber;
			holder.record_tab_top_tv_endservicetime = record_tab_top_tv_endservicetime;
			holder.record_tab_top_tv_testbloodtimes = record_tab_top_tv_testbloodtimes;
			holder.record_tab_top_tv_yujingtimes = record_tab_top_tv_yujingtimes;
			holder.record_tab_top_tv_dowithtimes = record_tab_top_tv_dowithtimes;
			holder.record_tab_top_tv_servicestate = record_tab_top_tv_servicestate;
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ServiceRecordItem item = mArrayList.get(position);
		// A new listener is set on every bind because a recycled row may have shown a different
		// record before.
		holder.mainItemLayout.setOnClickListener(new MyViewOnclickListener(item));
		
		String name = item.name;
		// An empty name shows a fixed placeholder label instead of a blank cell; the click handler
		// applies the same rule to the name it passes on.
		if(StringUtilBase.stringIsEmpty(name)) {
			name = "未知";
		}
		holder.record_tab_top_tv_patient.setText(name);
		
		holder.record_tab_top_tv_keshi.setText(item.department);
		holder.record_tab_top_tv_bednumber.setText(item.bednumber);
		
		// new Date takes milliseconds since the epoch, so lastdealtime must be in milliseconds; a
		// seconds value such as 1,700,000,000 would be read as about 19.7 days and show a date in
		// January 1970.
		Date date = new Date(item.lastdealtime);
		String timeStr = DateUtilBase.stringFromDate(date, "yyyy-MM-dd HH:mm");
		
		holder.record_tab_top_tv_endservicetime.setText(timeStr);
		
		holder.record_tab_top_tv_testbloodtimes.setText(item.bloodsugarnum);
		holder.record_tab_top_tv_yujingtimes.setText(item.alermnum);
		holder.record_tab_top_tv_dowithtimes.setText(item.dealnum);
		/**
		 * 服务状态显示: 1(正常),2(暂停),3(待付款),4(关闭)
		 */
		if(item.status == ServiceRecordItem.STATUS_NORMAL) {
			// A status outside the four listed codes matches no branch, so this view keeps
			// whatever text it already had.
			holder.record_tab_top_tv_servicestate.setText("正常");
		}else if(item.status == ServiceRecordItem.STATUS_PAUSE) {
			holder.record_tab_top_tv_servicestate.setText("已暂停");
		}else if(item.status == ServiceRecordItem.STATUS_WAITING) {
			holder.record_tab_top_tv_servicestate.setText("等待付款");
		}else if(item.status == ServiceRecordItem.STATUS_CLOSE) {
			holder.record_tab_top_tv_servicestate.setText("已关闭");
		}
		
		return convertView;
	}
	
	/**
	 * The adapter holds no resources of its own to release.
	 */
	@Override
	public void recycle() {
	}
	
	/**
	 * Caches one row's child views; one instance lives in each inflated row's tag for as long as
	 * that row is reused.
	 */
	static class ViewHolder {
		LinearLayout mainItemLayout = null;
		TextView record_tab_top_tv_patient = null;
		TextView record_tab_top_tv_keshi = null;
		TextView record_tab_top_tv_bednumber = null;
		TextView record_tab_top_tv_endservicetime = null;
		TextView record_tab_top_tv_testbloodtimes = null;
		TextView record_tab_top_tv_yujingtimes = null;
		TextView record_tab_top_tv_dowithtimes = null;
		TextView record_tab_top_tv_servicestate = null;
	}
	
	/**
	 * Bound to a single record; as an inner class it reaches mActivity to start the detail screen.
	 */
	class MyViewOnclickListener implements View.OnClickListener {
		private ServiceRecordItem mItem = null;
		public MyViewOnclickListener(ServiceRecordItem item) {
			mItem = item;
		}
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Matches the row's root layout id, which is the only view this listener is attached
			// to.
			switch (id) {
				case R.id.mainItemLayout:
				{
					String username = mItem.name;
					if(StringUtilBase.stringIsEmpty(username)) {
						username = "未知";
					}
					// Sends uid, the display name and servicetype (as doctorType) to the detail
					// screen, which opens with a left-to-right push animation.
					Intent intent = new Intent(mActivity, DataInfoActivity.class);
					intent.putExtra("uid", mItem.uid);
					intent.putExtra("username", username);
					intent.putExtra("doctorType", mItem.servicetype);
					mActivity.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
					break;
				default:
					break;
			}
		}
	}
}
