/*
 * Shows the logged-in doctor's service records in a list and opens a detail screen for a tapped
 * record. onCreate sets up the image loader and views, then requestServRec shows a progress dialog
 * and asks WebApi for the records under the REQUEST_GET_ASK_LIST tag. The AsyncRequest callbacks
 * RequestComplete and RequestError only post messages to mHandler, which makes every view change:
 * it fills mOrderList, switches between the list and the no-data layout, or shows a failure toast.
 * MyAdapter draws each record row, using the shared imageLoader for the head image.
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
import com.zalvilix.doctor.data.net.ServiceRecord;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 服务记录
 */
public class ServiceRecordActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, AsyncRequest {

	private TopBar topbar;
	private ListView orderList;
	/**
	 * Backing list shared by the adapter and the item click listener; it is cleared and refilled
	 * on each successful response, so a row position indexes straight into it.
	 */
	private ArrayList<Object> mOrderList = new ArrayList<Object>();
	private CommonObjectAdapter orderObjectAdapter;
	private RelativeLayout relayout_no_data;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	/**
	 * Tag passed to WebApi and compared in RequestComplete to route the response; responses
	 * carrying any other tag are ignored.
	 */
	private static final String REQUEST_GET_ASK_LIST = "REQUEST_GET_ASK_LIST";
	private static final int MSG_GET_ASK_LIST_SUCCESS = 100;
	private static final int MSG_CHECK_NETWORK = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loader is initialised before any row can be drawn, because getItemView calls
		// displayImage on it.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		setContentView(R.layout.activity_service_record);
		init();
		// The request is sent only after init, since the response handling writes to orderList and
		// relayout_no_data.
		requestServRec();
	}

	private void init() {
		topbar = (TopBar) findViewById(R.id.sr_doctor_topbar);
		topbar.setTopbarTitle("服务记录");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		orderList = (ListView) findViewById(R.id.sr_listview);
		relayout_no_data = (RelativeLayout) findViewById(R.id.sr_layout);
	}

	/** 获取服务记录 */
	private void requestServRec() {
		// The dialog shown here is hidden by mHandler on both the success and the error path.
		showProgressDialog(false);
		WebApi.getServiceRecord(this, REQUEST_GET_ASK_LIST,
				LoginUtil.getLoginDoctorId(this));
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void RequestComplete(Object object, Object data) {
		// The result is not touched here; it is posted to mHandler so list and view updates run on
		// the handler's thread.
		if (object.equals(REQUEST_GET_ASK_LIST)) {
			mHandler.obtainMessage(MSG_GET_ASK_LIST_SUCCESS, data)
					.sendToTarget();
		}
	}

	/**
	 * Created during field initialisation of the activity, so it is bound to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_ASK_LIST_SUCCESS:
				hideProgressDialog(false, false);
				mOrderList.clear();
				// The payload is cast to a list of ServiceRecord; a null or empty payload leaves
				// mOrderList empty, which selects the no-data layout below.
				ArrayList<ServiceRecord> rbs = (ArrayList<ServiceRecord>) msg.obj;
				if (rbs != null && rbs.size() > 0) {
					for (int i = 0; i < rbs.size(); i++) {
						mOrderList.add(rbs.get(i));
					}
				}
				if (mOrderList == null || mOrderList.size() == 0) {
					relayout_no_data.setVisibility(View.VISIBLE);
					orderList.setVisibility(View.GONE);
				} else {
					relayout_no_data.setVisibility(View.GONE);
					orderList.setVisibility(View.VISIBLE);
					// A new adapter and a new click listener are attached on every successful
					// response, replacing any earlier ones.
					orderObjectAdapter = new CommonObjectAdapter(mOrderList);
					orderObjectAdapter.setCommonAdapterCallBack(new MyAdapter());
					orderList.setAdapter(orderObjectAdapter);
					// 每个item的点击事件
					orderList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// position indexes mOrderList directly, which holds because
									// the adapter was built over this same list.
									ServiceRecord sr = (ServiceRecord) mOrderList
											.get(position);
									Intent intent = new Intent(
											ServiceRecordActivity.this,
											DataInfoActivity.class);
									intent.putExtra(
											"defaultIndex", 0);
									intent.putExtra("dowith_status", 1);
									intent.putExtra("uid", sr.uid);
									intent.putExtra("yjtime", sr.time);
									intent.putExtra("username", sr.name);
									intent.putExtra("level", sr.level);
									intent.putExtra("content", sr.info);
									intent.putExtra("headImageInfo", sr.head);
									intent.putExtra("title", sr.title);
									intent.putExtra("hospitalname", sr.hospitalname);
									intent.putExtra("doctorType", String.valueOf(1));
									intent.putExtra("enuo_type",
											EnuoDoctor.ENUO_SERVICE_RECORD);

									intent.putExtra(
											"times",
											sr.time);
									intent.putExtra(
											"serFlag",
											true);
									// evaluate is false only when both info and level are empty; a
									// record with level "5" and no info still sends true.
									if (TextUtils.isEmpty(sr.info)
											&& TextUtils.isEmpty(sr.level)) {
										intent.putExtra(
												"evaluate",
												false);
									} else {
										intent.putExtra(
												"evaluate",
												true);
									}
									intent.putExtra(
											"contenttype", "0");
									intent.putExtra(
											"is_from", 0);
									startActivity(intent);
								}
							});
				}
				break;
			case MSG_CHECK_NETWORK:
				// Reached from RequestError for any request failure; the dialog is hidden again
				// before the data_parse_fail toast.
				hideProgressDialog(false, false);
				// 关闭网络请求的圈圈
				UIHelper.showToast(ServiceRecordActivity.this, R.string.data_parse_fail, Gravity.CENTER);
				break;
			default:
				break;
			}
		};
	};

	private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack {

		@Override
		public View getItemView(List<Object> data, int position,
				View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag, so each text and image is set on every
			// call to avoid showing an earlier record's values.
			ServiceRecord sr = (ServiceRecord) data.get(position);
			ViewHolder holder;
			String time;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_response_ask, null);
				holder = new ViewHolder();
				holder.headIV = (CircularImageView) convertView
						.findViewById(R.id.resk_head_image);
				holder.nameTV = (TextView) convertView
						.findViewById(R.id.resk_name);
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.resk_content);
				holder.timeTV = (TextView) convertView
						.findViewById(R.id.resk_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(sr.head, holder.headIV);
			holder.nameTV.setText(sr.name);
			holder.contentTV.setText(sr.message);
			// sr.time is formatted by DateUtilBase for display, while the click listener passes
			// the raw value on.
			time = DateUtilBase.getStandardTime(sr.time);
			holder.timeTV.setText(time);
			return convertView;
		}

		class ViewHolder {
			CircularImageView headIV;
			TextView nameTV;
			TextView contentTV;
			TextView timeTV;
			TextView dateTV;
		}
		
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Hides the dialog directly with both flags true, then posts MSG_CHECK_NETWORK so the
		// toast is shown from the UI thread.
		hideProgressDialog(true, true);
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// The back button closes the screen with the library's push-left-right animations.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

}
