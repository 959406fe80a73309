/*
 * Binds a list of PatientManageItem records to rows showing name, bingcheng and testtime, and
 * opens DataInfoActivity when a row is tapped. The constructor keeps the hosting Activity and the
 * list, and shows a no-data toast if the list is null or empty. In that case getCount reports 0,
 * so getView is never asked for rows. getView reuses row views through a ViewHolder kept in the
 * view's tag, and attaches a new click listener that carries the row's item. The listener starts
 * the detail screen with a slide animation only when the host is a MainActivity or a
 * SearchResultActivity.
 */
package com.zalvilix.doctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.SearchResultActivity;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.PatientManageItem;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;

/**
 * 患者管理的Adapter
 */
public class PatientManageListAdapter extends EnuoBaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	// 上下文对象
	private Activity mActivity = null;
	/**
	 * Kept by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PatientManageItem> mArrayList = null;

	public PatientManageListAdapter(Activity mActivity,
			ArrayList<PatientManageItem> mArrayList) {
		super();
		this.mActivity = mActivity;
		this.mLayoutInflater = LayoutInflater.from(mActivity);
		this.mArrayList = mArrayList;
		// The toast shows only at construction; the list emptying later through the same reference
		// shows no toast.
		if (mArrayList == null || mArrayList.size() < 1) {
			UIHelper.showToast(mActivity, R.string.no_data, Gravity.CENTER);
		}
	}

	@Override
	public void recycle() {
		
	}

	@Override
	public int getCount() {
		//判空
		return (mArrayList == null || mArrayList.size() <= 0) ? 0 : mArrayList
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer; code that needs the record reads mArrayList at that
		// index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view skips inflation and the findViewById lookups and takes its ViewHolder
		// from the tag; only a new row builds and tags one.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.listitem_patient_manage, null);
			holder = new ViewHolder();
			
			LinearLayout mainItemLayout = (LinearLayout)convertView.findViewById(R.id.mainItemLayout);
			TextView manage_tab_top_patient_name = (TextView)convertView.findViewById(R.id.manage_tab_top_patient_name);
			TextView manage_tab_top_bingcheng = (TextView)convertView.findViewById(R.id.manage_tab_top_bingcheng);
			TextView manage_tab_top_last_detection_time = (TextView)convertView.findViewById(R.id.manage_tab_top_time);
			
			holder.mainItemLayout = mainItemLayout;
			holder.manage_tab_top_patient_name = manage_tab_top_patient_name;
			holder.manage_tab_top_bingcheng = manage_tab_top_bingcheng;
			holder.manage_tab_top_last_detection_time = manage_tab_top_last_detection_time;
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PatientManageItem item = mArrayList.get(position);
		String nameString = item.name;
		// An empty or missing name shows "未知". The click listener applies the same fallback, so
		// the detail screen gets the same label as the row.
		nameString = StringUtilBase.stringIsEmpty(nameString)?"未知":nameString;
		holder.manage_tab_top_patient_name.setText(nameString);
		holder.manage_tab_top_bingcheng.setText(item.bingcheng);
		holder.manage_tab_top_last_detection_time.setText(item.testtime);
		// A new listener is attached on every bind because a recycled row must open the item now
		// at this position, not the one it was first built for.
		holder.mainItemLayout.setOnClickListener(new MyViewOnclickListener(item));
		return convertView;
	}

	class MyViewOnclickListener implements View.OnClickListener {
		private PatientManageItem mItem;

		public MyViewOnclickListener(PatientManageItem item) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			// This listener is only set on mainItemLayout, so the default branch is not reached
			// from this adapter.
			int rid = v.getId();
			switch (rid) {
			case R.id.mainItemLayout:
				String nameString = mItem.name;
				nameString = StringUtilBase.stringIsEmpty(nameString)?"未知":nameString;
				Intent intent = new Intent(mActivity, DataInfoActivity.class);
				int defaultIndex = 2;
				intent.putExtra("defaultIndex", defaultIndex);
				// DataInfoActivity reads these extras: the item's uid, the displayed name, its
				// testtime as yjtime, and ENUO_PATIENT_MANAGE as enuo_type.
				intent.putExtra("uid", mItem.uid);
				intent.putExtra("username", nameString);
				intent.putExtra("yjtime", mItem.testtime);
				intent.putExtra("doctorType", "1");
				intent.putExtra("enuo_type", EnuoDoctor.ENUO_PATIENT_MANAGE);
				// If the host is any other Activity, the intent is built but never started, so the
				// tap does nothing.
				if (mActivity instanceof MainActivity) {
					((MainActivity)mActivity).startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}else if (mActivity instanceof SearchResultActivity) {
					((SearchResultActivity)mActivity).startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				break;
			default:
				break;
			}
		}
	}
	
	static class ViewHolder{
		LinearLayout mainItemLayout; // 主要的item的layout
		TextView manage_tab_top_patient_name; // 患者姓名
		TextView manage_tab_top_bingcheng; // 病程以及用户类型情况
		TextView manage_tab_top_last_detection_time; // 上次检测时间
	}

}
