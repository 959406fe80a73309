/*
 * Shows the logged-in doctor's fans in a paged pull-to-refresh list with an avatar per row.
 * onCreate initialises the shared ImageLoader before initView, so rows can load avatars, and then
 * page 1 is requested. A header pull reloads page 1 and a footer pull asks for mCurrentPage + 1.
 * WebApi answers through RequestComplete or RequestError, which post codes to mHandler; the
 * handler updates mMyfansList, the list the adapter wraps, and stops the matching spinner.
 * mCurrentPage grows only when a non-empty next page arrives.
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
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.DoctorFans;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener,PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener,AsyncRequest{
	/**
	 * Wraps mMyfansList itself, so changes to that list show after notifyDataSetChanged.
	 */
	private CommonObjectAdapter mCommonObjectAdapter;

	private ListView mMyFansListView;
	private PullToRefreshView mMyFansPullToRefreshView;
	/**
	 * Rows shown in the list; cleared and refilled on page-1 results and appended to on next-page
	 * results.
	 */
	private ArrayList<Object> mMyfansList = new ArrayList<Object>();
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * Last page shown; starts at 1, is reset to 1 by a header pull and is raised by one for each
	 * non-empty next page.
	 */
	private int mCurrentPage = 1;
	
	/**
	 * Tags given to WebApi and returned to the callbacks to tell a page-1 load from a next-page
	 * load.
	 */
	private static final String REQUEST_MY_FANS_LIST = "request_my_fans_list";
	private static final String REQUEST_MY_FANS_LIST_MORE = "request_my_fans_list_more";
	
	/**
	 * Handler codes: 100 and 101 are page-1 success and failure, 200 and 201 the same for a next
	 * page, and 102 is posted for every error.
	 */
	private static final int MSG_GET_FANS_LIST_SUCCESS = 100;
	private static final int MSG_GET_FANS_LIST_FAIL = 101;
	
	private static final int MSG_GET_FANS_LIST_SUCCESS_MORE = 200;
	private static final int MSG_GET_FANS_LIST_FAIL_MORE = 201;
	
	private static final int MSG_CHECK_NETWORK = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		// The ImageLoader singleton gets a default configuration before any row calls displayImage
		// on it; options is built with memory caching.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) findViewById(R.id.my_fans_topbar);
		topbar.setTopbarTitle("我的粉丝");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		mMyFansPullToRefreshView = (PullToRefreshView) findViewById(R.id.my_fans_pull_refresh_view);
		mMyFansListView = (ListView) findViewById(R.id.my_fans_list);
		mMyFansPullToRefreshView.setOnHeaderRefreshListener(this);
		mMyFansPullToRefreshView.setOnFooterRefreshListener(this);
		mCommonObjectAdapter = new CommonObjectAdapter(mMyfansList);
		mCommonObjectAdapter.setCommonAdapterCallBack(new MyFansAdapterCallBack());
		mMyFansListView.setAdapter(mCommonObjectAdapter);
		request();
	}
	
	/**
	 * First load shows the progress dialog and asks for mCurrentPage, which is still 1 at this
	 * point.
	 */
	private void request(){
		showProgressDialog(false);
		WebApi.getMyFansList(this, REQUEST_MY_FANS_LIST, LoginUtil.getLoginDoctorId(this), mCurrentPage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * The back key and the top bar button both close the screen with the same slide animation.
	 */
	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void RequestComplete(Object object, Object data) {
		hideProgressDialog(true, false);
		if(object.equals(REQUEST_MY_FANS_LIST)){
			mHandler.obtainMessage(MSG_GET_FANS_LIST_SUCCESS, data).sendToTarget();
		}else if(object.equals(REQUEST_MY_FANS_LIST_MORE)){
			ArrayList<DoctorFans> list = (ArrayList<DoctorFans>) data;
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					DoctorFans item = list.get(i);
					mMyfansList.add(item);
				}
			}
			mHandler.obtainMessage(MSG_GET_FANS_LIST_SUCCESS_MORE, list).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		hideProgressDialog(true, true);
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		if(object.equals(REQUEST_MY_FANS_LIST)){
			mHandler.obtainMessage(MSG_GET_FANS_LIST_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_MY_FANS_LIST_MORE)){
			mHandler.obtainMessage(MSG_GET_FANS_LIST_FAIL_MORE).sendToTarget();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Page-1 result: the list is cleared first, so a null or empty result still removes
			// the old rows and notifies the adapter, then shows the no-data toast.
			case MSG_GET_FANS_LIST_SUCCESS:
				ArrayList<DoctorFans> mainData = (ArrayList<DoctorFans>) msg.obj;
				mMyfansList.clear();
				if(mainData != null && mainData.size() > 0){
					for (int i = 0; i < mainData.size(); i++) {
						mMyfansList.add(mainData.get(i));
					}
					mCommonObjectAdapter.notifyDataSetChanged();
					mMyFansPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
				}else{
					mCommonObjectAdapter.notifyDataSetChanged();
					mMyFansPullToRefreshView.onHeaderRefreshComplete();
					UIHelper.showToast(MyFansActivity.this, R.string.no_data, Gravity.CENTER);
				}
				break;
			case MSG_GET_FANS_LIST_FAIL:
				mMyFansPullToRefreshView.onHeaderRefreshComplete();
				break;
			// Only dismisses the dialog and shows the parse-failure toast; stopping a spinner is
			// left to the tag-specific failure message that follows.
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, false);
				UIHelper.showToast(MyFansActivity.this, R.string.data_parse_fail, Gravity.CENTER);
				break;
			// Rows were appended in RequestComplete; a non-empty page refreshes the adapter and
			// raises mCurrentPage to the page just loaded, an empty one shows the no-more-data
			// toast. The footer spinner stops either way.
			case MSG_GET_FANS_LIST_SUCCESS_MORE:
				ArrayList<DoctorFans> moreData = (ArrayList<DoctorFans>) msg.obj;
				if(moreData != null && moreData.size() > 0){
					mCommonObjectAdapter.notifyDataSetChanged();
					mCurrentPage++;
				}else{
					UIHelper.showToast(MyFansActivity.this, R.string.no_more_data, Gravity.CENTER);
				}
				mMyFansPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_GET_FANS_LIST_FAIL_MORE:
				mMyFansPullToRefreshView.onFooterRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a row per DoctorFans, keeping its child views in a ViewHolder stored in the view tag
	 * so recycled rows skip the lookups.
	 */
	private class MyFansAdapterCallBack implements CommonObjectAdapter.CommonAdapterCallBack{
		@Override
		public View getItemView(List<Object> data, int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_my_fans, null);
				vh = new ViewHolder();
				vh.headIV = (CircularImageView) convertView.findViewById(R.id.fans_head_image);
				vh.nameTV = (TextView) convertView.findViewById(R.id.fans_name);
				vh.sexTV = (TextView) convertView.findViewById(R.id.fans_sex);
				vh.ageTV = (TextView) convertView.findViewById(R.id.fans_age);
				vh.proTV = (TextView) convertView.findViewById(R.id.fans_pro);
				vh.cityTV = (TextView) convertView.findViewById(R.id.fans_city);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			DoctorFans item = (DoctorFans) data.get(position);
			// ImageLoader loads the avatar from item.headpic into the round image view.
			imageLoader.displayImage(item.headpic, vh.headIV);
			vh.nameTV.setText(item.name);
			vh.sexTV.setText(item.sex);
			// The age suffix is added only to a non-empty age, so "30" shows as "30岁" and an empty
			// age shows nothing extra.
			if(!StringUtilBase.stringIsEmpty(item.age)){
				vh.ageTV.setText(item.age+"岁");
			}else{
				vh.ageTV.setText(item.age);
			}
			
			vh.proTV.setText(item.pro);
			vh.cityTV.setText(item.city);
			return convertView;
		}
		
		class ViewHolder{
			CircularImageView headIV;
			TextView nameTV;
			TextView sexTV;
			TextView ageTV;
			TextView proTV;
			TextView cityTV;
		}
	}

	/**
	 * Pulling up at the list end requests the next page.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		requestFans(true);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down reloads page 1.
		requestFans(false);
	}
	/**
	 * isMore true asks for mCurrentPage + 1 under the more tag without a dialog; for example, with
	 * three pages loaded it asks for page 4. isMore false resets mCurrentPage to 1 at once, shows
	 * the dialog and asks for page 1.
	 */
	public void requestFans(boolean isMore){
		String reqTag = REQUEST_MY_FANS_LIST;
		int page = 1;
		if(isMore){
			reqTag = REQUEST_MY_FANS_LIST_MORE;
			page = mCurrentPage+1;
		}else{
			mCurrentPage = page;
			showProgressDialog(false);
		}
		WebApi.getMyFansList(this, reqTag, LoginUtil.getLoginDoctorId(this), page);
	}

}
