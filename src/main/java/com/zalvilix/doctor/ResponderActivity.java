/*
 * Lets a doctor work with two lists of questions in two tabs on one screen: questions open for
 * answering, and the doctor's own questions. onCreate asks for the doctor's permission record and
 * authentication state. When the permission reply's answer state is "1", mHandler builds both
 * lists, loads the first page of each and shows the tab bar; otherwise it shows relativeLayout.
 * RequestComplete and RequestError turn each request tag into a message for mHandler, and flag
 * (the active tab) decides which list a pull-to-refresh reloads or extends. Opening a row in the
 * second tab first logs into the chat service if needed, and a one-second timer gives up on that
 * login after five ticks.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.OuthorityBean;
import com.zalvilix.doctor.data.net.ResponderBean;
import com.zalvilix.doctor.utils.Const;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应答拿了问题界面.
 */
public class ResponderActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener,View.OnClickListener,AsyncRequest,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**请求获取用户中心信息接口数据的标识*/
	private final static String GETDATA_ENUO_DOCTOR_INFO = "getdata_enuo_doctor_info";

	/**
	 * Message codes for mHandler: codes 100 to 108 carry first-page, permission and doctor-info
	 * replies, and codes 200 to 204 carry load-more replies; each code must stay unique within the
	 * handler's switch.
	 */
	private static final int MSG_GET_ASK_LIST_SUCCESS = 100;
	private static final int MSG_GET_ASK_LIST_FAIL = 101;
	private static final int MSG_CHECK_NETWORK = 102;
	private static final int MSG_GET_ANSWER_LIST_SUCCESS = 103;
	private static final int MSG_GET_ANSWER_LIST_FAIL = 104;
	private static final int MSG_GET_OUTHORITY_LIST_SUCCESS = 105;
	private static final int MSG_GET_OUTHORITY_LIST_FAIL = 106;
	private static final int MSG_APP_GET_ENUO_INFO_SUCCESS = 108;
	private static final int MSG_GET_ASK_LIST_MORE_SUCCESS = 200;
	private static final int MSG_GET_ASK_LIST_MORE_FAIL = 201;
	private static final int MSG_GET_ANSWER_LIST_MORE_SUCCESS = 203;
	private static final int MSG_GET_ANSWER_LIST_MORE_FAIL = 204;
	/**聊天登录计时*/
	private static final int MSG_TIMER_NETWORK = 500;

	/**查询权限*/
	private static final String REQUEST_GET_OUTHORITY_LIST = "REQUEST_GET_OUTHORITY_LIST";
	private TopBar topbar;
	private TextView tvRR;
	/**权限*/
	private OuthorityBean outhorityBean;
	/**
	 * Holds the answer state from the permission reply, where "1" turns on the two-tab view; it
	 * stays null until that reply arrives.
	 */
	private String on_off;
	/**
	 * One pull-to-refresh container per tab; only the active tab's container is made visible.
	 */
	private PullToRefreshView mResDocPullToRefreshView,mResAgreePullToRefreshView;
	private ListView agreedList;
	private CommonObjectAdapter agreedObjectAdapter;
	private ListView orderList;
	/**
	 * Counts one-second timer ticks during a chat login; it is reset to 0 when a login starts,
	 * succeeds or fails, and when it reaches 5.
	 */
	private int timeLine;
	private CommonObjectAdapter orderObjectAdapter;
	private LinearLayout chooseLayout;
	private LinearLayout mOutpatientLayout;
	/**图片加载器*/
	protected ImageLoader imageLoader;
	/**图片的显示属性*/
	protected DisplayImageOptions options;
	/**
	 * 问题
	 */
	private RelativeLayout relativeLayout,relayout_no_data;
	/**
	 * 门诊服务
	 */
	private TextView mOutpatientServiceTV;
	/**
	 * 我的问题(待解答)
	 */
	private TextView mMyOutpatientServiceTV;
	/**
	 * Blocks a second chat login while one is pending: a row click clears it, and success, error
	 * or the five-tick timeout set it back.
	 */
	private boolean isClick = true;
	/**医生已抢的问题*/
	private static final String REQUEST_GET_ANSWER_LIST = "REQUEST_GET_ANSWER_LIST";
	/**医生还没抢的问题*/
	private static final String REQUEST_GET_ASK_LIST = "REQUEST_GET_ASK_LIST";
	private static final String REQUEST_GET_ASK_LIST_MORE = "request_get_ask_list_more";
	private static final String REQUEST_GET_ANSWER_LIST_MORE = "request_get_answer_list_more";
	/**
	 * Backing lists shared with the two adapters; the handler replaces their contents on a
	 * first-page reply, while RequestComplete appends to them on a load-more reply.
	 */
	private ArrayList<Object> mOrderList = new ArrayList<Object>();
	private ArrayList<Object> mAgreedList = new ArrayList<Object>();
	/**
	 * Never reassigned, so initOrderApi and initMyOrderApi always request page 1 and reset their
	 * tab's counter to 1.
	 */
	private int page=1;
	/**
	 * Active tab: 1 is the first list (mOrderList), 2 is the second (mAgreedList); header refresh,
	 * footer refresh and the res_bg_t reload all follow it.
	 */
	private int flag = 1;
	/**医生认证状态：authState 为 0、1、2 时分别记为 1、2、3，其他记为 4*/
	private int authenType;
	/**
	 * A new task is created for each login attempt, but the one timer is shared and only cancelled
	 * in onDestroy.
	 */
	private TimerTask task;
	private Timer timer = new Timer();
	/**
	 * The last page loaded by a pull to load more on the first tab.
	 */
	private int mCurrentPage = 1;
	/**
	 * The last page loaded by a pull to load more on the second tab.
	 */
	private int mAgreedPage = 1;
	/**
	 * Row view caches keyed by list position, hashMap for the first tab and hashMap2 for the
	 * second; a position keeps reusing the view first inflated for it, and entries are never
	 * removed.
	 */
	private HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
	private HashMap<Integer, View> hashMap2 = new HashMap<Integer, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_responder);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		// The shared image loader is initialised here, before any row calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Views must be bound before any request goes out, because every reply path in mHandler
		// touches them.
		initView();
		// The permission reply decides whether the two-tab view or relativeLayout is shown.
		initOuthorityApi(true);
		// Fetches the doctor's authentication state; the handler maps it into authenType, which
		// routes the res_btn click.
		initAuth();
	}

	/**
	 * isShow only controls the progress dialog: onCreate passes true, and the silent refresh from
	 * onResume passes false.
	 */
	public void initOuthorityApi(boolean isShow) {
		if (isShow) {
			showProgressDialog(false);
		}
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
		WebApi.getOuthority(doctor.doctorId, this,
				REQUEST_GET_OUTHORITY_LIST);
	}

	private void initAuth(){
		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(this);
		WebApi.getEnuoDoctorInfoReturnJson(enuo.doctorId, this, GETDATA_ENUO_DOCTOR_INFO);
	}

	private void initView() {
		topbar = ((TopBar) findViewById(R.id.res_doctor_topbar));
		topbar.setTopbarTitle("问题抢答");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		tvRR= (TextView) findViewById(R.id.textview_my_record_service);
		tvRR.setText("回答记录");
		tvRR.setOnClickListener(this);
		mResAgreePullToRefreshView = (PullToRefreshView) findViewById(R.id.res_agreed_pull_refresh_view);
		mResDocPullToRefreshView = (PullToRefreshView) findViewById(R.id.res_doctor_pull_refresh_view);
		mResDocPullToRefreshView.setOnHeaderRefreshListener(this);
		mResDocPullToRefreshView.setOnFooterRefreshListener(this);
		mResAgreePullToRefreshView.setOnHeaderRefreshListener(this);
		mResAgreePullToRefreshView.setOnFooterRefreshListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.res_re_layout);
		relayout_no_data = (RelativeLayout) findViewById(R.id.res_re_layout_no_data);
		findViewById(R.id.res_btn).setOnClickListener(this);
		findViewById(R.id.outpatientTopbarLeftButton).setOnClickListener(this);
		orderList = (ListView) findViewById(R.id.res_doctor_listview);
		agreedList = (ListView) findViewById(R.id.res_agreed_list);
		mOutpatientServiceTV = (TextView) findViewById(R.id.textview_outpatient_service);
		mMyOutpatientServiceTV = (TextView) findViewById(R.id.textview_my_outpatient_service);
		mOutpatientServiceTV.setText("我要抢答");
		mMyOutpatientServiceTV.setText("我的问题");
		mOutpatientServiceTV.setOnClickListener(this);
		mMyOutpatientServiceTV.setOnClickListener(this);
		findViewById(R.id.res_bg_t).setOnClickListener(this);
		mOutpatientLayout = (LinearLayout) findViewById(R.id.outpatient_layout);
		chooseLayout = (LinearLayout) findViewById(R.id.res_choose_top_bar);
	}

	/**
	 * Loads the first 20 questions of the first tab under REQUEST_GET_ASK_LIST and resets
	 * mCurrentPage to 1, so the next load-more asks for page 2.
	 */
	private void initOrderApi(boolean isShow) {
			if (isShow) {
				showProgressDialog(false);
			}
			mCurrentPage = page;
			WebApi.getMyAsks(this, REQUEST_GET_ASK_LIST, 20, page);
	}

	/**
	 * Loads the first 20 entries of the second tab under REQUEST_GET_ANSWER_LIST and resets
	 * mAgreedPage to 1.
	 */
	private void initMyOrderApi(boolean isShow) {
		if (isShow) {
			showProgressDialog(false);
		}
		mAgreedPage = page;
		WebApi.getMyQuestions(LoginUtil.getLoginDoctorId(this), this,
				REQUEST_GET_ANSWER_LIST, 20, page);
	}

	/**
	 * Called on each permission reply whose answer state is "1", so a refresh from onResume
	 * replaces the first tab's adapter and click listener.
	 */
	private void initOrderListView() {
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mOrderList, the list the adapter reads, and the question is
				// passed on to QuestionDetailActivity under request code 0.
				ResponderBean rb = (ResponderBean) mOrderList.get(position);
				Intent intent=new Intent(ResponderActivity.this,QuestionDetailActivity.class);
				intent.putExtra("question", rb);
				startActivityForResult(intent, 0);

			}
		});
		orderObjectAdapter = new CommonObjectAdapter(mOrderList);
		orderObjectAdapter
				.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
					@Override
					public View getItemView(List<Object> data, int position,
							View convertView, ViewGroup parent) {
						final ResponderBean responderBeanAsk = (ResponderBean) data.get(position);
						View itemView;
						ViewHolder holder;
						// Inflates and caches a row only the first time a position is drawn; later
						// calls rebind the cached view, and convertView is not used.
						if (hashMap.get(position) == null) {
							itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_response_ask, null);
							holder = new ViewHolder();
							holder.headIV = ((CircularImageView) itemView.findViewById(R.id.resk_head_image));
							holder.nameTV =  ((TextView)itemView.findViewById(R.id.resk_name));
							holder.contentTV =  ((TextView)itemView.findViewById(R.id.resk_content));
							holder.timeTV =  ((TextView)itemView.findViewById(R.id.resk_time));
							hashMap.put(position, itemView);
							itemView.setTag(holder);
						} else {
							itemView = hashMap.get(position);
							holder = (ViewHolder) itemView.getTag();
						}
						imageLoader.displayImage(responderBeanAsk.getHead(), holder.headIV);
						holder.nameTV.setText(responderBeanAsk.getName());
						holder.contentTV.setText(responderBeanAsk.getMessages());
						// The first tab shows when a question was added (getAddtime), while the
						// second tab shows getSolvetime.
						String time = DateUtilBase.getStandardTime(responderBeanAsk.getAddtime());
						holder.timeTV.setText(time);
						return itemView;
					}

					class ViewHolder {
						CircularImageView headIV;
						TextView nameTV;
						TextView contentTV;
						TextView dateTV;
						TextView timeTV;
					}
				});
		orderList.setAdapter(orderObjectAdapter);
	}

	/**
	 * When QuestionDetailActivity (request code 0) returns RESULT_OK, both lists are reloaded and
	 * the screen switches to the second tab. The empty view is decided from mAgreedList's size
	 * before the reload reply comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				initMyOrderApi(true);
				initOrderApi(false);
				flag = 2;
				// The unselected tab's label turns green and the selected one turns white, the
				// same scheme used by the tab clicks in onClick.
				mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
				mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
				mOutpatientLayout.setBackgroundResource(R.drawable.dispose_selected);
				agreedList.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
				mResAgreePullToRefreshView.setVisibility(View.VISIBLE);
				mResDocPullToRefreshView.setVisibility(View.GONE);
				if(flag == 2 && mAgreedList.size() == 0){
					relayout_no_data.setVisibility(View.VISIBLE);
				}else{
					relayout_no_data.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Starts a chat login for the row at position and opens the chat on success. The timer posts
	 * MSG_TIMER_NETWORK every second starting after one second, so mHandler drops the dialog after
	 * five ticks, about five seconds. Callbacks go through runOnUiThread so the dialog, the flags
	 * and the views are changed on the main thread.
	 */
	private void loginEMChat(final int position) {
		showProgressDialog(false);
		task = new TimerTask() {
			@Override
			public void run() {
				Message mTime = new Message();
				mTime.what = MSG_TIMER_NETWORK;
				mHandler.sendMessage(mTime);
			}
		};
		timeLine = 0;
		timer.schedule(task, 1000, 1000);
		// The chat user name is the doctor's id with "_doct" appended.
		EMChatManager.getInstance().login(
				LoginUtil.getEnuoDoctor(this).doctorId + "_doct", "<chat_password>",
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Cancelling the task stops further ticks, so the timeout branch
								// cannot fire after a successful login.
								task.cancel();
								timeLine = 0;
								isClick = true;
								// Groups and conversations are loaded before goChat, so the chat
								// screen starts with local history available.
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								LogUtilBase.LogD("main", "登陆聊天服务器成功！");
								hideProgressDialog(false, false);
								goChat(position);
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LogUtilBase.LogD("main", "登陆聊天服务器失败！");
								hideProgressDialog(false, false);
								task.cancel();
								timeLine= 0;
								isClick = true;
								UIHelper.showToast(ResponderActivity.this, R.string.em_chat_login_fail, Gravity.BOTTOM);
							}
						});
					}
				});
	}

	/**
	 * Reads the row from mAgreedList, stores "isPri" as false in ShareConfig, then starts
	 * ChatActivity with the asker's uid, mid, name and head image; "noBar" is set to true.
	 */
	private void goChat(int position){
		ResponderBean responderBean = (ResponderBean) mAgreedList.get(position);
		Intent intent = new Intent(ResponderActivity.this,ChatActivity.class);
		ShareConfig.setConfig(this, "isPri", false);
		intent.putExtra("uId", responderBean.getUid());
		intent.putExtra("mid", responderBean.getMid());
		intent.putExtra("noBar", true);
		intent.putExtra("userName", responderBean.getName());
		intent.putExtra("headImage", responderBean.getHead());
		startActivity(intent);
	}

	private void initAgreedListView() {
		agreedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// While not logged in, only the first click starts a login; further clicks are
				// ignored until isClick is set back.
				if(!EMChat.getInstance().isLoggedIn()){
					if(isClick){
						isClick = false;
						loginEMChat(position);
					}
				} else {
					// When already logged in, the chat screen opens at once; otherwise the login
					// success callback opens it.
					goChat(position);
				}
			}
		});
		agreedObjectAdapter = new CommonObjectAdapter(mAgreedList);
		agreedObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
					@Override
					public View getItemView(List<Object> data, int position,
							View convertView, ViewGroup parent) {
						// Same caching scheme as the first tab, but it uses hashMap2 and the
						// item_responder_mine layout.
						final ResponderBean responderBean = (ResponderBean) data.get(position);
						View itemView;
						ViewHolder holder;
						if(hashMap2.get(position) == null){
							itemView = LayoutInflater.from(getApplicationContext())
									.inflate(R.layout.item_responder_mine, null);
							holder = new ViewHolder();
							holder.headIV = ((CircularImageView) itemView.findViewById(R.id.res_head_image));
							holder.nameTV = ((TextView) itemView.findViewById(R.id.res_name));
							holder.contentTV = ((TextView) itemView.findViewById(R.id.res_content));
							holder.timeTV = ((TextView) itemView.findViewById(R.id.res_time));
							hashMap2.put(position, itemView);
							itemView.setTag(holder);
						} else {
							itemView = hashMap2.get(position);
							holder = (ViewHolder) itemView.getTag();
						}
						imageLoader.displayImage(responderBean.getHead(), holder.headIV);
						holder.nameTV.setText(responderBean.getName());
						holder.contentTV.setText(responderBean.getMessages());
						String time = DateUtilBase.getStandardTime(responderBean.getSolvetime());
						holder.timeTV.setText(time);
						return itemView;
					}

					class ViewHolder {
						CircularImageView headIV;
						TextView nameTV;
						TextView contentTV;
						TextView dateTV;
						TextView timeTV;
					}
				});
		agreedList.setAdapter(agreedObjectAdapter);
	}


	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * Const.ISREFRESHASK is a static flag; when set, it is cleared and the permission request runs
	 * again without a dialog. On answer state "1" that rebuilds both lists and returns the view to
	 * the first tab.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Const.ISREFRESHASK) {
			Const.ISREFRESHASK = false;
			initOuthorityApi(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the shared timer so no tick is posted once the activity is gone.
		timer.cancel();
	}

	/**
	 * Created during construction on the main thread, so every message is handled on the main
	 * thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted by RequestError for every failed request, ahead of the tag-specific failure
			// message.
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, false);
				UIHelper.showToast(ResponderActivity.this,
						R.string.data_parse_fail, Gravity.CENTER);
				break;
			// A first-page reply replaces the first tab's list. An empty or null reply leaves it
			// empty and completes the header without a time stamp. The no-data view is shown only
			// while the first tab is active.
			case MSG_GET_ASK_LIST_SUCCESS:
				mOrderList.clear();
				ArrayList<ResponderBean> rbs = (ArrayList<ResponderBean>) msg.obj;
				if (rbs != null && rbs.size() > 0) {
					for (int i = 0; i < rbs.size(); i++) {
						ResponderBean responderBean = rbs.get(i);
						mOrderList.add(responderBean);
					}
					orderObjectAdapter.notifyDataSetChanged();
					mResDocPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
				} else {
					mResDocPullToRefreshView.onHeaderRefreshComplete();
					on_off.equals("1");
				}
				if(flag == 1 && mOrderList.size() == 0){
					relayout_no_data.setVisibility(View.VISIBLE);
				}else{
					relayout_no_data.setVisibility(View.GONE);
				}
				hideProgressDialog(false, false);
				break;
			case MSG_GET_ASK_LIST_FAIL:
				mResDocPullToRefreshView.onHeaderRefreshComplete();
				break;
			// Replaces the second tab's list in the same way, but this case does not update the
			// no-data view.
			case MSG_GET_ANSWER_LIST_SUCCESS:
				mAgreedList.clear();
				ArrayList<ResponderBean> rb = (ArrayList<ResponderBean>) msg.obj;
				if (rb != null && rb.size() > 0) {
					for (int i = 0; i < rb.size(); i++) {
						ResponderBean responderBean = rb.get(i);
						mAgreedList.add(responderBean);
					}
					agreedObjectAdapter.notifyDataSetChanged();
					mResAgreePullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
				} else {
					mResAgreePullToRefreshView.onHeaderRefreshComplete();
				}
				hideProgressDialog(false, false);
				break;
			case MSG_GET_ANSWER_LIST_FAIL:
				mResAgreePullToRefreshView.onHeaderRefreshComplete();
				break;
			case MSG_GET_OUTHORITY_LIST_SUCCESS:
				outhorityBean = (OuthorityBean) msg.obj;
				if (outhorityBean != null) {
					on_off = outhorityBean.getAnswer_state();
					// Answer state "1" selects the first tab, requests both first pages, builds
					// both adapters and hides the top bar in favour of the tab bar; any other
					// state only reveals relativeLayout.
					if (on_off.equals("1")) {
						flag = 1;
						mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
						mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
						mOutpatientLayout.setBackgroundResource(R.drawable.yujing_selected);
						initOrderApi(false);
						initMyOrderApi(false);
						initOrderListView();
						initAgreedListView();
						relativeLayout.setVisibility(View.GONE);
						chooseLayout.setVisibility(View.VISIBLE);
						topbar.setVisibility(View.GONE);
						orderList.setVisibility(View.VISIBLE);
						mResDocPullToRefreshView.setVisibility(View.VISIBLE);
						agreedList.setVisibility(View.GONE);
						mResAgreePullToRefreshView.setVisibility(View.GONE);
					} else {
						relativeLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MSG_GET_OUTHORITY_LIST_FAIL:
				break;
			// Example: authState "2" gives authenType 3, which sends a res_btn click to
			// SettingActivity. If this reply never arrives, authenType stays 0, and the click goes
			// to IndexActivity.
			case MSG_APP_GET_ENUO_INFO_SUCCESS/* 获取用户中心信息返回Json格式数据成功 */:
				hideProgressDialog(false, false);
				EnuoDoctor enuodoctor_info = (EnuoDoctor) msg.obj;
					if (enuodoctor_info != null) {
						if (enuodoctor_info.authState.equals("0")) {// 没认证
							authenType = 1;
						} else if (enuodoctor_info.authState.equals("1")) {
							authenType = 2;
						} else if(enuodoctor_info.authState.equals("2")){
							authenType = 3;
						}else{
							authenType = 4;
						}
			
					}
				break;
			// The new items were already appended in RequestComplete, so this only redraws and
			// advances the page. Example: mCurrentPage 1, a pull asks for page 2, and 20 items
			// move the counter to 2. An empty reply leaves it at 1, so the next pull asks for page
			// 2 again.
			case MSG_GET_ASK_LIST_MORE_SUCCESS:
				ArrayList<ResponderBean> moreData = (ArrayList<ResponderBean>)msg.obj;
				if(moreData != null && moreData.size()>0) {
					orderObjectAdapter.notifyDataSetChanged();
					mCurrentPage++;
				}
				mResDocPullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_GET_ASK_LIST_MORE_FAIL:
				mResDocPullToRefreshView.onFooterRefreshComplete();
				break;
			// Same rule for the second tab, using mAgreedPage.
			case MSG_GET_ANSWER_LIST_MORE_SUCCESS:
				ArrayList<ResponderBean> moreData2 = (ArrayList<ResponderBean>)msg.obj;
				if(moreData2 != null && moreData2.size()>0) {
					agreedObjectAdapter.notifyDataSetChanged();
					mAgreedPage++;
				}
				mResAgreePullToRefreshView.onFooterRefreshComplete();
				break;
			case MSG_GET_ANSWER_LIST_MORE_FAIL:
				mResAgreePullToRefreshView.onFooterRefreshComplete();
				break;
			// Each tick adds one. On the fifth tick the login is abandoned and the click is
			// re-enabled; the failure toast appears only if the chat SDK still reports no login.
			case MSG_TIMER_NETWORK:
				timeLine++;
				if(timeLine == 5){
					task.cancel();
					timeLine = 0;
					isClick = true;
					hideProgressDialog(false, false);
					if(!EMChat.getInstance().isLoggedIn()){
						UIHelper.showToast(ResponderActivity.this, R.string.em_chat_login_fail, Gravity.BOTTOM);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only authenType 3 (authState "2") opens SettingActivity; every other state opens
		// IndexActivity with "unAuth" set to true.
		case R.id.res_btn:
			if(authenType == 3){
				Intent intent2 = new Intent(ResponderActivity.this,
						SettingActivity.class);
				startActivityAnim(intent2, com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}else{
				Intent intent = new Intent(ResponderActivity.this,
						IndexActivity.class);
				intent.putExtra("unAuth", true);
				startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
			}
			break;
		// Reloads the first page of whichever tab is active, with a progress dialog.
		case R.id.res_bg_t:
			if (flag == 1) {
				initOrderApi(true);
			} else if (flag == 2) {
				initMyOrderApi(true);
			}
			break;
		case R.id.outpatientTopbarLeftButton:
			finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		// Switching tabs only changes colours and visibility; no request is made, and the no-data
		// view follows the size of the list already held.
		case R.id.textview_outpatient_service:
			flag = 1;
			mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
			mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
			mOutpatientLayout.setBackgroundResource(R.drawable.yujing_selected);
			orderList.setVisibility(View.VISIBLE);
			agreedList.setVisibility(View.GONE);
			mResAgreePullToRefreshView.setVisibility(View.GONE);
			mResDocPullToRefreshView.setVisibility(View.VISIBLE);
			if(flag == 1 && mOrderList.size() == 0){
				relayout_no_data.setVisibility(View.VISIBLE);
			}else{
				relayout_no_data.setVisibility(View.GONE);
			}
			break;
		case R.id.textview_my_outpatient_service:
			flag = 2;
			mOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_green));
			mMyOutpatientServiceTV.setTextColor(getResources().getColor(com.zalvilix.lib.R.color.color_white));
			mOutpatientLayout.setBackgroundResource(R.drawable.dispose_selected);
			agreedList.setVisibility(View.VISIBLE);
			orderList.setVisibility(View.GONE);
			mResAgreePullToRefreshView.setVisibility(View.VISIBLE);
			mResDocPullToRefreshView.setVisibility(View.GONE);
			if(flag == 2 && mAgreedList.size() == 0){
				relayout_no_data.setVisibility(View.VISIBLE);
			}else{
				relayout_no_data.setVisibility(View.GONE);
			}
			break;
		// Opens the answer record screen.
		case R.id.textview_my_record_service:
			Intent intent2 = new Intent(ResponderActivity.this,ResponseRecordActivity.class);
			startActivityAnim(intent2, com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		}
	}

	/**
	 * The request tag decides which message is posted. Replies to "more" requests are appended to
	 * mOrderList or mAgreedList here, before the message is sent. The handler then only refreshes
	 * the adapter and advances the page counter of that tab. Replies to the first page are handed
	 * over as they are, and the handler replaces the list with them.
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(REQUEST_GET_ASK_LIST)) {
			mHandler.obtainMessage(MSG_GET_ASK_LIST_SUCCESS, data).sendToTarget();
		}else if(object.equals(REQUEST_GET_ANSWER_LIST)){
			mHandler.obtainMessage(MSG_GET_ANSWER_LIST_SUCCESS, data).sendToTarget();
		}else if(object.equals(REQUEST_GET_OUTHORITY_LIST)){
			mHandler.obtainMessage(MSG_GET_OUTHORITY_LIST_SUCCESS, data).sendToTarget();
		}else if(object.equals(REQUEST_GET_ASK_LIST_MORE)){
			Message msg = mHandler.obtainMessage();
			ArrayList<ResponderBean> list = (ArrayList<ResponderBean>)data;
			if(list != null && list.size()>0) {
				for(int i=0;i<list.size();i++) {
					ResponderBean item = list.get(i);
					mOrderList.add(item);
				}
			}
			msg.what = MSG_GET_ASK_LIST_MORE_SUCCESS;
			msg.obj = list;
			mHandler.sendMessage(msg);
		}else if(object.equals(REQUEST_GET_ANSWER_LIST_MORE)){
			Message msg = mHandler.obtainMessage();
			ArrayList<ResponderBean> list = (ArrayList<ResponderBean>)data;
			if(list != null && list.size()>0) {
				for(int i=0;i<list.size();i++) {
					ResponderBean item = list.get(i);
					mAgreedList.add(item);
				}
			}
			msg.what = MSG_GET_ANSWER_LIST_MORE_SUCCESS;
			msg.obj = list;
			mHandler.sendMessage(msg);
		} else if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
			mHandler.obtainMessage(MSG_APP_GET_ENUO_INFO_SUCCESS, data).sendToTarget();
		}
	}

	/**
	 * MSG_CHECK_NETWORK is posted first for any tag, hiding the dialog and showing a toast. The
	 * tag-specific message then only completes the header or footer refresh. The doctor-info tag
	 * gets no specific message.
	 */
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		if (object.equals(REQUEST_GET_ASK_LIST)) {
			mHandler.obtainMessage(MSG_GET_ASK_LIST_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_ASK_LIST_MORE)){
			mHandler.obtainMessage(MSG_GET_ASK_LIST_MORE_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_ANSWER_LIST)){
			mHandler.obtainMessage(MSG_GET_ANSWER_LIST_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_ANSWER_LIST_MORE)){
			mHandler.obtainMessage(MSG_GET_ANSWER_LIST_MORE_FAIL).sendToTarget();
		}else if(object.equals(REQUEST_GET_OUTHORITY_LIST)){
			mHandler.obtainMessage(MSG_GET_OUTHORITY_LIST_FAIL).sendToTarget();
		}
	}

	/**
	 * A pull at the bottom loads the next page of the active tab; flag is only ever set to 1 or 2.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(flag == 2){
			requestResAgree(true);
		}else if(flag == 1){
			requestResDoc(true);
		}
	}

	/**
	 * A pull at the top reloads page 1 of the active tab and resets that tab's counter.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(flag == 2){
			requestResAgree(false);
		}else if(flag == 1){
			requestResDoc(false);
		}
	}


	/**
	 * The local page shadows the field. A load-more asks for mCurrentPage + 1 but does not advance
	 * the counter: mHandler advances it only when the reply is non-empty. Example: with
	 * mCurrentPage 3 the request is for page 4, and a refresh resets the counter to 1.
	 */
	public void requestResDoc(boolean isMore) {
		String request;
		int page = 1;
		if (isMore) {
			request = REQUEST_GET_ASK_LIST_MORE;
			page = mCurrentPage + 1;
		} else {
			request = REQUEST_GET_ASK_LIST;
			mCurrentPage = page;
		}

		WebApi.getMyAsks(this, request, 20, page);

	}

	/**
	 * This uses its own counter, mAgreedPage, so paging on one tab does not change which page
	 * the other tab asks for next. Pages are 20 items each.
	 */
	public void requestResAgree(boolean isMore) {
		String request;
		int page = 1;
		if (isMore) {
			request = REQUEST_GET_ANSWER_LIST_MORE;
			// The counter is not advanced here; MSG_GET_ANSWER_LIST_MORE_SUCCESS advances it only
			// when the reply is non-empty.
			page = mAgreedPage + 1;
		} else {
			request = REQUEST_GET_ANSWER_LIST;
			mAgreedPage = page;
		}

		WebApi.getMyQuestions(LoginUtil.getLoginDoctorId(this), this,
				request, 20, page);
	}

}
