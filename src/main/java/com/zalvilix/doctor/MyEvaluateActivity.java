/*
 * Shows the logged-in doctor's received evaluations in a paged pull-to-refresh list, filtered by
 * one of three tabs. A tab tap or a header pull reloads page 1 for the current mLeval, and a
 * footer pull asks for page mPageIndex + 1. WebApi answers through RequestComplete or
 * RequestError, which pass results to mHandler so the list and views are changed on the thread
 * that created the activity. Tab counts come from the returned DoctorEvaluate instance, while the
 * rows are read from the static DoctorEvaluate.evaluateList. The adapter wraps mList itself, so
 * list changes appear only after notifyDataSetChanged.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.DoctorEvaluate;
import com.zalvilix.doctor.data.net.DoctorEvaluateItem;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 展示我的评价类
 */
public class MyEvaluateActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, View.OnClickListener,
		AsyncRequest,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Request tags handed to WebApi and given back as the first argument of RequestComplete and
	 * RequestError, so a page-1 load can be told apart from a next-page load.
	 */
	private static final String REQUEST_DOCTOR_LIST = "request_doctor_list";
	private static final String REQUEST_DOCTOR_LIST_MORE = "request_doctor_list_more";
	
	/**
	 * Handler codes: 100 replaces the list with page 1, 200 shows an appended page, and 102 only
	 * stops the pull spinners.
	 */
	private static final int MSG_GET_DOCTOR_LIST_SUCCESS = 100;
	private static final int MSG_GET_DOCTOR_LIST_SUCCESS_MORE = 200;
	private static final int MSG_CHECK_NETWORK = 102;
	
	/**
	 * Tab labels; when a page-1 result arrives their text is rewritten with the count for each
	 * kind of evaluation.
	 */
	private TextView mGreatTV;
	private TextView mGoodTV;
	private TextView mLowTV;
	
	/**
	 * Underlines under the tabs; initView and every onClick branch leave exactly one of the three
	 * VISIBLE.
	 */
	private View mGreatLineView;
	private View mGoodLineView;
	private View	mLowLineView;
	
	/**
	 * Backing list of DoctorEvaluateItem rows shared with mAdapter; cleared and refilled on page-1
	 * results and appended to on next-page results.
	 */
	private List<Object> mList;
	
	private CommonObjectAdapter mAdapter;
	private ListView mListView;
	
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Last page shown; a footer pull asks for mPageIndex + 1, so with pages 1 and 2 loaded it is 2
	 * and the next request is for page 3.
	 */
	private int mPageIndex = 1;
	/**
	 * Filter sent with every refershOrMore request: 1, 2 or 3 for the great, good and low tabs; it
	 * starts at 1 to match the underline initView shows first.
	 */
	private int mLeval = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_evaluate);
		initView();
	}

	/**
	 * mList is created before initEvaluateListView because the adapter wraps that same instance,
	 * and the first request is sent only after the adapter is attached so the result has somewhere
	 * to show.
	 */
	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.evaluate_index_fragment_topbar);
		topbar.setTopbarTitle("评价我的");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		mGreatTV = (TextView) findViewById(R.id.my_evaluate_great_textview);
		mGoodTV = (TextView) findViewById(R.id.my_evaluate_good_textview);
		mLowTV = (TextView) findViewById(R.id.my_evaluate_low_textview);
		
		mGreatLineView = findViewById(R.id.my_evaluate_great_view);
		mGoodLineView = findViewById(R.id.my_evaluate_good_view);
		mLowLineView = findViewById(R.id.my_evaluate_low_view);
		
		mGreatLineView.setVisibility(View.VISIBLE);
		mGoodLineView.setVisibility(View.GONE);
		mLowLineView.setVisibility(View.GONE);
		
		mGreatTV.setOnClickListener(this);
		mGoodTV.setOnClickListener(this);
		mLowTV.setOnClickListener(this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.my_evaluate_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.my_evaluate_listview);
		mList = new ArrayList<Object>();
		initEvaluateListView();
		request();
	}
	
	/**
	 * Only runs when LoginUtil reports a login, otherwise nothing is requested and the list stays
	 * empty. It asks for level 1, page 1, which agrees with the starting values of mLeval and
	 * mPageIndex.
	 */
	private void request(){
		if(LoginUtil.checkIsLogin(MyEvaluateActivity.this)){
			showProgressDialog(false);
			WebApi.getDoctorEvaluateList(this, REQUEST_DOCTOR_LIST, LoginUtil.getLoginDoctorId(this), 1, 1);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * CommonObjectAdapter is given mList rather than a copy of it, so the handler only has to call
	 * notifyDataSetChanged after changing mList.
	 */
	private void initEvaluateListView() {
		mAdapter = new CommonObjectAdapter(mList);
		mAdapter.setCommonAdapterCallBack(new MyAdapter());
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Builds one row per DoctorEvaluateItem; a recycled convertView brings its ViewHolder in the
	 * tag, so the findViewById lookups run once per inflated row.
	 */
	private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack{
		@Override
		public View getItemView(final List<Object> data,final int position, View convertView,ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				convertView = LayoutInflater.from(MyEvaluateActivity.this).inflate(R.layout.item_doctor_evaluate, null);
				vh = new ViewHolder();
				vh.mobileTV = (TextView) convertView.findViewById(R.id.item_doc_evaluate_mobile_tv);
				vh.infoTV = (TextView) convertView.findViewById(R.id.item_doc_evaluate_info_tv);
				vh.timeTV = (TextView) convertView.findViewById(R.id.item_doc_evaluate_time_tv);
				vh.starImg1 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img1);
				vh.starImg2 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img2);
				vh.starImg3 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img3);
				vh.starImg4 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img4);
				vh.starImg5 = (ImageView) convertView.findViewById(R.id.item_doc_evaluate_star_img5);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			DoctorEvaluateItem item = (DoctorEvaluateItem) data.get(position);
			// Shows the mobile string from index 7 onward; for an 11-character value that is its
			// last 4 characters. An empty value leaves the text view unchanged.
			if(!StringUtilBase.stringIsEmpty(item.mobile)){
				vh.mobileTV.setText(item.mobile.substring(7));
			}
			vh.infoTV.setText(item.info);
			vh.timeTV.setText(item.addTime);
			// Leval "N" from "1" to "5" marks the first N stars selected and the rest default; for
			// example "3" gives three selected and two default stars. Any other value sets no star
			// backgrounds.
			if(item.leval.equals("1")){
				vh.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg2.setBackgroundResource(R.drawable.small_star_default);
				vh.starImg3.setBackgroundResource(R.drawable.small_star_default);
				vh.starImg4.setBackgroundResource(R.drawable.small_star_default);
				vh.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}else if(item.leval.equals("2")){
				vh.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg3.setBackgroundResource(R.drawable.small_star_default);
				vh.starImg4.setBackgroundResource(R.drawable.small_star_default);
				vh.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}else if(item.leval.equals("3")){
				vh.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg4.setBackgroundResource(R.drawable.small_star_default);
				vh.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}else if(item.leval.equals("4")){
				vh.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg4.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg5.setBackgroundResource(R.drawable.small_star_default);
			}else if(item.leval.equals("5")){
				vh.starImg1.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg2.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg3.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg4.setBackgroundResource(R.drawable.small_star_selected);
				vh.starImg5.setBackgroundResource(R.drawable.small_star_selected);
			}
			return convertView;
		}
		
		/**
		 * Holds the row's child views, looked up once when the row is inflated and reused through
		 * the view tag.
		 */
		class ViewHolder{
			TextView mobileTV;
			TextView infoTV;
			TextView timeTV;
			
			ImageView starImg1;
			ImageView starImg2;
			ImageView starImg3;
			ImageView starImg4;
			ImageView starImg5;
		}
	}
	
	/**
	 * Each tab moves the underline to itself, resets mPageIndex to 1, stores its level in mLeval
	 * and reloads page 1 with that level.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_evaluate_great_textview:
			mGreatLineView.setVisibility(View.VISIBLE);
			mGoodLineView.setVisibility(View.GONE);
			mLowLineView.setVisibility(View.GONE);
			mPageIndex = 1;
			mLeval = 1;
			refershOrMore(true);
			break;
		case R.id.my_evaluate_good_textview:
			mGoodLineView.setVisibility(View.VISIBLE);
			mGreatLineView.setVisibility(View.GONE);
			mLowLineView.setVisibility(View.GONE);
			mPageIndex = 1;
			mLeval = 2;
			refershOrMore(true);
			break;
		case R.id.my_evaluate_low_textview:
			mLowLineView.setVisibility(View.VISIBLE);
			mGoodLineView.setVisibility(View.GONE);
			mGreatLineView.setVisibility(View.GONE);
			mPageIndex = 1;
			mLeval = 3;
			refershOrMore(true);
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Page-1 result: mList is cleared and mPageIndex reset to 1 before refilling. A
			// non-empty list shows evaluate_data_ll, an empty list shows evaluate_no_data, and a
			// null result also shows evaluate_no_data plus a failure toast without touching the
			// tab counts.
			case MSG_GET_DOCTOR_LIST_SUCCESS:
				DoctorEvaluate evaluate = (DoctorEvaluate) msg.obj;
				mList.clear();
				mPageIndex = 1;
				if(evaluate != null){
					mGreatTV.setText("好评"+evaluate.good);
					mGoodTV.setText("中评"+evaluate.mid);
					mLowTV.setText("差评"+evaluate.bad);
					// Rows are read from the static DoctorEvaluate.evaluateList, not from the
					// evaluate instance held in msg.obj.
					if(DoctorEvaluate.evaluateList != null && DoctorEvaluate.evaluateList.size() > 0){
						findViewById(R.id.evaluate_no_data).setVisibility(View.GONE);
						findViewById(R.id.evaluate_data_ll).setVisibility(View.VISIBLE);
						for (int i = 0; i < DoctorEvaluate.evaluateList.size(); i++) {
							mList.add(DoctorEvaluate.evaluateList.get(i));
						}
						mAdapter.notifyDataSetChanged();
						// Stops the header spinner with an update-time label built from the
						// current date.
						mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
					}else{
						mPullToRefreshView.onHeaderRefreshComplete();
						findViewById(R.id.evaluate_no_data).setVisibility(View.VISIBLE);
						findViewById(R.id.evaluate_data_ll).setVisibility(View.GONE);
					}
				}else{
					mPullToRefreshView.onHeaderRefreshComplete();
					findViewById(R.id.evaluate_no_data).setVisibility(View.VISIBLE);
					findViewById(R.id.evaluate_data_ll).setVisibility(View.GONE);
					UIHelper.showToast(MyEvaluateActivity.this, R.string.get_data_fail, Gravity.CENTER);
				}
				break;
			// Every request error ends both the header and the footer spinner.
			case MSG_CHECK_NETWORK:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			// The new rows were already appended to mList in RequestComplete, so this only
			// refreshes the adapter and moves mPageIndex to the page just loaded; an empty page
			// shows the no-more-data toast and leaves the index alone. The footer spinner stops in
			// both cases.
			case MSG_GET_DOCTOR_LIST_SUCCESS_MORE:
				DoctorEvaluate eval = (DoctorEvaluate) msg.obj;
				if(eval != null && DoctorEvaluate.evaluateList.size() > 0){
					mAdapter.notifyDataSetChanged();
					mPageIndex++;
				}else{
					UIHelper.showToast(MyEvaluateActivity.this, R.string.no_more_data, Gravity.CENTER);
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		hideProgressDialog(true, false);
		if(object.equals(REQUEST_DOCTOR_LIST)){
			mHandler.obtainMessage(MSG_GET_DOCTOR_LIST_SUCCESS, data).sendToTarget();
		}else if(object.equals(REQUEST_DOCTOR_LIST_MORE)){
			DoctorEvaluate evaluate = (DoctorEvaluate) data;
			if(evaluate != null && DoctorEvaluate.evaluateList.size() > 0){
				for (int i = 0; i < DoctorEvaluate.evaluateList.size(); i++) {
					mList.add(DoctorEvaluate.evaluateList.get(i));
				}
			}
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_GET_DOCTOR_LIST_SUCCESS_MORE;
			msg.obj = evaluate;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		hideProgressDialog(true, true);
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
	}
	
	
	/**
	 * isRefresh true asks for page 1 and false for mPageIndex + 1, both with the current mLeval.
	 * An empty doctor id calls RequestError directly, so the pull gesture still ends its spinner.
	 */
	private void refershOrMore(boolean isRefresh){
		String uid = LoginUtil.getLoginDoctorId(this);
		if(!isRefresh){
			// the page index only advances once the next page has arrived
			int page = mPageIndex + 1;
			if(!StringUtilBase.stringIsEmpty(uid)){
				WebApi.getDoctorEvaluateList(this, REQUEST_DOCTOR_LIST_MORE, LoginUtil.getLoginDoctorId(this), mLeval, page);
			}else{
				RequestError(REQUEST_DOCTOR_LIST_MORE, 0, "");
			}
		}else{
			int page = 1;
			if(!StringUtilBase.stringIsEmpty(uid)){
				WebApi.getDoctorEvaluateList(this, REQUEST_DOCTOR_LIST, LoginUtil.getLoginDoctorId(this), mLeval, page);
			}else{
				RequestError(REQUEST_DOCTOR_LIST, 0, "");
			}
		}
	}

	/**
	 * Pulling up at the list end loads the next page.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refershOrMore(false);
	}

	/**
	 * Pulling down at the top reloads page 1 of the current tab.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refershOrMore(true);
	}
}
