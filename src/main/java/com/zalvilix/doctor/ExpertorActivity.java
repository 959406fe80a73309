/*
 * Shows two paged lists of ExpertService items for the logged-in doctor, one loaded with type
 * argument 0 into mOrderList and one with type argument 1 into mAgreedList, both through
 * WebApi.getYujingList with this activity as the AsyncRequest callback. Each request carries a
 * string tag that comes back in RequestComplete or RequestError, where it is turned into an
 * mHandler message that updates the list, its adapter, the pull-to-refresh view and the page
 * counter. The field flag records which tab is on screen and mDowithType records which list pull
 * gestures and the detail screen refer to; tab clicks set both. The list adapters are built in
 * onCreate, and onResume loads data, only when the doctor's isServiceDoctorZhiBan equals
 * DOCTOR_ZHIBAN_ON.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Both PullToRefreshViews register this same object for header and footer refresh, so the
 * callbacks choose a list from mDowithType and ignore which view raised the gesture.
 */
public class ExpertorActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, View.OnClickListener, AsyncRequest,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Request tags are passed to WebApi and matched with equals in RequestComplete and
	 * RequestError; the two first-page tags make the handler replace a list, the two _MORE tags
	 * make results append to it.
	 */
	private final static String REQUEST_GET_YUJING_LIST = "REQUEST_GET_YUJING_LIST";
	private final static String REQUEST_GET_DISPOSED_LIST = "REQUEST_GET_DISPOSED_LIST";
	private static final String REQUEST_GET_YUJING_LIST_MORE= "request_get_yujing_list_more";
	private static final String REQUEST_GET_DISPOSED_LIST_MORE = "request_get_disposed_list_more";

	private TopBar topbar;
	private TextView mOutpatientServiceTV, mMyOutpatientServiceTV;
	private LinearLayout mOutpatientLayout;
	private PullToRefreshView mExpertDocPullToRefreshView;
	private PullToRefreshView mExpertAgreePullToRefreshView;
	
	private ListView  orderList,agreedList;
	private RelativeLayout relativeLayout,rll_no_data;
	private LinearLayout chooseLayout;
	private CommonObjectAdapter orderObjectAdapter;
	private CommonObjectAdapter agreedObjectAdapter;
	/**
	 * Each adapter is built around one of these exact list instances, so the code only clears and
	 * adds in place and then calls notifyDataSetChanged; assigning a new list here would
	 * disconnect it from its adapter.
	 */
	private ArrayList<Object> mOrderList = new ArrayList<Object>();
	private ArrayList<Object> mAgreedList = new ArrayList<Object>();
	/**
	 * Selects the list that pull gestures reload or extend and is sent to the detail screen as
	 * dowith_status; tab clicks switch it between DOWITH_TYPE_NO and DOWITH_TYPE_YES.
	 */
	private int mDowithType = EnuoDoctor.DOWITH_TYPE_NO;
	/**
	 * The pending list's page counter; mDisposedPage is the processed list's. Each is reset whenever
	 * its own list reloads page 1.
	 */
	private int mCurrentPage = 1;
	private int mDisposedPage = 1;
	/**
	 * 1 while the first tab is shown and 2 while the second is; a first-page result only makes its
	 * panel visible when its tab matches, and the pri_bg_t click reloads the list for this tab.
	 */
	private int flag = 1;
	/**
	 * Codes in the 100 range handle first-page results and errors; the 200 range handles results
	 * and errors of next-page requests.
	 */
	private static final int MSG_GET_ORDER_LIST_SUCCESS = 100;
	private static final int MSG_GET_ORDER_LIST_FAIL = 101;
	private static final int MSG_CHECK_NETWORK = 102;
	private static final int MSG_GET_AGREED_LIST_SUCCESS = 103;
	private static final int MSG_GET_AGREED_LIST_FAIL = 104;


	private static final int MSG_GET_ORDER_LIST_SUCCESS_MORE = 200;
	private static final int MSG_GET_ORDER_LIST_FAIL_MORE = 201;
	private static final int MSG_GET_AGREED_LIST_SUCCESS_MORE = 203;
	private static final int MSG_GET_AGREED_LIST_FAIL_MORE = 204;
	
	/**
	 * Caches one inflated row view per list position, hashMap for the first list and hashMap2 for
	 * the second; getItemView reuses the cached view for a position instead of convertView, so
	 * each bind must rewrite every field and visibility it depends on.
	 */
	private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
	private HashMap<Integer, View> hashMap2 = new HashMap<Integer, View>();
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case MSG_GET_ORDER_LIST_SUCCESS:
			{
				ArrayList<ExpertService> mainData = (ArrayList<ExpertService>) msg.obj;
	    		// A first-page result replaces the whole list. A null or empty result leaves it
	    		// empty, tells the adapter and ends the header refresh.
	    		mOrderList.clear();
	    		if(mainData != null && mainData.size() >0){
	    			for (int i = 0; i < mainData.size(); i++) {
	    				mOrderList.add(mainData.get(i));
					}
	    			orderObjectAdapter.notifyDataSetChanged();
	    			// The panel is only revealed when the first tab is current; if the second tab
	    			// is on screen the data loads into the list without changing what is visible.
	    			if(flag ==1) {
	    				mExpertDocPullToRefreshView.setVisibility(View.VISIBLE);
	    				orderList.setVisibility(View.VISIBLE);
	    				rll_no_data.setVisibility(View.GONE);
					}
	    			mExpertDocPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
	    		}else {
	    			orderObjectAdapter.notifyDataSetChanged();
	    			mExpertDocPullToRefreshView.onHeaderRefreshComplete();
				}
	    		// Reached after a replacement that left the list empty; the no-data view appears
	    		// only when the first tab is showing.
	    		if (flag == 1 && (mOrderList == null || mOrderList.size() == 0)) {
					rll_no_data.setVisibility(View.VISIBLE);
				}
	    		break;
			}
			case MSG_GET_ORDER_LIST_FAIL:
				mExpertDocPullToRefreshView.onHeaderRefreshComplete();
				break;
			// The message is posted by RequestError but has no handling here.
			case MSG_CHECK_NETWORK:
				break;
			case MSG_GET_AGREED_LIST_SUCCESS:
			{
				ArrayList<ExpertService> disData = (ArrayList<ExpertService>) msg.obj;
	    		mAgreedList.clear();
	    		// Same replacement as the first list, keyed to flag 2; this branch does not itself
	    		// show rll_no_data when the result is empty.
	    		if(disData != null && disData.size() >0){
	    			for (int i = 0; i < disData.size(); i++) {
	    				mAgreedList.add(disData.get(i));
					}
	    			agreedObjectAdapter.notifyDataSetChanged();
	    			if (flag == 2) {
	    				mExpertAgreePullToRefreshView.setVisibility(View.VISIBLE);
	    				agreedList.setVisibility(View.VISIBLE);
	    				rll_no_data.setVisibility(View.GONE);
	    			}
	    			mExpertAgreePullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
	    		}else {
	    			agreedObjectAdapter.notifyDataSetChanged();
	    			mExpertAgreePullToRefreshView.onHeaderRefreshComplete();
				}
	    		break;
			}
			case MSG_GET_AGREED_LIST_FAIL:
				mExpertAgreePullToRefreshView.onHeaderRefreshComplete();
				break;
			case MSG_GET_ORDER_LIST_SUCCESS_MORE:
			{
				ArrayList<ExpertService> moreData = (ArrayList<ExpertService>) msg.obj;
	    		// The new items were already appended in RequestComplete, so this branch only
	    		// refreshes the adapter and advances the counter; an empty page leaves the counter
	    		// where it was.
	    		if(moreData != null && moreData.size() >0){
	    			orderObjectAdapter.notifyDataSetChanged();
	    			// Example: after page 1 the counter is 1, the footer pull requests page 2, and
	    			// a non-empty page 2 sets it to 2; if page 2 came back empty it stays 1 and
	    			// the next pull asks for page 2 again.
	    			mCurrentPage++;
	    		}
	    		mExpertDocPullToRefreshView.onFooterRefreshComplete();
				break;
			}
			case MSG_GET_ORDER_LIST_FAIL_MORE:
				mExpertDocPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_GET_AGREED_LIST_SUCCESS_MORE:
			{
				ArrayList<ExpertService> moreData = (ArrayList<ExpertService>) msg.obj;
	    		if(moreData != null && moreData.size() >0){
	    			agreedObjectAdapter.notifyDataSetChanged();
	    			mDisposedPage++;
	    		}
	    		mExpertAgreePullToRefreshView.onFooterRefreshComplete();
				break;
			}
			case MSG_GET_AGREED_LIST_FAIL_MORE:
				mExpertAgreePullToRefreshView.onFooterRefreshComplete();
				break;
			}
		}
	};
	
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	/**
	 * The ImageLoader is initialised with a default configuration before any row can call
	 * displayImage. initView must run before the branch below because it assigns every view field
	 * the branch touches. In the ON case the top bar and relativeLayout are hidden, the tab bar is
	 * shown and both adapters are built; in the OFF case only the top bar and relativeLayout are
	 * shown and no adapter is created. Any other value of isServiceDoctorZhiBan leaves the
	 * layout's own visibility.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expertor);
		imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder().cacheInMemory().build();
		ImageLoaderConfiguration defaultConfiguration = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(defaultConfiguration);
		initView();
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(ExpertorActivity.this);
		if (enuoDoctor.isServiceDoctorZhiBan == EnuoDoctor.DOCTOR_ZHIBAN_ON) {
			relativeLayout.setVisibility(View.GONE);
			chooseLayout.setVisibility(View.VISIBLE);
			topbar.setVisibility(View.GONE);
			initOrderListView();
			initAgreedListView();
		} else if (enuoDoctor.isServiceDoctorZhiBan == EnuoDoctor.DOCTOR_ZHIBAN_OFF) {
			relativeLayout.setVisibility(View.VISIBLE);
			chooseLayout.setVisibility(View.GONE);
			topbar.setVisibility(View.VISIBLE);
			mExpertDocPullToRefreshView.setVisibility(View.GONE);
			orderList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    EnuoDoctor doctor = LoginUtil.getEnuoDoctor(ExpertorActivity.this);
		if (doctor.isServiceDoctorZhiBan == EnuoDoctor.DOCTOR_ZHIBAN_ON) {
			initOrderApi(true);
			initMyOrderApi(false);
		}
		
	}

	/**
	 * Looks up the views and wires listeners; it sets no list data, so the list views stay empty
	 * until initOrderListView and initAgreedListView attach adapters.
	 */
	private void initView() {
		topbar = (TopBar) this.findViewById(R.id.expert_topbar);
		topbar.setTopbarTitle("专家诊所");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.expert_re_layout);
		rll_no_data = (RelativeLayout) findViewById(R.id.expertor_re_layout_no_data);
		
		findViewById(R.id.outpatientTopbarLeftButton).setOnClickListener(this);
		orderList = (ListView) findViewById(R.id.expert_doctor_listview);
		agreedList = (ListView) findViewById(R.id.expert_agreed_list);
		mOutpatientServiceTV = (TextView) findViewById(R.id.textview_outpatient_service);
		mMyOutpatientServiceTV = (TextView) findViewById(R.id.textview_my_outpatient_service);
		mOutpatientServiceTV.setOnClickListener(this);
		mMyOutpatientServiceTV.setOnClickListener(this);
		
		mOutpatientServiceTV.setText("预警咨询");
		mMyOutpatientServiceTV.setText("已处理");
		findViewById(R.id.pri_bg_t).setOnClickListener(this);
		mOutpatientLayout = (LinearLayout) findViewById(R.id.outpatient_layout);
		chooseLayout = (LinearLayout) findViewById(R.id.expert_top_bar);
		
		mExpertDocPullToRefreshView = (PullToRefreshView)findViewById(R.id.expert_doctor_pull_refresh_view);
		mExpertAgreePullToRefreshView = (PullToRefreshView)findViewById(R.id.expert_agreed_pull_refresh_view);
		mExpertDocPullToRefreshView.setOnHeaderRefreshListener(this);
		mExpertDocPullToRefreshView.setOnFooterRefreshListener(this);
		mExpertAgreePullToRefreshView.setOnHeaderRefreshListener(this);
		mExpertAgreePullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * Resets the first list's counter and requests page 1 with type argument 0; bl true shows a
	 * progress dialog first, which RequestComplete or RequestError hides.
	 */
	private void initOrderApi(boolean bl) {
		if (bl) {
			showProgressDialog(false);
		}
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
		mCurrentPage = 1;
		WebApi.getYujingList(this, REQUEST_GET_YUJING_LIST, doctor.doctorId,
				doctor.hospitalid, 0, "0",1);
	}

	
	/**
	 * Same as initOrderApi for the second list, with type argument 1 and the disposed tag,
	 * resetting mDisposedPage instead.
	 */
	private void initMyOrderApi(boolean bl) {
		if (bl) {
			showProgressDialog(false);
		}
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
		mDisposedPage = 1;
		WebApi.getYujingList(this, REQUEST_GET_DISPOSED_LIST, doctor.doctorId,
				doctor.hospitalid, 1, "0",1);
	}

	
	@SuppressLint("NewApi")
	private void initOrderListView() {
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemDetail(((ExpertService)mOrderList.get(position)));
			}
		});
		orderObjectAdapter = new CommonObjectAdapter(mOrderList);
		orderObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
				// convertView is ignored; a row view is inflated once per position and then taken
				// from hashMap on later binds.
				ExpertService item = (ExpertService) data.get(position);
				View view1 = null;
				ViewHolder viewHolder = null;
				if (hashMap.get(position) == null) {
					view1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_yujing_zixun, null);
					viewHolder = new ViewHolder();
					viewHolder.headIV = (CircularImageView) view1.findViewById(R.id.pri_head_image);
					viewHolder.nameTV = (TextView) view1.findViewById(R.id.pri_name);
					viewHolder.statusTV = (ImageView) view1.findViewById(R.id.pri_zhaungtai);
					viewHolder.duanTV = (TextView) view1.findViewById(R.id.pri_canshi);
					viewHolder.dataTV = (TextView) view1.findViewById(R.id.pri_number);
					viewHolder.timeTV = (TextView) view1.findViewById(R.id.pri_time);
					viewHolder.unitTV = (TextView) view1.findViewById(R.id.pri_unit);
					hashMap.put(position, view1);
					view1.setTag(viewHolder);
				} else {
					view1 = hashMap.get(position);
					viewHolder = (ViewHolder) view1.getTag();
				}

				// A null or empty name shows the same placeholder text that itemDetail sends as
				// username.
				if (TextUtils.isEmpty((item.name))) {
					viewHolder.nameTV.setText("未知");
				} else {
					viewHolder.nameTV.setText(item.name);
				}
				imageLoader.displayImage(item.photo, viewHolder.headIV);
				{
					viewHolder.duanTV.setText(item.times);
					viewHolder.timeTV.setText(item.time);
					viewHolder.dataTV.setText(item.value);
					// Both views are made visible again before the type check because the cached
					// view for this position may have hidden them for an earlier "问" item; a
					// frontType other than the three literals keeps whatever status background the
					// view last had.
					viewHolder.dataTV.setVisibility(View.VISIBLE);
					viewHolder.unitTV.setVisibility(View.VISIBLE);
					
					if ("高".equals(item.frontType)) {
						viewHolder.statusTV.setBackground(getResources().getDrawable(R.drawable.high));
						viewHolder.duanTV.setText(item.times);
					} else if ("低".equals(item.frontType)) {
						viewHolder.statusTV.setBackground(getResources().getDrawable(R.drawable.low));
						viewHolder.duanTV.setText(item.times);
					} else if ("问".equals(item.frontType)) {
						viewHolder.statusTV.setBackground(getResources().getDrawable(R.drawable.ask));
						viewHolder.dataTV.setVisibility(View.GONE);
						viewHolder.unitTV.setVisibility(View.GONE);

						viewHolder.duanTV.setText(item.times);
					}
				}
				return view1;
			}

			class ViewHolder {
				public CircularImageView headIV;
				public TextView nameTV;
				public ImageView statusTV;
				public TextView duanTV;
				public TextView dataTV;
				public TextView timeTV;
				public TextView unitTV;
			}
		});
		orderList.setAdapter(orderObjectAdapter);
	}
	
	/**
	 * Opens DataInfoActivity with the item's fields as extras. defaultIndex is 0 only when
	 * frontType equals "问" and 1 when it is empty or anything else; contenttype follows the same
	 * test with "1" and "0". Example: frontType "高" gives defaultIndex 1 and contenttype "0".
	 * dowith_status carries mDowithType at click time, so it reflects the tab selected then.
	 */
	private void itemDetail(ExpertService mItem) {
		Intent intent = new Intent(ExpertorActivity.this, DataInfoActivity.class);
		String frontType=mItem.frontType;
		int defaultIndex = StringUtilBase.stringIsEmpty(frontType) ? 1 : (frontType.equals("问") ? 0 : 1);
		String nameString = mItem.name;
		if (StringUtilBase.stringIsEmpty(nameString)) {
			nameString = "未知";
		}
		intent.putExtra("defaultIndex", defaultIndex);
		intent.putExtra("uid", mItem.uid);
		Log.i("YujingListAdapter", mItem.uid+"");
		intent.putExtra("username", nameString);
		intent.putExtra("doctorType", String.valueOf(mItem.doctortype));
		intent.putExtra("enuo_type", EnuoDoctor.ENUO_YUJING);
		intent.putExtra("front_type", frontType);
		intent.putExtra("times", mItem.times);
		intent.putExtra("blood_value", mItem.value);
		intent.putExtra("yjtime", mItem.time);
		intent.putExtra("dowith_status", mDowithType);
		intent.putExtra("headImageInfo", mItem.photo);
		intent.putExtra("contenttype", "问".equals(frontType) ? "1" : "0");
		intent.putExtra("is_from", 1);
		intent.putExtra("isExpert", true);
		startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@SuppressLint("NewApi")
	private void initAgreedListView() {
		agreedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemDetail(((ExpertService)mAgreedList.get(position)));
			}
		});
		agreedObjectAdapter = new CommonObjectAdapter(mAgreedList);
		agreedObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
				ExpertService itemDis = (ExpertService) data.get(position);
				View view2 = null;
				ViewHolder viewHolder2 = null;
				if (hashMap2.get(position) == null) {
					view2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_disposed, null);
					viewHolder2 = new ViewHolder();
					viewHolder2.headIV = (CircularImageView) view2.findViewById(R.id.dis_head_image);
					viewHolder2.nameTV = (TextView) view2.findViewById(R.id.dis_name);
					viewHolder2.statusTV = (ImageView) view2.findViewById(R.id.dis_zhaungtai);
					viewHolder2.duanTV = (TextView) view2.findViewById(R.id.dis_canshi);
					viewHolder2.dataTV = (TextView) view2.findViewById(R.id.dis_number);
					viewHolder2.timeTV = (TextView) view2.findViewById(R.id.dis_time);
					viewHolder2.unitTV = (TextView) view2.findViewById(R.id.dis_unit);
					hashMap2.put(position, view2);
					view2.setTag(viewHolder2);
				} else {
					view2 = hashMap2.get(position);
					viewHolder2 = (ViewHolder) view2.getTag();
				}

				if (TextUtils.isEmpty((itemDis.name))) {
					viewHolder2.nameTV.setText("未知");
				} else {
					viewHolder2.nameTV.setText(itemDis.name);
				}
				// As in the first list, visibility is reset before the type check because hashMap2
				// returns the same view for a position across reloads.
				imageLoader.displayImage(itemDis.photo, viewHolder2.headIV);
				{
					viewHolder2.duanTV.setText(itemDis.times);
					viewHolder2.timeTV.setText(itemDis.time);
					viewHolder2.dataTV.setText(itemDis.value);
					viewHolder2.dataTV.setVisibility(View.VISIBLE);
					viewHolder2.unitTV.setVisibility(View.VISIBLE);
					if ("高".equals(itemDis.frontType)) {
						viewHolder2.statusTV.setBackground(getResources().getDrawable(R.drawable.ser_high));
						viewHolder2.duanTV.setText(itemDis.times);
					} else if ("低".equals(itemDis.frontType)) {
						viewHolder2.statusTV.setBackground(getResources().getDrawable(R.drawable.ser_low));
						viewHolder2.duanTV.setText(itemDis.times);
					} else if ("问".equals(itemDis.frontType)) {
						viewHolder2.statusTV.setBackground(getResources().getDrawable(R.drawable.ser_ask));
						viewHolder2.dataTV.setVisibility(View.GONE);
						viewHolder2.unitTV.setVisibility(View.GONE);

						viewHolder2.duanTV.setText(itemDis.times);
					}
				}
				return view2;
			}

			class ViewHolder {
				public CircularImageView headIV;
				public TextView nameTV;
				public ImageView statusTV;
				public TextView duanTV;
				public TextView dataTV;
				public TextView timeTV;
				public TextView unitTV;
			}
		});
		agreedList.setAdapter(agreedObjectAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pri_bg_t: {
			if (flag == 1) {
				initOrderApi(true);
			} else if (flag == 2) {
				initMyOrderApi(true);
			}
			break;
		}
		case R.id.outpatientTopbarLeftButton:
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		case R.id.textview_outpatient_service:
			flag = 1;
			mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
			mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
			mOutpatientLayout.setBackgroundResource(R.drawable.yujing_selected);
			mExpertAgreePullToRefreshView.setVisibility(View.GONE);
			agreedList.setVisibility(View.GONE);
			mDowithType = EnuoDoctor.DOWITH_TYPE_NO;
			// The test depends only on the in-memory list, so a tab whose list has not loaded yet
			// shows the no-data view until its first-page result arrives.
			if (mOrderList == null || mOrderList.size() == 0) {
				rll_no_data.setVisibility(View.VISIBLE);
			} else if (mOrderList != null && mOrderList.size() != 0){
				mExpertDocPullToRefreshView.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.VISIBLE);
				rll_no_data.setVisibility(View.GONE);
			}
			break;
		case R.id.textview_my_outpatient_service:
			flag = 2;
			mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
			mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
			mOutpatientLayout.setBackgroundResource(R.drawable.dispose_selected);
			mExpertDocPullToRefreshView.setVisibility(View.GONE);
			orderList.setVisibility(View.GONE);
			mDowithType = EnuoDoctor.DOWITH_TYPE_YES;
			if (mAgreedList == null || mAgreedList.size() == 0) {
				rll_no_data.setVisibility(View.VISIBLE);
			} else if (mAgreedList != null && mAgreedList.size() != 0) {
				mExpertAgreePullToRefreshView.setVisibility(View.VISIBLE);
				agreedList.setVisibility(View.VISIBLE);
				rll_no_data.setVisibility(View.GONE);
			}
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void RequestComplete(Object request, Object result) {
		hideProgressDialog(true, false);
		if (request.equals(REQUEST_GET_YUJING_LIST)) {
			mHandler.obtainMessage(MSG_GET_ORDER_LIST_SUCCESS, result).sendToTarget();
		} else if (request.equals(REQUEST_GET_DISPOSED_LIST)) {
			mHandler.obtainMessage(MSG_GET_AGREED_LIST_SUCCESS, result).sendToTarget();
		} else if (request.equals(REQUEST_GET_YUJING_LIST_MORE)) {
			ArrayList<ExpertService> dataList_1 = (ArrayList<ExpertService>) result;
			if(dataList_1 != null && dataList_1.size() > 0){
				for (int i = 0; i < dataList_1.size(); i++) {
					ExpertService item=dataList_1.get(i);
					mOrderList.add(item);
				}
			}
			Message msg1 = mHandler.obtainMessage();
			msg1.what = MSG_GET_ORDER_LIST_SUCCESS_MORE;
			msg1.obj = dataList_1;
			mHandler.sendMessage(msg1);
		} else if (request.equals(REQUEST_GET_DISPOSED_LIST_MORE)) {
			ArrayList<ExpertService> dataList_2 = (ArrayList<ExpertService>) result;
			if(dataList_2 != null && dataList_2.size() > 0){
				for (int i = 0; i < dataList_2.size(); i++) {
					ExpertService item = dataList_2.get(i);
					mAgreedList.add(item);
				}
			}
			Message msg2 = mHandler.obtainMessage();
			msg2.what = MSG_GET_AGREED_LIST_SUCCESS_MORE;
			msg2.obj = dataList_2;
			mHandler.sendMessage(msg2);
		}
	}

	@Override
	public void RequestError(Object request, int status, String error) {
		hideProgressDialog(true, true);
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		if (request.equals(REQUEST_GET_YUJING_LIST)) {
			mHandler.obtainMessage(MSG_GET_ORDER_LIST_FAIL).sendToTarget();
		} else if (request.equals(REQUEST_GET_DISPOSED_LIST)) {
			mHandler.obtainMessage(MSG_GET_AGREED_LIST_FAIL).sendToTarget();
		} else if (request.equals(REQUEST_GET_YUJING_LIST_MORE)) {
			mHandler.obtainMessage(MSG_GET_ORDER_LIST_FAIL_MORE).sendToTarget();
		} else if (request.equals(REQUEST_GET_DISPOSED_LIST_MORE)) {
			mHandler.obtainMessage(MSG_GET_AGREED_LIST_FAIL_MORE).sendToTarget();
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (mDowithType == EnuoDoctor.DOWITH_TYPE_YES) {
			requestExpertAgree(true);
		} else if (mDowithType == EnuoDoctor.DOWITH_TYPE_NO) {
			requestExpertDoc(true);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads page 1 of the list chosen by mDowithType, without a progress
		// dialog.
		if (mDowithType == EnuoDoctor.DOWITH_TYPE_YES) {
			requestExpertAgree(false);
		} else if (mDowithType == EnuoDoctor.DOWITH_TYPE_NO) {
			requestExpertDoc(false);
		}
	}
	/**
	 * For more, the request asks for mCurrentPage plus one and the counter is not changed until a
	 * non-empty result arrives in the handler; otherwise the counter is reset to 1 before page 1
	 * is requested. Example: with mCurrentPage 3 a footer pull requests page 4 with the _MORE tag.
	 */
	public void requestExpertDoc(boolean more) {

		int page = 1;
		String tag = REQUEST_GET_YUJING_LIST;
		if (more) {
			tag = REQUEST_GET_YUJING_LIST_MORE;
			page = mCurrentPage + 1;
		}else{
			mCurrentPage = page;
		}
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(this);
		WebApi.getYujingList(this, tag, enuoDoctor.doctorId,enuoDoctor.hospitalid, 0, "0", page);
	}
	
	/**
	 * Same paging as requestExpertDoc for the second list, with type argument 1 and mDisposedPage
	 * as the counter.
	 */
	public void requestExpertAgree(boolean more) {

		int page = 1;
		String tag = REQUEST_GET_DISPOSED_LIST;
		if (more) {
			tag = REQUEST_GET_DISPOSED_LIST_MORE;
			page = mDisposedPage + 1;
		}else{
			mDisposedPage = page;
		}
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(this);
		WebApi.getYujingList(this, tag, enuoDoctor.doctorId,enuoDoctor.hospitalid, 1, "0", page);
	}
}
