/*
 * Renders the side navigation menu from a list of ModelItem rows and switches the main screen's
 * fragment when a row is tapped. getView binds icon and title, hides the second row unless the
 * doctor is on private service, and marks as selected the row whose position equals the index
 * saved under appMainMenuItem. Each row's MyViewOnclicklistener saves its item's flagId under that
 * same key, maps it to a LeftMenuType by ordinal and hands the new fragment to the MainActivity
 * instance, so the saved key links a click to the highlight drawn on the next bind.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.fragment.FragmentMainManage;
import com.zalvilix.doctor.fragment.FragmentMainPage;
import com.zalvilix.doctor.fragment.FragmentMainSetting;
import com.zalvilix.doctor.model.LeftMenuType;
import com.zalvilix.doctor.model.ModelItem;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.ArrayList;

/**
 * 左侧导航项的适配器
 * 
 */
public class LeftMenuListAdapter extends EnuoBaseAdapter {

	private LayoutInflater layoutInflater = null;
	private Context mContext = null;

	private ListView mListView = null;
	private ArrayList<ModelItem> mArrayList = null;

	public LeftMenuListAdapter(Context context, ListView lstView,
			ArrayList<ModelItem> arrLists) {
		super();
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		mListView = lstView;
		mArrayList = arrLists;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.left_menu_item, null);
			holder = new ViewHolder();

			LinearLayout menuMainItemLayout = (LinearLayout) convertView
					.findViewById(R.id.menuMainItemLayout);
			ImageView iconImageView = (ImageView) convertView
					.findViewById(R.id.menuIconImageView);
			TextView nameTextView = (TextView) convertView
					.findViewById(R.id.menuTitleTextView);

			holder.menuMainItemLayout = menuMainItemLayout;
			holder.iconImageView = iconImageView;
			holder.nameTextView = nameTextView;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The views are rebound on every call, and visibility and selection are each set in both
		// branches, so recycled rows carry no state from earlier positions.
		ModelItem modelItem = mArrayList.get(position);

		holder.iconImageView.setBackgroundResource(modelItem.resIcon);
		holder.nameTextView.setText(modelItem.resName);

		holder.menuMainItemLayout.setTag(position);
		// A fresh listener per bind captures this row's flagId, not its position.
		holder.menuMainItemLayout.setOnClickListener(new MyViewOnclicklistener(
				modelItem.flagId));

		if (!LoginUtil.isOnPrivateService(mContext) && position == 1) {
			holder.menuMainItemLayout.setVisibility(View.GONE);
		} else {
			holder.menuMainItemLayout.setVisibility(View.VISIBLE);
		}

		// The saved value is a flagId while the test compares a position, so the highlight lands
		// on the tapped row when each item's flagId equals its position; 0 is used when nothing
		// has been saved.
		int currentIndex = ShareConfig.getConfigInt(mContext,
				"appMainMenuItem", 0);
		if (position == currentIndex) {
			holder.menuMainItemLayout.setSelected(true);
		} else {
			holder.menuMainItemLayout.setSelected(false);
		}
		return convertView;
	}

	@Override
	public void recycle() {

	}

	static class ViewHolder {
		LinearLayout menuMainItemLayout;
		ImageView iconImageView;
		TextView nameTextView;
	}

	class MyViewOnclicklistener implements View.OnClickListener {

		private int index = 0;

		public MyViewOnclicklistener(int idx) {
			index = idx;
		}

		@Override
		public void onClick(View v) {
			ShareConfig.setConfig(mContext, "appMainMenuItem", index);
			// flagId must be a valid ordinal of LeftMenuType or values()[index] throws; for
			// example index 2 selects the third constant.
			LeftMenuType leftMenuType = LeftMenuType.values()[index];

			BaseFragment newContent = null;
			if (leftMenuType == LeftMenuType.TYPE_ZIXUN) {
				newContent = new FragmentMainPage();
			} else if (leftMenuType == LeftMenuType.TYPE_MANAGE) {
				newContent = new FragmentMainManage();
			} else if (leftMenuType == LeftMenuType.TYPE_SETTING) {
				newContent = new FragmentMainSetting();
			}

			// Types other than the three above leave newContent null, so nothing is switched even
			// though the index is already saved.
			if (newContent != null) {
				MainActivity mainActivity = MainActivity.getInstance();
				// The switch is skipped when no MainActivity instance is available.
				if (mainActivity != null) {
					mainActivity.switchContent(newContent, index);
				}
			}
		}
	}
}
