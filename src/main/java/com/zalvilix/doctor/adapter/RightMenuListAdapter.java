/*
 * Fills a popup menu list from ModelItem entries (icon, title, flagId) and routes taps through the
 * MainActivity that hosts it. getView builds each row's click listener with the item's flagId, and
 * onClick uses that value as an ordinal into RightMenuType. onClick always closes the popup first.
 * It then starts an activity with MainActivity's slide animation, shows a toast, or hands logout
 * to MainActivity.backFinishCheck.
 */
package com.zalvilix.doctor.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.InviteRegisterActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.MessageActivity;
import com.zalvilix.doctor.SettingActivity;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.model.ModelItem;
import com.zalvilix.doctor.model.RightMenuType;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;

import java.util.ArrayList;

public class RightMenuListAdapter extends EnuoBaseAdapter {

	private LayoutInflater layoutInflater = null;
	/**
	 * Typed as MainActivity rather than Context because the listener calls its dismissPopWindow,
	 * backFinishCheck and startActivityAnim.
	 */
	private MainActivity mContext = null;
	private ArrayList<ModelItem> mArrayList = null;

	public RightMenuListAdapter(MainActivity context,
			ArrayList<ModelItem> arrayList) {
		this.mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		this.mArrayList = arrayList;
	}

	@Override
	public void recycle() {

	}

	@Override
	public int getCount() {
		return (mArrayList == null || mArrayList.size() <= 0) ? 0 : mArrayList
				.size();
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.right_menu_item, null);
			holder = new ViewHolder();
			
			LinearLayout menuMainItemLayout = (LinearLayout)convertView.findViewById(R.id.menuMainItemLayout);
			ImageView iconImageView = (ImageView)convertView.findViewById(R.id.menuIconImageView);
			TextView nameTextView = (TextView)convertView.findViewById(R.id.menuTitleTextView);
			
			holder.menuMainItemLayout = menuMainItemLayout;
			holder.iconImageView = iconImageView;
			holder.nameTextView = nameTextView;
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ModelItem modelItem = mArrayList.get(position);
		// The icon is applied as the view's background, not as its image source.
		holder.iconImageView.setBackgroundResource(modelItem.resIcon);
		holder.nameTextView.setText(modelItem.resName);
		// A new listener on each bind keeps a recycled row tied to the flagId of the item it now
		// shows.
		holder.menuMainItemLayout.setOnClickListener(new MyViewOnclicklistener(modelItem.flagId));
		return convertView;
	}

	class MyViewOnclicklistener implements View.OnClickListener {

		private int index = 0;

		public MyViewOnclicklistener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mContext.dismissPopWindow();
			Intent intent = null;
			// flagId must be a valid RightMenuType ordinal, from 0 to values().length - 1, or this
			// throws ArrayIndexOutOfBoundsException. For example, flagId 0 maps to the first
			// declared constant.
			RightMenuType rightMenuType = RightMenuType.values()[index];
			if (rightMenuType == RightMenuType.RIGHT_TYPR_MESSAGE) {// 消息通提
				intent = new Intent(mContext, MessageActivity.class);
			} else if (rightMenuType == RightMenuType.RIGHT_TYPE_ADD) {// 邀请注册
				EnuoDoctor doctor = LoginUtil.getEnuoDoctor(mContext);
				// Invite registration opens only when a logged-in doctor record exists and its
				// isServiceDoctorPrivate equals DOCTORE_PRIVATE_ON. Otherwise intent stays null
				// and only the toast appears.
				if (null != doctor && doctor.isServiceDoctorPrivate == EnuoDoctor.DOCTORE_PRIVATE_ON) {
					intent = new Intent(mContext, InviteRegisterActivity.class);
				} else {
					UIHelper.showToast(mContext, R.string.invite_register_activity_no_open_service,Gravity.CENTER);
				}
			} else if (rightMenuType == RightMenuType.RIGHT_TYPE_SETTING) {
				intent = new Intent(mContext, SettingActivity.class);
			} else if (rightMenuType == RightMenuType.RIGHT_TYPE_LOGOUT) {
				// Logout starts no activity, so intent stays null and the start block below is
				// skipped.
				mContext.backFinishCheck();
			}
			// Every navigating branch starts here with the same slide animation. A null intent
			// means the branch did not navigate: a toast, logout, or a type with no branch.
			if (intent != null) {
				mContext.startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}
		}

	}
	
	static class ViewHolder{
		LinearLayout menuMainItemLayout; // 菜单主的layout 
		ImageView iconImageView; // item的图标
		TextView nameTextView; // 标题
	}

}
