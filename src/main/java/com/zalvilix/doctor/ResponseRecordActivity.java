/*
 * Shows a doctor's answer records one month at a time. The month field holds a signed offset from
 * the current month, and both the yyyy-MM label and the request are built from it. onCreate asks
 * for offset 0, and the left and right buttons move the offset by one before asking again. WebApi
 * reports back through RequestComplete or RequestError, and each forwards the result to mHandler.
 * The handler refills orderArrayList, switches the empty-data layout and binds rows through
 * MyAdapter. Tapping a row opens DataInfoActivity with that record's fields as extras.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ResposeRecord;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 医生端  回答问题记录
 */
public  class ResponseRecordActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, View.OnClickListener, AsyncRequest {

	private ListView mOrderList;
	/**
	 * Backing list for the adapter. The handler clears and refills it on each successful reply,
	 * and the item click reads from it by position.
	 */
	private ArrayList<Object> orderArrayList = new ArrayList<Object>();
	/**
	 * Tag passed to WebApi and compared in RequestComplete to tell which request finished.
	 */
	private static final String REQUEST_GET_ASK_LIST = "REQUEST_GET_ASK_LIST";
	private TopBar mTopBar;
	private TextView timeTV;
	private RelativeLayout left_right;

	private static final int MSG_GET_ASK_LIST_SUCCESS = 100;
	private static final int MSG_CHECK_NETWORK = 102;

	/**
	 * Months relative to today, where 0 is the current month and -1 the previous one. It starts at
	 * 0, which matches the label that init writes.
	 */
	private int month;

	/**
	 * The handler is created while the activity is constructed, so handleMessage runs on that
	 * thread, where the views can be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_GET_ASK_LIST_SUCCESS:
				// Clearing first means a month with no records keeps nothing from the month shown
				// before.
				orderArrayList.clear();
				// The reply is cast to a list of ResposeRecord. A null or empty list leads to the
				// empty branch below.
				ArrayList<ResposeRecord> rbs = (ArrayList<ResposeRecord>) msg.obj;

				if (rbs != null && rbs.size() > 0) {
					for (int i = 0; i < rbs.size(); i++) {
						orderArrayList.add(rbs.get(i));
					}
				}
				if (orderArrayList.size() == 0) {
					// 订单为空提示
					relayout_no_data.setVisibility(View.VISIBLE);
					// Before the first non-empty reply there is no adapter yet. After that,
					// notifying the existing adapter removes the old rows, because it wraps the
					// list that was just cleared.
					if (orderObjectAdapter != null) {
						orderObjectAdapter.notifyDataSetChanged();
					}

				} else {
					relayout_no_data.setVisibility(View.GONE);

					// A new adapter and a new click listener are made on every non-empty reply,
					// and both read the same orderArrayList.
					orderObjectAdapter = new CommonObjectAdapter(orderArrayList);

					orderObjectAdapter.setCommonAdapterCallBack(new MyAdapter());

					mOrderList.setAdapter(orderObjectAdapter);

					mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The position indexes orderArrayList directly. This matches the rows
							// because the adapter wraps that same list.
							ResposeRecord sr = (ResposeRecord) orderArrayList.get(position);
							Intent intent = new Intent(ResponseRecordActivity.this, DataInfoActivity.class);
							intent.putExtra("defaultIndex", 0);
							intent.putExtra("uid", sr.uid);
							intent.putExtra("dowith_status", EnuoDoctor.DOWITH_TYPE_YES);
							intent.putExtra("username", sr.name);
							intent.putExtra("level", sr.level);
							intent.putExtra("content", sr.info);
							intent.putExtra("title", sr.title);
							intent.putExtra("hospitalname", sr.hospitalname);
							intent.putExtra("doctorType", String.valueOf(1));
							intent.putExtra("enuo_type", EnuoDoctor.ENUO_SERVICE_RECORD);
							intent.putExtra("times", sr.addtime);
							intent.putExtra("headImageInfo", sr.head);
							intent.putExtra("serFlag", true);
							// evaluate is false only when both info and level are empty. For
							// example, an empty info with a level set still gives true.
							if (TextUtils.isEmpty(sr.info) && TextUtils.isEmpty(sr.level)) {
								intent.putExtra("evaluate", false);
							} else {
								intent.putExtra("evaluate", true);
							}
							startActivity(intent);
						}
					});
				}
				break;

			case MSG_CHECK_NETWORK:
				// Every request error lands here, and it shows the data_parse_fail toast whatever
				// the error was.
				hideProgressDialog(false, false);
				UIHelper.showToast(ResponseRecordActivity.this, R.string.data_parse_fail,Gravity.CENTER);
				break;

			default:
				break;
			}
		};
	};
	private RelativeLayout relayout_no_data;// 订单为空
	private CommonObjectAdapter orderObjectAdapter;
	// 图片加载
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		setContentView(R.layout.activity_respose_record);
		init();
		// Offset 0 loads the current month, which matches the label set in init.
		requestResRec(0);
	}

	private void init() {
		mTopBar = (TopBar) findViewById(R.id.rr_doctor_topbar);
		mTopBar.setTopbarTitle("回答记录");
		mTopBar.setOnTopbarLeftButtonListener(this);
		mTopBar.setLeftButton(R.drawable.back_selector);

		mOrderList = (ListView) findViewById(R.id.rr_listview);

		relayout_no_data = (RelativeLayout) findViewById(R.id.rr_layout);

		left_right = (RelativeLayout) findViewById(R.id.left_right);
		findViewById(R.id.rr_left).setOnClickListener(this);
		findViewById(R.id.rr_right).setOnClickListener(this);
		
		timeTV = (TextView) findViewById(R.id.rr_center);
		timeTV.setText(new SimpleDateFormat("yyyy-MM").format(new Date()));
		left_right.setVisibility(View.VISIBLE);

	}

	/**
	 * The parameter hides the field of the same name. getMonthFirstDay turns the offset into the
	 * month's start in Unix seconds before it is sent.
	 */
	public void requestResRec(int month) {
		showProgressDialog(false);
		WebApi.getResponseRecord(ResponseRecordActivity.this, REQUEST_GET_ASK_LIST,
				LoginUtil.getLoginDoctorId(ResponseRecordActivity.this), getMonthFirstDay(month));
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		hideProgressDialog(true, false);
		// Only the list request is forwarded. Any other tag is dropped after the dialog is hidden.
		if (object.equals(REQUEST_GET_ASK_LIST)) {
			mHandler.obtainMessage(MSG_GET_ASK_LIST_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		hideProgressDialog(true, true);
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rr_left:
			// The label and the request are both computed from the new offset, so they always name
			// the same month.
			month -=1;
			timeTV.setText(getDate(month));
			requestResRec(month);
			break;
		case R.id.rr_right:
			month +=1;
			timeTV.setText(getDate(month));
			requestResRec(month);
			break;
		}
	}

	private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack {

		@Override
		public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
			ResposeRecord responderBeanAsk = (ResposeRecord) data.get(position);
			ViewHolder viewHolder;

			// Each row is inflated once and its views are cached in a ViewHolder tag. A recycled
			// row only gets new values.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_response_ask, null);
				viewHolder = new ViewHolder();
				viewHolder.headIV = (CircularImageView) convertView.findViewById(R.id.resk_head_image);
				viewHolder.nameTV = (TextView) convertView.findViewById(R.id.resk_name);
				viewHolder.contentTV = (TextView) convertView.findViewById(R.id.resk_content);
				viewHolder.timeTV =  (TextView) convertView.findViewById(R.id.resk_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// imageLoader is set up in onCreate before any adapter exists, so it is ready when
			// rows bind.
			imageLoader.displayImage(responderBeanAsk.head, viewHolder.headIV);
			viewHolder.nameTV.setText(responderBeanAsk.name);
			viewHolder.contentTV.setText(responderBeanAsk.messages);

			// For display, addtime is formatted by DateUtilBase.getStandardTime. The row click
			// passes the raw addtime as times instead.
			String time = DateUtilBase.getStandardTime(responderBeanAsk.addtime);
			
			viewHolder.timeTV.setText(time);

			return convertView;
		}

		class ViewHolder {
			CircularImageView headIV;// 头像
			TextView nameTV;// 姓名
			TextView contentTV;// 时间咨询提问内容
			TextView dateTV;
			TextView timeTV;
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/** 获取当月第一天（-- 当前时间再加或减月份）*/
	public long getMonthFirstDay(int month){  
		// The result is in seconds. For month = -1, Calendar moves back one month and clamps the
		// day if that month is shorter. The day is then set to 1 and the time to 00:00:00 local
		// time, and the milliseconds are divided by 1000.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1); 
		calendar.set(Calendar.HOUR_OF_DAY, 0); 
		calendar.set(Calendar.MINUTE, 0); 
		calendar.set(Calendar.SECOND, 0); 
		System.out.println(calendar.getTimeInMillis());
		return calendar.getTimeInMillis() / 1000;  
	}

		
	public  String getDate(int month) {
		// Uses the same month arithmetic as getMonthFirstDay but formats the result as yyyy-MM for
		// the label. For example, an offset of -12 gives the same month of the previous year.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1); 
		calendar.set(Calendar.HOUR_OF_DAY, 0); 
		calendar.set(Calendar.MINUTE, 0); 
		calendar.set(Calendar.SECOND, 0); 
		Date date = calendar.getTime();
		String time = new SimpleDateFormat("yyyy-MM").format(date);
		return time;
	}

	
}
