/*
 * Shows one tab of ExpertService items for the logged-in doctor, filtered by the tab type given to
 * the constructor, and reports the tab's item count to the main page's top bar. request first
 * checks the doctor's service flags, then asks WebApi.getYujingList for page 1 or the next page
 * under a tag string. The callbacks post messages to mHandler, which swaps adapters, toggles the
 * empty state, stores the newest item time and starts the service timer. The public add and remove
 * methods edit mDataList directly and post a list-update message, so the count and view follow.
 */
package com.zalvilix.doctor.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.adapter.YujingListAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.ExpertService;
import com.zalvilix.doctor.fragment.FragmentMainPage;
import com.zalvilix.doctor.service.AppService;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ViewConstructor")
public class ViewMainPageTab extends LinearLayout implements AsyncRequest,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private static final int NO_DATA_ON_SERVICE = 100;
	private static final int NO_DATA_OFF_SERVICE = 101;

	private static final String REQUEST_YUJING = "request_yujing";
	private static final String REQUEST_YUJING_MORE = "request_yujing_more";

	private static final int MSG_YUJING_SUCCESS = 10;
	private static final int MSG_YUJING_FAIL = 11;

	private static final int MSG_YUJING_MORE_SUCCESS = 20;
	private static final int MSG_YUJING_MORE_FAIL = 21;
    
    /**
     * Posted by the add and remove methods. The handler then notifies the adapter, recounts the
     * items and updates the top bar.
     */
    private static final int MSG_YJING_LIST_UPDATE = 30;
	
    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;
    private LinearLayout mNoDataLayout;

    private YujingListAdapter mDataAdapter;
    /**
     * Starts empty rather than null, so the add and remove methods and the empty-response branch
     * can use it before any refresh succeeds.
     */
    private ArrayList<ExpertService> mDataList = new ArrayList<ExpertService>();
	private int mCurrentPage = 1;
	private String mDoctorType = "0"; // 只请求值班的。 0,1是值班和私人的
	private int mDowithType = 0; // 0是所有。 1是优先处理的
	/**
	 * Besides choosing the filter, the tab type is passed to the adapter and the top bar. It also
	 * decides whether a successful refresh starts the service timer.
	 */
	private int mTabType = 0; // 0. 代表值班的，1代表私人的。   2代表值班和私人的。
	private int mTabDataCount = 0;

	/**
	 * Types 0 and 1 fix mDoctorType here. Type 2 also sets mDowithType to 1 and lets
	 * checkIfRequest narrow mDoctorType before each request. Any other type keeps "0" and 0.
	 */
	public ViewMainPageTab(MainActivity context, int tabType) {
		super(context);
		mActivityInstance = context;
		mTabType = tabType;
		if(tabType == 0){
			mDoctorType = "0"; // 只请求值班的。 0,1是值班和私人的
		}else if(tabType == 1){
			mDoctorType = "1"; // 只请求私人的
		}else if(tabType == 2){
			mDoctorType = "0,1"; // 0,1是值班和私人的
			mDowithType = 1;
		}
		LayoutInflater.from(context).inflate(
				R.layout.main_page_tab_view, this, true);
		init();
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mainPage_pull_refresh_view);
		mListView = (ListView) findViewById(R.id.dataMainPageListView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mNoDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
	}

	private void updateNoDataLayout(int noDataType) {
		mPullToRefreshView.setVisibility(View.GONE);
		mNoDataLayout.setVisibility(View.VISIBLE);
		ImageView noDataImageView = (ImageView) findViewById(R.id.noDataImageView);
		TextView noDataTextView = (TextView) findViewById(com.zalvilix.lib.R.id.noDataTextView);
		if(noDataType == NO_DATA_ON_SERVICE){
			noDataImageView.setImageResource(R.drawable.no_data_on_service);
			noDataTextView.setText(R.string.no_data_on_service);
			LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
			noDataLayout.setOnClickListener(new MyViewOnClickListener());
		}else if(noDataType == NO_DATA_OFF_SERVICE){
			noDataImageView.setImageResource(R.drawable.no_data_off_service);
			noDataTextView.setText(R.string.no_data_off_service);
		}
	}
	
	public ExpertService mCurrentSelectedItem;
	
	/**
	 * Rereads the login flags on every call, so a change in service state takes effect on the next
	 * pull. Type 0 is blocked when isServiceDoctorZhiBan is off, type 1 when
	 * isServiceDoctorPrivate is off, and type 2 only when both are off. For type 2, both flags on
	 * gives "0,1", isServiceDoctorZhiBan alone gives "0" and isServiceDoctorPrivate alone gives
	 * "1".
	 */
	private boolean checkIfRequest(){
		boolean result = true;
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mActivityInstance);
		 if(mTabType == 0){
				int zhibanService = enuoDoctor.isServiceDoctorZhiBan;
				if(zhibanService == EnuoDoctor.DOCTOR_ZHIBAN_OFF){
					result = false;
					UIHelper.showToast(mActivityInstance, R.string.main_page_toast_doctor_zhiban_off, Gravity.CENTER);
				}
			}else if(mTabType == 1){
				int privateService = enuoDoctor.isServiceDoctorPrivate;
				if(privateService == EnuoDoctor.DOCTORE_PRIVATE_OFF){
					result = false;
					UIHelper.showToast(mActivityInstance, R.string.main_page_toast_doctor_private_off, Gravity.CENTER);
				}
			}else if(mTabType == 2){
				int zhibanService = enuoDoctor.isServiceDoctorZhiBan;
				int privateService = enuoDoctor.isServiceDoctorPrivate;
				if(zhibanService == EnuoDoctor.DOCTOR_ZHIBAN_OFF && privateService == EnuoDoctor.DOCTORE_PRIVATE_OFF){
					result = false;
					UIHelper.showToast(mActivityInstance, R.string.main_page_toast_doctor_zhiban_private_off, Gravity.CENTER);
				}else if(zhibanService == EnuoDoctor.DOCTOR_ZHIBAN_ON && privateService == EnuoDoctor.DOCTORE_PRIVATE_ON){
					mDoctorType = "0,1";
				}else {
					if (zhibanService == EnuoDoctor.DOCTOR_ZHIBAN_ON) {
						mDoctorType = "0";
					}
					if (privateService == EnuoDoctor.DOCTORE_PRIVATE_ON) {
						mDoctorType = "1";
					}
				}
			}
		return result;
	}

	/**
	 * A blocked tab shows the off-service empty state and sends nothing, since checkIfRequest has
	 * already shown a toast. Otherwise a refresh asks for page 1 and resets mCurrentPage, and a
	 * page load asks for mCurrentPage + 1.
	 */
	public void request(boolean isMore) {
		if(!checkIfRequest()){
			updateNoDataLayout(NO_DATA_OFF_SERVICE);
		}else{
			String tempRequest = null;
			int pageIndex = 1;
			if (isMore) {
				tempRequest = REQUEST_YUJING_MORE;
				pageIndex = mCurrentPage + 1;
			} else {
				tempRequest = REQUEST_YUJING;
				pageIndex = 1;
				mCurrentPage = pageIndex;
				mActivityInstance.showProgressDialog(false);
			}
			EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mActivityInstance);
			WebApi.getYujingList(this, tempRequest, enuoDoctor.doctorId, enuoDoctor.hospitalid, mDowithType, mDoctorType, pageIndex);
		}
	}

	private void recycleAdapter() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter != null && adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter != null && adapter instanceof YujingListAdapter) {
			((YujingListAdapter) adapter).recycle();
			mListView.setAdapter(null);
		}
	}
	
	/**
	 * Changes mDataList at once on the calling thread and leaves the view update to the handler. A
	 * null item posts nothing.
	 */
	public void addDataSimple(ExpertService data) {
		if (data != null) {
			mDataList.add(data);
			mHandler.sendEmptyMessage(MSG_YJING_LIST_UPDATE);
		}
	}
	
	public void addDataList(ArrayList<ExpertService> dataList) {
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				ExpertService item = dataList.get(i);
				mDataList.add(item);
			}
			mHandler.sendEmptyMessage(MSG_YJING_LIST_UPDATE);
		}
	}
	
	/**
	 * List.remove(Object) drops only the first element equal to the argument. An absent item
	 * changes nothing but still posts an update. For example, removing one of three items leads
	 * the handler to report a count of 2.
	 */
	public void removeDataSimple(ExpertService data) {
		if (data != null) {
			mDataList.remove(data);
			mHandler.sendEmptyMessage(MSG_YJING_LIST_UPDATE);
		}
	}
	
	/**
	 * Posts a single update after all removals. Removing every remaining item, say 2 of 2, drops
	 * the count to 0 and brings up the empty state.
	 */
	public void removeDataList(ArrayList<ExpertService> dataList) {
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				ExpertService item = dataList.get(i);
				mDataList.remove(item);
			}
			mHandler.sendEmptyMessage(MSG_YJING_LIST_UPDATE);
		}
	}

	private class MyViewOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			int rid = view.getId();
			switch (rid) {
			case R.id.noDataLayout:
				request(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds this view. The
	 * callbacks and the public add and remove methods all route view changes through it.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_YUJING_SUCCESS:
				ArrayList<ExpertService> yujingData = (ArrayList<ExpertService>) msg.obj;
				if (yujingData != null && yujingData.size() > 0) {
					mTabDataCount = yujingData.size();
					
					// Parses the first returned item's time with the pattern yyyy-MM-dd HH:mm:ss
					// and stores the long under the appYjingLastTimeDutyPrivate key, for every tab
					// type.
					long mTime = DateUtilBase.getLongTimesByString(yujingData.get(0).time, "yyyy-MM-dd HH:mm:ss");
					ShareConfig.setConfig(mActivityInstance, "appYjingLastTimeDutyPrivate", mTime);
					
					
					mPullToRefreshView.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
					recycleAdapter();
					if(mDataList != null && mDataList.size() > 0){
						mDataList.clear();
						mDataList = null;
					}
					// The response list itself becomes mDataList and is handed to the new adapter
					// together with this view, mDowithType and mTabType.
					mDataList = yujingData;
					mDataAdapter = new YujingListAdapter(mActivityInstance, ViewMainPageTab.this, mDataList, mDowithType, mTabType);
					mListView.setAdapter(mDataAdapter);
					mPullToRefreshView.onHeaderRefreshComplete("更新于:"
							+ new Date().toLocaleString());
				}else{
					// An empty or null response empties the list already shown and notifies the
					// old adapter, so stale items are not kept behind the empty state.
					mDataList.clear();
					if (mDataAdapter != null) {
						mDataAdapter.notifyDataSetChanged();
					}
					mPullToRefreshView.onHeaderRefreshComplete();
					UIHelper.showToast(mActivityInstance, R.string.no_data, Gravity.CENTER);
					updateNoDataLayout(NO_DATA_ON_SERVICE);
					mTabDataCount = 0;
				}
				// Runs for both outcomes, so the top bar gets the new count, or 0, after each
				// successful refresh.
				FragmentMainPage fragmentMainPage = FragmentMainPage.getFragmentMainPage();
				if (fragmentMainPage != null) {
					fragmentMainPage.updateTopbarText(mTabType, mTabDataCount);
				}
				mActivityInstance.hideProgressDialog(false, false);
				
				// Only tabs 0 and 1 start the timer, and only when an AppService instance exists.
				AppService appService = AppService.getInstance();
				if(mTabType != 2 && appService != null){
					appService.startYujingListTimer();
				}
				break;
			// A failed refresh keeps any items on screen and shows the empty state only when the
			// list is empty.
			case MSG_YUJING_FAIL:
				mPullToRefreshView.onHeaderRefreshComplete();
				if(mDataList == null || mDataList.size() == 0){
					updateNoDataLayout(NO_DATA_ON_SERVICE);
				}
				break;
			case MSG_YUJING_MORE_SUCCESS:
				// RequestComplete has already appended the new items to mDataList, so this case
				// only notifies the adapter and advances the page. An empty page leaves
				// mCurrentPage unchanged, so the next footer pull asks for the same page again.
				ArrayList<ExpertService> moreList = (ArrayList<ExpertService>) msg.obj;
				if (moreList != null && moreList.size() > 0) {
					mDataAdapter.notifyDataSetChanged();
					mCurrentPage++;
				}else{
					UIHelper.showToast(mActivityInstance, R.string.no_more_data, Gravity.CENTER);
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_YUJING_MORE_FAIL:
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_YJING_LIST_UPDATE:
				if (mDataAdapter != null) {
					mDataAdapter.notifyDataSetChanged();
				}
				// The count is taken from the current list size, so it also reflects adds and
				// removes made before any adapter exists.
				mTabDataCount = mDataList.size();
				FragmentMainPage fragment = FragmentMainPage.getFragmentMainPage();
				if (fragment != null) {
					fragment.updateTopbarText(mTabType, mTabDataCount);
				}
				if(mTabDataCount == 0){
					updateNoDataLayout(NO_DATA_ON_SERVICE);
				}
				break;
			default:
				break;
			}
		}
	};

	private MainActivity mActivityInstance;
	@Override
	public void RequestComplete(Object object, Object data) {
		// A refresh passes the raw list on to the handler, while a page load appends its items to
		// mDataList here, on the callback thread, before posting. Tags other than the two request
		// tags are ignored.
		if (object.equals(REQUEST_YUJING)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_YUJING_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (object.equals(REQUEST_YUJING_MORE)) {
			ArrayList<ExpertService> list = (ArrayList<ExpertService>) data;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ExpertService item = list.get(i);
					mDataList.add(item);
				}
			}
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_YUJING_MORE_SUCCESS;
			msg.obj = list;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int code, String message) {
		if (object.equals(REQUEST_YUJING)) {
			mActivityInstance.hideProgressDialog(true, true);
			mHandler.sendEmptyMessage(MSG_YUJING_FAIL);
		} else if (object.equals(REQUEST_YUJING_MORE)) {
			mActivityInstance.hideProgressDialog(true, true);
			mHandler.sendEmptyMessage(MSG_YUJING_MORE_FAIL);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		request(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		request(true);
	}

}
