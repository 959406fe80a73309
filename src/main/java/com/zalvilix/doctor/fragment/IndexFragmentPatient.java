/*
 * Shows the logged-in doctor's patient list, with a search bar and pull-to-refresh paging. Every
 * load goes through WebApi.getPatientManageList with this fragment as the AsyncRequest callback,
 * tagged with a request name. RequestComplete and RequestError turn each result into an mHandler
 * message, and the handler updates the views. mList holds the rows and is shared by the adapter,
 * the item click handler and the paging code. mCurrentPage tracks the last page loaded. isSearch
 * decides which empty-state text and button style appear when a load returns no rows.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.DoctorCodeActivity;
import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.PatientManageItem;
import com.zalvilix.doctor.data.net.PatientManageMain;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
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

/***
 * 患者管理
 */
public class IndexFragmentPatient extends BaseFragment implements
		View.OnClickListener, TopBar.OnTopbarRightTextViewListener, AsyncRequest,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Collapsed search entry; tapping it hides it and shows layoutTwo, the expanded bar with the
	 * EditText and button.
	 */
	private LinearLayout layoutOne;
	private LinearLayout layoutTwo;
	private Button searchBtn;
	private EditText editTextSearch;
	/**
	 * Message codes sent to mHandler by RequestComplete and RequestError; the 1xx codes serve full
	 * loads and the 2xx codes serve load-more.
	 */
	private static final int MSG_GET_PATIENT_LIST_SUCCESS = 100;
	private static final int MSG_GET_PATIENT_LIST_FAIL = 101;
	
	private static final int MSG_PATIENT_LIST_MORE_SUCCESS = 200;
	private static final int MSG_PATIENT_LIST_MORE_FAIL = 201;
	
	
	private static final int MSG_CHECK_NETWORK = 102;
	
	/**
	 * Backing list for the adapter; full loads clear and refill it, and load-more appends to it in
	 * RequestComplete.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();
	private ListView mListView;
	private CommonObjectAdapter commonObjectAdapter;
	private LayoutInflater inflater;

	private RelativeLayout noDataRelative;
	/**
	 * Set true by a search and false by cancel or by tapping the no-data view; read only when a
	 * full load returns a null dataList.
	 */
	private boolean isSearch;

	/**
	 * Tags passed to WebApi and compared in RequestComplete and RequestError to tell a load-more
	 * reply from a full-load reply.
	 */
	private static final String REQUEST_PATIENT_LIST_MORE = "request_patient_list_more";
	private static final String REQUEST_GET_PATIENT_LIST = "request_get_patient_list";
	
	
	/** 下拉刷新 */
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Last page shown; reset to 1 by every full load and raised by one only after a load-more
	 * returns rows.
	 */
	private int mCurrentPage = 1;

	private LinearLayout layoutAll;
	/**
	 * Row views cached by list position; getItemView ignores the recycled view and reuses the
	 * cached view for that position.
	 */
	private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
	private ImageView ivNoData;
	private TextView tvNoData;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_fragment_patient, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// The first load starts before initView has run; the null argument can only match the
		// String overload, so it checks login and fetches page 1 with no search text.
		request(null);
		initView();

	}
	
	
	

	private void initView() {
		TopBar topbar = (TopBar) getActivity().findViewById(
				R.id.patient_index_fragment_topbar);
		topbar.setTopbarTitle("患者管理");
		topbar.setRightTextView("邀请患者");
		topbar.setOnTopbarRightTextViewListener(this);

		/**
		 * 无数据显示
		 */
		tvNoData = (TextView) getActivity().findViewById(R.id.pri_tv_t);
		ivNoData = (ImageView) getActivity().findViewById(R.id.patient_bg_image);
		noDataRelative = (RelativeLayout) getActivity().findViewById(R.id.index_fragment_patient_relayout_no_data);
		layoutAll = (LinearLayout) getActivity().findViewById(R.id.index_fragment_patient_linearlayout);

		// Looked up through the fragment's findViewById, while most other views are looked up in
		// the activity.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.patientManage_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		getActivity().findViewById(R.id.patient_bg_t).setOnClickListener(this);
		
		/**
		 * 搜索布局
		 */
		layoutOne = (LinearLayout) getActivity().findViewById(
				R.id.patient_one_search);
		layoutTwo = (LinearLayout) getActivity().findViewById(
				R.id.patient_two_search);

		/***
		 * 搜索按钮
		 */
		searchBtn = (Button) getActivity().findViewById(
				R.id.search_patient_button);

		/***
		 * 搜索编辑
		 */
		editTextSearch = (EditText) getActivity().findViewById(
				R.id.patient_search_content);

		layoutOne.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.patient_list);
	}

	/**
	 * Full reload with the given search text, sent only when LoginUtil reports a login; otherwise
	 * nothing is requested and no callback comes.
	 */
	public void request(String searchContent) {
		if(LoginUtil.checkIsLogin(getActivity())){
			EnuoDoctor doctor = LoginUtil.getEnuoDoctor(getActivity());
			mCurrentPage = 1;
			WebApi.getPatientManageList(this, REQUEST_GET_PATIENT_LIST,
					doctor.doctorId,doctor.hospitalid,searchContent,1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_one_search:
			layoutOne.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.VISIBLE);
			searchBtn.setText("搜索");
			searchBtn.setBackground(getResources().getDrawable(R.drawable.btn_blue_color_selector));
			break;

		case R.id.search_patient_button:

			// The button reads "取消" only after a search came back empty (set in the handler), so
			// this branch leaves search mode and reloads the full list.
			if (searchBtn.getText().equals("取消")) {
				isSearch = false;
				showProgressDialog(false);
				request(null);
				editTextSearch.setText(null);
				layoutOne.setVisibility(View.VISIBLE);
				layoutTwo.setVisibility(View.GONE);
				searchBtn.setText("搜索");
			} else {
				isSearch = true;
				String searchString = editTextSearch.getText().toString().trim();
				// Empties the shown rows at once so old results aren't visible while the search
				// runs.
				mList.clear();
				if(commonObjectAdapter!=null){
					commonObjectAdapter.notifyDataSetChanged();
				}
				request(searchString);
				showProgressDialog(false);
			}

			break;
			
		// Tapping the no-data area ("请点击刷新") resets search mode and reloads the full list.
		case R.id.patient_bg_t:
			isSearch = false;
			showProgressDialog(false);
			request(null);
			editTextSearch.setText(null);
			layoutOne.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		// Opens DoctorCodeActivity for inviting patients, with attention set to 1 and the doctor's
		// head picture path.
		Intent intent = new Intent(getActivity(), DoctorCodeActivity.class);
		intent.putExtra("attention", 1);
		String headpicString=LoginUtil.getEnuoDoctor(getActivity()).headpic;
		intent.putExtra("headPath", headpicString);
		startActivity(intent);
	}
	

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint({ "NewApi", "InlinedApi" })
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case MSG_GET_PATIENT_LIST_SUCCESS:
				
				hideProgressDialog(false, false);
				PatientManageMain data = (PatientManageMain) msg.obj;
				// A full load replaces the list, so rows from earlier pages or searches are
				// dropped first.
				mList.clear();
				// A null dataList shows the empty state and stops here; a non-null but empty list
				// goes on and shows the list layout with no rows.
				if (data.dataList == null) {
					
					mPullToRefreshView.onHeaderRefreshComplete();
					
					noDataRelative.setVisibility(View.VISIBLE);
					layoutAll.setVisibility(View.GONE);
					// After an empty search the button turns gray and reads "取消", which onClick
					// treats as the cancel action.
					if (isSearch) {
						
						tvNoData.setText("抱歉，没有您要找的患者");
						ivNoData.setBackground(getResources().getDrawable(R.drawable.xiaonuo));
						
						/**
						 * 搜索指定的患者 ，显示取消   
						 */
						searchBtn.setText("取消");
						
						searchBtn.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
					}else{
						
						tvNoData.setText("暂无私人医生服务患者\n请点击刷新");
						ivNoData.setBackground(getResources().getDrawable(R.drawable.xiaonuo_on));
						
						searchBtn.setText("搜索");
						searchBtn.setBackground(getResources().getDrawable(R.drawable.btn_blue_color_selector));
					}
					
					return;
				}
				
				noDataRelative.setVisibility(View.GONE);
				layoutAll.setVisibility(View.VISIBLE);
				for (int i = 0; i < data.dataList.size(); i++) {
					mList.add(data.dataList.get(i));
				}
				
				/**
				 * 为适配器设置数据
				 */
				commonObjectAdapter = new CommonObjectAdapter(mList);
				// Every full load builds a new adapter over the same mList; MyAdapter supplies the
				// row views.
				commonObjectAdapter.setCommonAdapterCallBack(new MyAdapter());
				mListView.setAdapter(commonObjectAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes mList directly, so the item opened always matches
						// the row tapped.
						PatientManageItem p = (PatientManageItem) mList.get(position);
						String username = p.name;
						
						if(StringUtilBase.stringIsEmpty(username)){
							username = "未知";
						}
						int index = 1;
						Intent intent = new Intent(getActivity(),
								DataInfoActivity.class);
						intent.putExtra("defaultIndex", index);
						intent.putExtra("uid", p.uid);
						intent.putExtra("username", username);
						intent.putExtra("yjtime", p.testtime);
						intent.putExtra("doctorType", "1");
						intent.putExtra("enuo_type", EnuoDoctor.ENUO_PATIENT_MANAGE);
						startActivity(intent);
					}

				});
				
				// Ends the header refresh and shows the local time of this load.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
				
				break;
			case MSG_GET_PATIENT_LIST_FAIL:
				hideProgressDialog(false, false);
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
				
			case MSG_PATIENT_LIST_MORE_SUCCESS:
				hideProgressDialog(false, false);
				ArrayList<PatientManageItem> lists = (ArrayList<PatientManageItem>) msg.obj;
				
				// The page counter moves only when rows came back. For example, from page 2 a
				// load-more asks for page 3; an empty reply leaves mCurrentPage at 2, so the next
				// pull asks for page 3 again.
				if (lists != null && lists.size() > 0) {
					commonObjectAdapter.notifyDataSetChanged();
					mCurrentPage++;
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_PATIENT_LIST_MORE_FAIL:
				hideProgressDialog(false, false);
				mPullToRefreshView.onFooterRefreshComplete();
				break;
				
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, true);
				mPullToRefreshView.onHeaderRefreshComplete();
				break;

			default:
				break;
			}

		};
	};
	
	@Override
	public void RequestComplete(Object object, Object data) {
		hideProgressDialog(false, false);
		// object is the request name given to WebApi, which picks the handling path.
		if (object.equals(REQUEST_GET_PATIENT_LIST)) {
			mHandler.obtainMessage(MSG_GET_PATIENT_LIST_SUCCESS, data).sendToTarget();
		}else if(object.equals(REQUEST_PATIENT_LIST_MORE)){
			// Load-more rows are added to mList here, before the handler calls
			// notifyDataSetChanged, so the adapter first sees them when notified.
			PatientManageMain main = (PatientManageMain) data;
			ArrayList<PatientManageItem> lists = main == null ? null : main.dataList;
			if(lists!=null && lists.size()>0){
				for(int i=0;i< lists.size();i++){
					PatientManageItem patientManageItem = lists.get(i);
					mList.add(patientManageItem);
				}
			}
			mHandler.obtainMessage(MSG_PATIENT_LIST_MORE_SUCCESS, lists).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorNo, String strMsg) {
		hideProgressDialog(false, false);
		// A failed full load posts MSG_CHECK_NETWORK, which ends the header refresh.
		if (object.equals(REQUEST_GET_PATIENT_LIST)) {
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}else if(object.equals(REQUEST_PATIENT_LIST_MORE)){
			mHandler.obtainMessage(MSG_PATIENT_LIST_MORE_FAIL).sendToTarget();
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Header pull reloads page 1 with the current search text.
		request(false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		request(true);
	}


	/**
	 * Builds a full or load-more request from the current search text. Unlike request(String), it
	 * skips the login check.
	 */
	public void request(boolean requestMore) {
		int page = 1;
		String requestName = null;
		if(requestMore){
			requestName = REQUEST_PATIENT_LIST_MORE;
			// the page counter itself only advances once more data has arrived
			page = mCurrentPage + 1;
		}else{
			requestName = REQUEST_GET_PATIENT_LIST;
			mCurrentPage = page;
		}
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(getActivity());
		// Sends the raw EditText text untrimmed, while the search button trims it.
		WebApi.getPatientManageList(this, requestName,doctor.doctorId,doctor.hospitalid,editTextSearch.getText().toString(),page);
	}
	
	/**
	 * Builds each row from the PatientManageItem at its position in mList.
	 */
	private class MyAdapter implements CommonObjectAdapter.CommonAdapterCallBack{
		@Override
		public View getItemView(List<Object> list, final int position, View view,
				ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			// A view is inflated only the first time a position is shown; later calls reuse it and
			// rebind the fields below.
			if (hashMap.get(position) == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.patient_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemDate = (TextView) view
						.findViewById(R.id.patient_time_textview);
				viewHolder.itemName = (TextView) view
						.findViewById(R.id.patient_name_textview);
				viewHolder.itemType = (TextView) view
						.findViewById(R.id.patient_type_textview);
				viewHolder.imagePhoto = (CircularImageView) view
						.findViewById(R.id.patient_imageview);

				hashMap.put(position, view);
				view.setTag(viewHolder);
			} else {
				view = hashMap.get(position);
				viewHolder = (ViewHolder) view.getTag();
			}

			PatientManageItem patientManageItem = (PatientManageItem) mList.get(position);

			viewHolder.itemDate.setText(patientManageItem.testtime);
			viewHolder.itemName.setText(patientManageItem.name);
			imageLoader.displayImage(patientManageItem.head, viewHolder.imagePhoto);
			
	        // Shows the blood type followed by "患者", or "未知" when it is empty.
	        if(!StringUtilBase.stringIsEmpty(patientManageItem.bloodtype)){
	        	viewHolder.itemType.setText(patientManageItem.bloodtype+"患者");
	        }else{
	        	viewHolder.itemType.setText("未知");
	        }
	        
			return view;
		}
		
		class ViewHolder {
			TextView itemDate;
			TextView itemName;
			TextView itemType;
			CircularImageView imagePhoto;
		}
		
	}

}
