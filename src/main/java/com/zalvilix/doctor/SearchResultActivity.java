/*
 * Shows patients whose names start with the search term received as the "Key" extra. init sets up
 * the views and requests page 1 through WebApi, with this activity as the AsyncRequest callback.
 * RequestComplete and RequestError turn each result into a message for a Handler bound to the main
 * looper, which updates the list, the pull-to-refresh state and the no-data view. A header pull
 * reloads page 1 and replaces the list and adapter. A footer pull asks for the next page, whose
 * matching items are appended to the shared list before the handler refreshes the adapter.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.PatientManageListAdapter;
import com.zalvilix.doctor.adapter.YujingListAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.PatientManageItem;
import com.zalvilix.doctor.data.net.PatientManageMain;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CustomTopBar;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 患者搜索结果
 *
 */
public class SearchResultActivity extends BaseFragmentActivity implements AsyncRequest, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,CustomTopBar.OnTopbarLeftButtonListener {
	
    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;
    private LinearLayout mNoDataLayout;
    
	/**
	 * Tags passed with each request and returned in the callbacks to tell a full reload from a
	 * next-page load.
	 */
	private static final String REQUEST_PATIENT_MANAGE = "request_patient_manage";
	private static final String REQUEST_PATIENT_MANAGE_MORE = "request_patient_manage_more";
	
	private PatientManageListAdapter mDataAdapter;	
	private ArrayList<PatientManageItem> mDataList;	
	/**
	 * Last page loaded; reset to 1 on a full reload and raised only when a next-page reply had
	 * items.
	 */
	private int mCurrentPage = 1;
	
	/**
	 * Message codes passed from the request callbacks to the handler.
	 */
	private static final int MSG_PATIENT_MANAGE_SUCCESS = 10;
	private static final int MSG_PATIENT_MANAGE_FAIL = 11;
	private static final int MSG_PATIENT_MANAGE_MORE_SUCCESS = 20;
	private static final int MSG_PATIENT_MANAGE_MORE_FAIL = 21;
	/**
	 * Chooses the no-data image and text; only NO_DATA_ON_SERVICE also makes the layout tappable
	 * to retry.
	 */
	private static final int NO_DATA_ON_SERVICE = 100;
	private static final int NO_DATA_OFF_SERVICE = 101;
	/**
	 * Null when the intent has no "Key" extra; used as the title, the request parameter and the
	 * name-prefix filter.
	 */
	private String mSearchContent = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PATIENT_MANAGE_SUCCESS: {
				PatientManageMain data = (PatientManageMain) msg.obj;
				// An empty reply hides the list and shows the no-data layout.
				if(data == null || data.dataList == null || data.dataList.size() <= 0){
					//无数据
					UIHelper.showToast(SearchResultActivity.this,R.string.no_search_data, Gravity.CENTER);
					mPullToRefreshView.onHeaderRefreshComplete();
					updateNoDataLayout(NO_DATA_ON_SERVICE);
				}
				else{
					ArrayList<PatientManageItem> tempDataList = new ArrayList<PatientManageItem>();
					for(int i = 0; i < data.dataList.size(); i++){
						// Only names starting with the term are kept; the term "ab" keeps "abc"
						// and drops "cab".
						if(data.dataList.get(i).name.startsWith(mSearchContent)){
							tempDataList.add(data.dataList.get(i));
						}
					}
					
					mPullToRefreshView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					
					// Detaches and recycles the old adapter before the new one replaces it.
					recycleAdapter();
					if(mDataList != null && mDataList.size() > 0){
						mDataList.clear();
						mDataList = null;
					}
					// The new list becomes the one the adapter holds, which later next-page items
					// are appended to.
					mDataList = tempDataList;
					mDataAdapter = new PatientManageListAdapter(SearchResultActivity.this, tempDataList);            
					mListView.setAdapter(mDataAdapter);
					
					mPullToRefreshView.onHeaderRefreshComplete("\u66f4\u65b0\u4e8e:" + new Date().toLocaleString());
				}
				 
				hideProgressDialog(false, false);
			}
				break;
			case MSG_PATIENT_MANAGE_FAIL: 
				mPullToRefreshView.onHeaderRefreshComplete();
				// A failed reload keeps results already on screen and shows the no-data layout
				// only when nothing is loaded.
				if(mDataList == null || mDataList.size() == 0){
					updateNoDataLayout(NO_DATA_ON_SERVICE);
				}
				UIHelper.showToast(getApplicationContext(),R.string.lib_check_network, Gravity.CENTER);

				hideProgressDialog(false, false);
				break;

				
			case MSG_PATIENT_MANAGE_MORE_SUCCESS: {
				// This is the unfiltered server page; its matching items were already appended in
				// RequestComplete.
				ArrayList<PatientManageItem> data = (ArrayList<PatientManageItem>) msg.obj;

				// The page counts as loaded when the server returned items, even if none matched
				// the prefix, so the next footer pull asks for the page after it.
				if(data == null || data.size() <= 0){
					//无数据
					UIHelper.showToast(SearchResultActivity.this,R.string.no_more_data, Gravity.CENTER);
				}
				else{
					mDataAdapter.notifyDataSetChanged();
					mCurrentPage += 1;
				}

				mPullToRefreshView.onFooterRefreshComplete();
			}
				break;
			case MSG_PATIENT_MANAGE_MORE_FAIL: 
				mPullToRefreshView.onFooterRefreshComplete();					
				UIHelper.showToast(getApplicationContext(),R.string.lib_check_network, Gravity.CENTER);

				break;

			default:
				break;
			}
		}
	};	
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.search_result_activity);
	        
	        Intent intent = getIntent();
	        mSearchContent = intent.getStringExtra("Key");
	        
	        init();
		}
		
		private void init(){
			//加载自定义标题
			CustomTopBar customTopBar = (CustomTopBar) findViewById(R.id.topBar);
			customTopBar.setTopbarBackground(R.color.color_topbar);
			customTopBar.setTopbarTitle("\u641c\u7d22:" + mSearchContent);
			customTopBar.setLeftButton(R.drawable.jiantou_right_selector);
			customTopBar.setOnTopbarLeftButtonListener(this);
			
	        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mainPatientManage_pull_refresh_view);
	        mListView = (ListView) findViewById(R.id.dataPatientManageListView);
	        mPullToRefreshView.setOnHeaderRefreshListener(this);
	        mPullToRefreshView.setOnFooterRefreshListener(this);
	        
	        mNoDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
	        
	        // Initial load of page 1 with the progress dialog.
	        request(false);
	    }
		
		private void updateNoDataLayout(int nodatatype){
			mPullToRefreshView.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) findViewById(R.id.noDataImageView);
			TextView tv = (TextView) findViewById(com.zalvilix.lib.R.id.noDataTextView);
			if(nodatatype == NO_DATA_ON_SERVICE){
				iv.setImageResource(R.drawable.no_data_on_service);
				tv.setText(R.string.no_data_on_service);
				LinearLayout layout = (LinearLayout) findViewById(R.id.noDataLayout);
				// Tapping the no-data view retries a full reload.
				layout.setOnClickListener(new MyViewOnClickListener());
			}
			else if(nodatatype == NO_DATA_OFF_SERVICE) {
				iv.setImageResource(R.drawable.no_data_off_service);
				tv.setText(R.string.no_data_off_service);
			}
		}
		
		/**
		 * A full reload asks for page 1, resets mCurrentPage and shows a progress dialog; a
		 * next-page load asks for mCurrentPage + 1, so with two pages loaded it requests page 3.
		 */
		public void request(boolean more) {
			String msgType = REQUEST_PATIENT_MANAGE;
			int pageIndex = 1;
			if(more) {
				msgType = REQUEST_PATIENT_MANAGE_MORE;
				pageIndex = mCurrentPage + 1;
			}
			
			else {
				mCurrentPage = pageIndex;
				showProgressDialog(true);
			}
			
			EnuoDoctor eduDoctor = LoginUtil.getEnuoDoctor(this);
			WebApi.getPatientManageList(this, msgType, eduDoctor.doctorId,eduDoctor.hospitalid, mSearchContent, pageIndex);
		}
		
		/**
		 * Unwraps a HeaderViewListAdapter, which the list uses when it has headers or footers, and
		 * recycles and detaches only a YujingListAdapter; any other adapter stays until setAdapter
		 * replaces it.
		 */
		private void recycleAdapter(){
			ListAdapter listAdapter = mListView.getAdapter();
			if(listAdapter != null){
				if(listAdapter instanceof HeaderViewListAdapter) {
					listAdapter = ((HeaderViewListAdapter)listAdapter).getWrappedAdapter();	
				}
				
				if(listAdapter != null && listAdapter instanceof YujingListAdapter){
					YujingListAdapter adapter = (YujingListAdapter) listAdapter;
					adapter.recycle();
					mListView.setAdapter(null);					
				}
			}
		}
		
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			 request(true);
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			 request(false);
		}
		
		@Override
		public void RequestComplete(Object object, Object data) {
			// The tag identifies the request; a full reload passes the raw reply to the handler
			// for filtering there.
			if(object.equals(REQUEST_PATIENT_MANAGE)) {
				  Message msg = handler.obtainMessage();
				  msg.what = MSG_PATIENT_MANAGE_SUCCESS;
				  msg.obj = data;
				  handler.sendMessage(msg);
			}
			else if(object.equals(REQUEST_PATIENT_MANAGE_MORE)) {
				// Matching next-page items go into mDataList, the list the adapter holds, before
				// the handler calls notifyDataSetChanged.
				PatientManageMain exMain = (PatientManageMain) data;
				ArrayList<PatientManageItem> list = exMain == null ? null : exMain.dataList; 
				if(list != null && list.size()>0){
					for(int i = 0 ; i < list.size(); i++){
						PatientManageItem dataitem = list.get(i);
						if(dataitem.name.startsWith(mSearchContent)){
							mDataList.add(dataitem);
						}
					}
				}
				
				  Message msg = handler.obtainMessage();
				  msg.what = MSG_PATIENT_MANAGE_MORE_SUCCESS;
				  msg.obj = list;
				  handler.sendMessage(msg);
			}
			
		}

		@Override
		public void RequestError(Object object, int errorId, String errorMessage) {
			// Each failure is routed by tag so the matching refresh indicator is reset.
			if(object.equals(REQUEST_PATIENT_MANAGE)) {
				handler.sendEmptyMessage(MSG_PATIENT_MANAGE_FAIL);
			}
			else if(object.equals(REQUEST_PATIENT_MANAGE_MORE)) {
				handler.sendEmptyMessage(MSG_PATIENT_MANAGE_MORE_FAIL);
			}
			
		}
	    @Override
	    public void onTopbarLeftButtonSelected() {
	        finish();
	    }
		/**
		 * Handles clicks on the no-data layout, set up in updateNoDataLayout.
		 */
		private class MyViewOnClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				int rid = view.getId();
				switch(rid) {
				case R.id.noDataLayout:
					request(false);
					break;
				}
			}}
}
