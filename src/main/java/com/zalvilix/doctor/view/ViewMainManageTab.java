/*
 * Shows a pull-to-refresh list of patient-management items for the logged-in doctor and pages in
 * more results from the footer. Header pulls and taps on the empty-state layout call
 * request(false), and footer pulls call request(true). Each call passes a tag string to
 * WebApi.getPatientManageList. RequestComplete and RequestError match that tag and post a message
 * to the handler, so all list, adapter and visibility changes run on the handler's thread. A
 * refresh replaces mDataList and mDataAdapter, while a page load appends to mDataList in place.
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
import com.zalvilix.doctor.adapter.PatientManageListAdapter;
import com.zalvilix.doctor.adapter.YujingListAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.PatientManageItem;
import com.zalvilix.doctor.data.net.PatientManageMain;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ViewConstructor")
public class ViewMainManageTab extends LinearLayout implements AsyncRequest,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final int NO_DATA_ON_SERVICE = 100;
	private static final int NO_DATA_OFF_SERVICE = 101;

	/**
	 * Tags handed to WebApi and compared with equals in RequestComplete and RequestError to tell a
	 * refresh from a page load.
	 */
	private static final String REQUEST_PATIENT_MANAGE = "request_patient_manage";
	private static final String REQUEST_PATIENT_MANAGE_MORE = "request_patient_manage_more";

	private static final int MSG_PATIENT_MANAGE_SUCCESS = 10;
	private static final int MSG_PATIENT_MANAGE_FAIL = 11;

	private static final int MSG_PATIENT_MANAGE_MORE_SUCCESS = 20;
	private static final int MSG_PATIENT_MANAGE_MORE_FAIL = 22;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private PatientManageListAdapter mDataAdapter;
	private ArrayList<PatientManageItem> mDataList;
	private LinearLayout mNoDataLayout;
	/**
	 * Last page shown so far. It starts at 1, every refresh resets it to 1, and it grows only when
	 * a page load returns items.
	 */
	private int mCurrentPage = 1;
	private String mSearchContent = null;

	public ViewMainManageTab(MainActivity context) {
		super(context);
		mActivityInstance = context;
		LayoutInflater.from(context).inflate(
				R.layout.main_manage_tab_view, this, true);
		init();
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mainPatientManage_pull_refresh_view);
		mListView = (ListView) findViewById(R.id.dataPatientManageListView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mNoDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
	}

	/**
	 * Swaps the list for the empty-state layout. Only the NO_DATA_ON_SERVICE variant makes the
	 * layout tappable, and a tap calls request(false).
	 */
	private void updateNoDataLayout(int noDataType) {
		mPullToRefreshView.setVisibility(View.GONE);
		mNoDataLayout.setVisibility(View.VISIBLE);
		ImageView noDataImageView = (ImageView) findViewById(R.id.noDataImageView);
		TextView noDataTextView = (TextView) findViewById(com.zalvilix.lib.R.id.noDataTextView);
		if (noDataType == NO_DATA_ON_SERVICE) {
			noDataImageView.setImageResource(R.drawable.no_data_on_service);
			noDataTextView.setText(R.string.no_data_on_service);
			LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
			noDataLayout.setOnClickListener(new MyViewOnClickListener());
		} else if (noDataType == NO_DATA_OFF_SERVICE) {
			noDataImageView.setImageResource(R.drawable.no_data_off_service);
			noDataTextView.setText(R.string.no_data_off_service);
		}
	}

	/**
	 * Pages are counted from 1. A refresh asks for page 1, and a page load asks for mCurrentPage +
	 * 1, which the handler commits only on success. For example, with mCurrentPage at 2 a footer
	 * pull asks for page 3. If page 3 comes back empty, mCurrentPage stays 2, so the next pull
	 * asks for page 3 again.
	 */
	public void request(boolean isMore) {
		String tempRequest = null;
		int pageIndex = 1;
		if (isMore) {
			tempRequest = REQUEST_PATIENT_MANAGE_MORE;
			pageIndex = mCurrentPage + 1;
		} else {
			tempRequest = REQUEST_PATIENT_MANAGE;
			pageIndex = 1;
			mCurrentPage = pageIndex;
			mActivityInstance.showProgressDialog(false);
		}
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mActivityInstance);
		WebApi.getPatientManageList(this, tempRequest, enuoDoctor.doctorId,
				enuoDoctor.hospitalid, mSearchContent, pageIndex);
	}

	/**
	 * Unwraps a HeaderViewListAdapter, which ListView installs when it has header or footer views,
	 * so the type check below sees the adapter that was set.
	 */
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
	 * A Handler built without a Looper argument uses the Looper of the thread that constructs this
	 * view, so handleMessage runs there whichever thread the WebApi callbacks arrive on.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PATIENT_MANAGE_SUCCESS:
				PatientManageMain mainData = (PatientManageMain) msg.obj;
				if (mainData != null) {
					// A non-empty response replaces what is shown. The old list is cleared, the
					// response list itself becomes mDataList, and that list is handed to a new
					// adapter, which page loads later notify.
					if (mainData.dataList != null && mainData.dataList.size() > 0) {
						ArrayList<PatientManageItem> list = mainData.dataList;
						mPullToRefreshView.setVisibility(View.VISIBLE);
						mNoDataLayout.setVisibility(View.GONE);
						recycleAdapter();
						if (mDataList != null && mDataList.size() > 0) {
							mDataList.clear();
							mDataList = null;
						}
						mDataList = list;
						mDataAdapter = new PatientManageListAdapter(
								mActivityInstance, list);
						mListView.setAdapter(mDataAdapter);
						mPullToRefreshView.onHeaderRefreshComplete("更新于:"
								+ new Date().toLocaleString());
					}else{
						UIHelper.showToast(mActivityInstance, R.string.no_data, Gravity.CENTER);
						mPullToRefreshView.onHeaderRefreshComplete();
						updateNoDataLayout(NO_DATA_ON_SERVICE);
					}
				} else {
					UIHelper.showToast(mActivityInstance, R.string.no_data, Gravity.CENTER);
					mPullToRefreshView.onHeaderRefreshComplete();
					updateNoDataLayout(NO_DATA_ON_SERVICE);
				}
				// hideProgressDialog is reached in every branch of this case, closing out the
				// dialog that request(false) opened.
				mActivityInstance.hideProgressDialog(false, false);
				break;
			// A failed refresh keeps any list already on screen and shows the empty state only
			// when nothing has been loaded.
			case MSG_PATIENT_MANAGE_FAIL:
				mPullToRefreshView.onHeaderRefreshComplete();
				if (mDataList == null || mDataList.size() == 0) {
					updateNoDataLayout(NO_DATA_ON_SERVICE);
				}
				break;
			case MSG_PATIENT_MANAGE_MORE_SUCCESS:
				// This message carries only the new page. Its items are added to mDataList here,
				// then the adapter is refreshed.
				ArrayList<PatientManageItem> moreList = (ArrayList<PatientManageItem>) msg.obj;
				// mDataList becomes non-null only together with mDataAdapter on a successful
				// refresh, so notifyDataSetChanged has an adapter here. A page load before any
				// refresh gets the no-more-data toast.
				if (moreList != null && moreList.size() > 0 && mDataList != null) {
					mDataList.addAll(moreList);
					mDataAdapter.notifyDataSetChanged();
					mCurrentPage++;
				} else {
					UIHelper.showToast(mActivityInstance, R.string.no_more_data, Gravity.CENTER);
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_PATIENT_MANAGE_MORE_FAIL:
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	private MainActivity mActivityInstance;

	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(REQUEST_PATIENT_MANAGE)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_PATIENT_MANAGE_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		} else if (object.equals(REQUEST_PATIENT_MANAGE_MORE)) {
			// A "more" response is also a PatientManageMain. The handler appends its items to
			// mDataList and calls notifyDataSetChanged.
			PatientManageMain mainData = (PatientManageMain) data;
			// A null response becomes a null list, which the handler treats as no more data.
			ArrayList<PatientManageItem> list = mainData != null ? mainData.dataList : null;
			Message msg = handler.obtainMessage();
			msg.what = MSG_PATIENT_MANAGE_MORE_SUCCESS;
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int code, String message) {
		if (object.equals(REQUEST_PATIENT_MANAGE)) {
			mActivityInstance.hideProgressDialog(true, true);
			handler.sendEmptyMessage(MSG_PATIENT_MANAGE_FAIL);
		} else if (object.equals(REQUEST_PATIENT_MANAGE_MORE)) {
			mActivityInstance.hideProgressDialog(true, true);
			handler.sendEmptyMessage(MSG_PATIENT_MANAGE_MORE_FAIL);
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
