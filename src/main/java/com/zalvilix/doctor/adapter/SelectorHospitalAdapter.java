/*
 * Serves one list screen in SelectorHospitalActivity in three modes chosen by mFlag. With flag 0
 * or 1, rows come from SortModel entries. A tap then calls the activity's static getCityData or
 * getHospitalData with the row's position and ids. With flag 2, rows come from HospitalData, and a
 * tap returns the chosen hospital's name and id as the activity result and then finishes the
 * activity. getCount and getView both read the list the flag selects, so the flag and the lists
 * passed in must match.
 */
package com.zalvilix.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.PerfectionDataActivity;
import com.zalvilix.doctor.SelectorHospitalActivity;
import com.zalvilix.doctor.data.net.HospitalData;
import com.zalvilix.doctor.widget.SortModel;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 医院的适配器
 */
public class SelectorHospitalAdapter extends EnuoBaseAdapter {
	
	private List<SortModel> mArrayList;
	private Context mContent;
	/**
	 * Read only when mFlag is 2.
	 */
	private LinkedList<HospitalData> mHospitalDataList;
	//判断标识
	private int mFlag = 0;

	/**
	 * The host must be an Activity because flag 2 casts mContent to Activity to set the result and
	 * finish.
	 */
	public SelectorHospitalAdapter(SelectorHospitalActivity  context,List<SortModel> sortModel,LinkedList<HospitalData> hospitalDataList,int flag) {
		this.mContent = context;
		this.mArrayList = sortModel;
		this.mHospitalDataList = hospitalDataList;
		//判断标识符
		this.mFlag = flag;
	}
	@Override
	public void recycle() {
		
	}
	@Override
	public int getCount() {
		int count = 0;
		// For example, flag 2 with 5 hospitals gives 5 rows whatever mArrayList holds, and flag 0
		// with a null or empty mArrayList gives 0.
		if (mFlag == 2) {
			count = (mHospitalDataList == null || mHospitalDataList.size() <= 0) ? 0
					: mHospitalDataList.size();
		}else {
			count = (mArrayList == null || mArrayList.size() <= 0) ? 0
					: mArrayList.size();
		}
		return count;
	}
	@Override
	public Object getItem(int postion) {
		return postion;
	}
	@Override
	public long getItemId(int postion) {
		return postion;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContent).inflate(R.layout.selector_hostipal_adapter_layout, null);
			holder = new ViewHolder();
			LinearLayout ItemLayout =(LinearLayout)convertView.findViewById(R.id.selector_hospital_adapter_layout);
			TextView textview =(TextView)convertView.findViewById(R.id.selector_hospital_adapter_layout_textView);
			holder.ItemLayout= ItemLayout;
			holder.textview=textview;
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder)convertView.getTag();
		}
		// When flag is 2 but the hospital list is empty, this falls through to mArrayList.
		// getCount is 0 in that case, so no row is requested.
		if (mFlag == 2 && mHospitalDataList != null && mHospitalDataList.size() > 0) {
			HospitalData hoapital = mHospitalDataList.get(position);
			holder.textview.setText(hoapital.hospitalname);
			// Each listener carries only the object for its mode and null for the other, so
			// onClick must use only the one its mFlag branch expects.
			holder.ItemLayout.setOnClickListener(new MyOnClickListener(null, hoapital, position));
		}else {
			SortModel sortModel = mArrayList.get(position);
			holder.textview.setText(sortModel.getName());
			holder.ItemLayout.setOnClickListener(new MyOnClickListener(sortModel, null, position));
		}
		return convertView;
	}
	private class MyOnClickListener implements View.OnClickListener{
		private SortModel mSortModel;
		private HospitalData mHospital;
		private int mPostion;
		
		public MyOnClickListener(SortModel sortModel,HospitalData hospital,int postion) {
			this.mSortModel = sortModel;
			this.mPostion = postion;
			this.mHospital = hospital;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selector_hospital_adapter_layout:
				// Flags 0 and 1 read mSortModel and flag 2 reads mHospital, matching what getView
				// passed. Any other flag value does nothing on tap.
				switch (mFlag) {
				case 0:
					// Static calls on the activity class pass the row position and the model's id
					// and name. Flag 1 also passes getPid.
					SelectorHospitalActivity.getCityData(mPostion, mSortModel.getId(), mSortModel.getName());
					break;
				case 1:
					SelectorHospitalActivity.getHospitalData(mPostion, mSortModel.getId(), mSortModel.getPid(),mSortModel.getName());
					break;
				case 2:
					// The intent only carries the name and id back to the caller before this screen
					// finishes.
					Intent intent = new Intent(mContent,PerfectionDataActivity.class);
					intent.putExtra("hospital_name", mHospital.hospitalname);
					intent.putExtra("hospital_id", mHospital.hospitalid);
					((Activity) mContent).setResult(Activity.RESULT_OK, intent);
					Log.i("XXXXX","Selector—adapter——requestCode-1");
					((Activity) mContent).finish();
					break;
				}
				break;
			}
		}
	}
	static class ViewHolder{
		LinearLayout ItemLayout; // 主要的布局
		TextView textview;
	}

}
