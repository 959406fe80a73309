/*
 * Lists warning entries as rows showing a type badge, a patient name and a time, and opens the
 * patient detail screen for a tapped row. The handled state passed to the constructor sets colors
 * for the whole list. A handled list uses black text and a single badge color; an unhandled list
 * colors the badge by frontType and the text by item.type. getView reuses rows through a
 * ViewHolder stored in each row's tag. Each bind sets a listener holding its item, and a tap
 * records that item on the owning ViewMainPageTab before it builds the intent.
 */
package com.zalvilix.doctor.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.doctor.view.ViewMainPageTab;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * 预警列表
 *
 */
public class YujingListAdapter extends EnuoBaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private MainActivity mActivity = null;
	private ArrayList<ExpertService> mArrayList = null;
	private ViewMainPageTab mView = null;
	/**
	 * Only DOWITH_TYPE_YES is tested for; any other value renders every row as unhandled.
	 */
	private int mDowithType = EnuoDoctor.DOWITH_TYPE_NO;	//预警处理状态 1:已处理 0:未处理
	/**
	 * Not read while binding; it is forwarded unchanged as the is_from extra on each tap.
	 */
	private int mIsfrom;
	
	/**
	 * view is the tab that receives the tapped item; dowithType fixes the colors for every row in
	 * the list.
	 */
	public YujingListAdapter(MainActivity activity, ViewMainPageTab view, ArrayList<ExpertService> list, int dowithType,int fromType) {
		mActivity = activity;
		mView = view;
		mLayoutInflater = LayoutInflater.from(mActivity);
		mArrayList = list;
		mDowithType = dowithType;
		mIsfrom = fromType;
	}
	
	@Override
	public int getCount() {
		int rtn = 0;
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
		// Inflation and view lookup happen only for a new row; a recycled row takes its holder
		// back from the tag.
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_yujing, null);
			
			holder = new ViewHolder();
			LinearLayout mainItemLayout = (LinearLayout) convertView.findViewById(R.id.ItemLayout);
			TextView page_tab_top_tv_type = (TextView) convertView.findViewById(R.id.page_tab_top_tv_type);
			TextView page_tab_top_tv_name = (TextView) convertView.findViewById(R.id.page_tab_top_tv_name);
			TextView page_tab_top_tv_time = (TextView) convertView.findViewById(R.id.page_tab_top_tv_time);
			
			holder.mainItemLayout = mainItemLayout;
			holder.page_tab_top_tv_type = page_tab_top_tv_type;
			holder.page_tab_top_tv_name = page_tab_top_tv_name;
			holder.page_tab_top_tv_yj_time = page_tab_top_tv_time;
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ExpertService item = mArrayList.get(position);
		
		// frontType is shown as-is and also chooses the badge color further down.
		holder.page_tab_top_tv_type.setText(item.frontType);
		String name = item.name;
		if(StringUtilBase.stringIsEmpty(name)) {
			name = "未知";
		}
		holder.page_tab_top_tv_name.setText(name);
		
		setColor(item, holder.page_tab_top_tv_name);
		
		// An empty time leaves the cell blank. Otherwise the text is parsed and formatted again
		// with the same yyyy-MM-dd HH:mm pattern, so well-formed input comes back unchanged.
		String timeStr = "";
		if(!StringUtilBase.stringIsEmpty(item.time)) {
			long timesl = DateUtilBase.getLongTimesByString(item.time, "yyyy-MM-dd HH:mm");
			Date date = new Date(timesl);
			timeStr = DateUtilBase.stringFromDate(date, "yyyy-MM-dd HH:mm");
		}
			
		holder.page_tab_top_tv_yj_time.setText(timeStr);
		setColor(item, holder.page_tab_top_tv_yj_time);
		
		//已处理
		if(mDowithType == EnuoDoctor.DOWITH_TYPE_YES) {
			holder.page_tab_top_tv_type.setBackgroundResource(R.color.color_yujing_type_dowithed);
		}else if("高".equals(item.frontType)) {
			holder.page_tab_top_tv_type.setBackgroundResource(R.color.color_yujing_type_high);
		}else if("低".equals(item.frontType)) {
			holder.page_tab_top_tv_type.setBackgroundResource(R.color.color_yujing_type_low);
		}else if("问".equals(item.frontType)) {
			holder.page_tab_top_tv_type.setBackgroundResource(R.color.color_yujing_type_ask);
		}
		
		// Set on every bind because a recycled row may now show a different item.
		holder.mainItemLayout.setOnClickListener(new MyViewOnclickListener(item));
		
		return convertView;
	}
	
	/**
	 * A handled list always uses black. An unhandled list uses red when item.type is 0 and black
	 * otherwise. The name and time views both go through here, so they always share one color.
	 */
	private void setColor(ExpertService item, TextView textView) {
		//已处理
		if(mDowithType == EnuoDoctor.DOWITH_TYPE_YES) {
			int color = mActivity.getResources().getColor(com.zalvilix.lib.share.R.color.color_textview_black);
			textView.setTextColor(color);
		}else {
			if(item.type == 0) {
				int color = mActivity.getResources().getColor(com.zalvilix.lib.R.color.color_red);
				textView.setTextColor(color);
			}else {
				int color = mActivity.getResources().getColor(com.zalvilix.lib.share.R.color.color_textview_black);
				textView.setTextColor(color);
			}
		}
	}
	
	/**
	 * The adapter holds no resources of its own to release.
	 */
	@Override
	public void recycle() {
	}
	
	static class ViewHolder {
		LinearLayout mainItemLayout = null;
		TextView page_tab_top_tv_type = null;
		TextView page_tab_top_tv_name = null;
		TextView page_tab_top_tv_yj_time = null;
	}
	
	/**
	 * Bound to one warning item; as an inner class it reaches mActivity, mView, mDowithType and
	 * mIsfrom.
	 */
	class MyViewOnclickListener implements View.OnClickListener {
		private ExpertService mItem = null;
		public MyViewOnclickListener(ExpertService item) {
			mItem = item;
		}
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.ItemLayout:
				{
					//点击的 预警 item
					mView.mCurrentSelectedItem = mItem;
					
					Intent intent = new Intent(mActivity, DataInfoActivity.class);
					String front_type_str = mItem.frontType;
					// Worked cases: frontType "问" gives tab 0, while "高", "低", empty or null all
					// keep tab 1.
					int tab = 1;	//默认选择病人概况
					if(!StringUtilBase.stringIsEmpty(front_type_str)) {
						//如果type_str等于问，选择咨询窗口，否则选择病人概况
						if(front_type_str.equals("问")) {
							tab = 0;
						}
					}
					
					String username = mItem.name;
					if(StringUtilBase.stringIsEmpty(username)) {
						username = "未知";
					}
					intent.putExtra("defaultIndex", tab);
					intent.putExtra("uid", mItem.uid);
					// Logs the uid at info level on every tap.
					Log.i("YujingListAdapter", mItem.uid+"");
					intent.putExtra("username", username);
					// doctortype is sent as a String, while dowith_status and is_from go in as
					// ints, so the receiver must read each extra with the matching getter.
					intent.putExtra("doctorType", String.valueOf(mItem.doctortype));
					intent.putExtra("enuo_type", EnuoDoctor.ENUO_YUJING);
					intent.putExtra("front_type", front_type_str);
					intent.putExtra("times", mItem.times);
					intent.putExtra("blood_value", mItem.value);
					intent.putExtra("yjtime", mItem.time);
					intent.putExtra("dowith_status", mDowithType);
					// contenttype is "1" only for a "问" item and "0" for anything else, including
					// a null frontType, because the literal is the receiver of equals.
					String contentType = "1";
					if("问".equals(front_type_str)) {
						contentType = "1";
					}else {
						contentType = "0";
					}
					intent.putExtra("contenttype", contentType);
					intent.putExtra("is_from",mIsfrom);
					// Starts the detail screen with the library's push-in and push-out animation
					// pair.
					mActivity.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
					break;
				default:
					break;
			}
		}
	}
}
