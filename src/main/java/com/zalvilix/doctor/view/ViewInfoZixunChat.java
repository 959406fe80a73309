/*
 * Shows one consultation thread between the logged-in doctor and a user, lets the doctor post into
 * it, and edits an auto-reply text. showData starts a full load of page 1. Every WebApi call
 * passes this view and a tag string, and RequestComplete or RequestError branch on that tag: they
 * merge pages into mCommentList, then post a what-code to mHandler, which redraws the list and
 * sets its scroll position. The first successful full load starts a one-minute poll of page 1, and
 * detaching the view stops it. The time of the last shown item is stored under the
 * "appViewInfoZiXunChat" config key, and the poll uses it to drop items that are already shown.
 */
package com.zalvilix.doctor.view;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalvilix.doctor.DataInfoActivity;
import com.zalvilix.doctor.adapter.ZixunCommentListAdapter;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.ZixunComment;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.EmojiFilter;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.OnMyFocusChangeListener;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.DynamicListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the constructor taking the activity and an origin flag exists, so the lint check for
 * inflatable view constructors is suppressed. The view is both the network callback target and the
 * pull-down/pull-up listener of its list.
 */
@SuppressLint("ViewConstructor")
public class ViewInfoZixunChat extends LinearLayout implements AsyncRequest, DynamicListView.DynamicListViewListener {
	/**
	 * Poll period in milliseconds: 60 * 1000 = 60000, one minute between requests for the newest
	 * page.
	 */
	private static final int ASK_NOTIFICATION_TIME = 60 * 1000; //提问通知提示 间隔
	private DataInfoActivity mDataInfoActivity = null;
	private EditText mLiuyanContentEditText = null; //留言输入框

	private DynamicListView mRefreshListView = null; //下拉刷新,上拉更多
	private ZixunCommentListAdapter mCommentListAdapter = null;
	/**
	 * Shared with the adapter and ordered oldest first, newest last. It stays null until the first
	 * full load; the top-more and bottom-more branches of RequestComplete check for that before
	 * touching it.
	 */
	private LinkedList<ZixunComment> mCommentList = null;
	
	/**
	 * Highest page of older history merged so far. A full reload resets it to 1, and it only
	 * advances after a top-more result that is not empty.
	 */
	private int mPage = 1; //当前列表的页数
	/**
	 * Non-null exactly while polling runs; start and stop both test it, so only one timer is kept.
	 */
	private Timer mRefreshDataTimer = null; //定时刷新,询问是否有最新评论
	
	/**
	 * Tags handed to WebApi with each request and compared with equals against the object passed
	 * back to RequestComplete and RequestError.
	 */
	private String REQUEST_COMMENT_LIST = "request_comment_list";
	private String REQUEST_COMMENT_LIST_TOP_MORE = "request_comment_list_top_more";
	private String REQUEST_COMMENT_LIST_NEW = "request_comment_list_new";
	private String REQUEST_COMMENT_LIST_BOTTOM_MORE = "request_comment_list_bottom_more";
	private String REQUEST_SUBMIT_LIUYAN = "request_submit_liuyan";
	private String REQUEST_SUBMIT_AUTO_REPLAY_CONTENT = "request_submit_auto_replay_content";
	/**
	 * What-codes posted to mHandler; the codes ending in 1 signal failure.
	 */
	private final int MSG_COMMENT_LIST_SUCCESS = 10;
	private final int MSG_COMMENT_LIST_TOP_MORE_SUCCESS = 20;
	private final int MSG_COMMENT_LIST_TOP_MORE_FAIL = 21;
	
	private final int MSG_COMMENT_LIST_UPDATE_SUCCESS = 30;
	private final int MSG_COMMENT_LIST_BOTTOM_MORE_SUCCESS = 40;
	private final int MSG_COMMENT_LIST_BOTTOM_MORE_FAIL = 41;
	
	private final int MSG_SUBMIT_LIUYAN_SUCCESS = 50;
	private final int MSG_SUBMIT_LIUYAN_FAIL = 51;
	private final int MSG_SUBMIT_AUTOREPLAY_SUCCESS = 52;
	
	private EditText mAutoReplayEditText = null;
	private Button mAutoReplaySaveButton = null;
	/**
	 * Origin flag: 0 hides the auto-reply settings button, and 1 together with doctorlevel 1 hides
	 * the message input bar.
	 */
	private int mIsFrom = 0;
	
	public ViewInfoZixunChat(DataInfoActivity context,int isfrom) {
		super(context);
		mDataInfoActivity = context;
		mIsFrom = isfrom;
		// The layout must be inflated into this view before init looks up its children; the bottom
		// bar width is set here and again on each configuration change.
		LayoutInflater.from(context).inflate(R.layout.view_info_zixun_chat, this, true);
		init();
		updateChatBottomLayout();
	}
	
	/**
	 * 根据横竖屏，适配界面大小
	 */
	private void updateChatBottomLayout(){
		LinearLayout layout_liuyan = (LinearLayout) findViewById(R.id.layout_liuyan);
		
		WindowManager windowManager = mDataInfoActivity.getWindowManager(); 
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth(); //获取屏幕 宽度
		int height = display.getHeight();//获取屏幕 高度
		
		// Portrait (width < height) lets the input bar fill the width; otherwise it takes 70% of
		// the screen width, e.g. 1920 px wide gives (int)(1920*0.7) = 1344. A square display takes
		// the else branch.
		if (width < height) {
			layout_liuyan.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		}else{
			layout_liuyan.getLayoutParams().width = (int)(width*0.7);
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		LogUtilBase.LogD(null, "ViewInfoZixunChat onConfigurationChanged"); 
		updateChatBottomLayout();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Ends polling so the timer stops firing requests for a view that is no longer attached.
		stopRefreshTimer();
	}

	private void init() {
		mRefreshListView = (DynamicListView ) findViewById(R.id.liuyan_listview);
		
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnMoreListener(this);
		mRefreshListView.setRefreshMoreData();
		
		//底部，发表留言相关
		mLiuyanContentEditText = (EditText) findViewById(R.id.liuyanEdittext);
		// setFilters replaces the whole filter array, so EmojiFilter becomes the only filter on
		// this field.
		mLiuyanContentEditText.setFilters(new InputFilter[]{new EmojiFilter()});
		mLiuyanContentEditText.setOnFocusChangeListener(new OnMyFocusChangeListener(mDataInfoActivity));
		LinearLayout liuyan_layout = (LinearLayout) findViewById(R.id.layout_liuyan);
		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mDataInfoActivity);
		if(enuo.doctorlevel==1&&mIsFrom==1){
			liuyan_layout.setVisibility(View.GONE);
		}else{
			liuyan_layout.setVisibility(View.VISIBLE);
		}
		Button submitLiuyanBtn = (Button) findViewById(R.id.submitLiuyanBtn);
		// Each button gets its own listener instance, but all of them share the id switch in
		// MyViewOnClickListener.
		submitLiuyanBtn.setOnClickListener(new MyViewOnClickListener());
		
		//底部，自动回复相关
		ImageButton settingImageButton = (ImageButton) findViewById(R.id.dataInfoSettingImageButton);
		settingImageButton.setOnClickListener(new MyViewOnClickListener());
		if (mIsFrom==0) {
			settingImageButton.setVisibility(View.GONE);
		}
		
		mAutoReplayEditText = (EditText) findViewById(R.id.autoReplayEditText);
		mAutoReplayEditText.setFilters(new InputFilter[]{new EmojiFilter()});
		
		mAutoReplaySaveButton =  (Button) findViewById(R.id.autoReplaySaveBtn);
		mAutoReplaySaveButton.setOnClickListener(new MyViewOnClickListener());
		
		CheckBox autoReplay = (CheckBox) findViewById(R.id.autoReplayCheckbox);
		
		// The checkbox state and auto-reply text are restored from local config. setChecked runs
		// before the listener is attached, so restoring does not write the config back.
		boolean flag = AppConfig.getConfigBoolean("appDataInfoAutoState", false);
		autoReplay.setChecked(flag);
		autoReplayContentStateDowith(flag); //初始化时，自适应状态
		
		String autoContent = AppConfig.getConfigString("appDataInfoAutoContent", "");
		mAutoReplayEditText.setText(autoContent);
		autoReplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once. Unchecking makes the text field unfocusable but
				// keeps its text.
				AppConfig.setConfig("appDataInfoAutoState", buttonView.isChecked());
				autoReplayContentStateDowith(buttonView.isChecked());
			}
		});
	}
	

	private void showHideAutoReplayLayout(boolean isShow) {
		LinearLayout autoLayout = (LinearLayout) findViewById(R.id.autoReplayLayout);
		if (isShow) {
			autoLayout.setVisibility(View.VISIBLE);
		}else {
			autoLayout.setVisibility(View.GONE);
		}
	}
	
	private void autoReplayContentStateDowith(boolean isEnable) {
		// Focusability is the only lock on the field; with both flags false, taps cannot focus it
		// for editing.
		mAutoReplayEditText.setFocusable(isEnable);
		mAutoReplayEditText.setFocusableInTouchMode(isEnable);
	}
	
	/**
	 * Shows the activity's progress dialog, which the full-list success path or error path hides,
	 * then requests page 1.
	 */
	public void showData() {
		mDataInfoActivity.showProgressDialog(true);
		requestAllComment(false);
	}
	
	/**
	 * 刷新所有的 留言列表
	 * @param isMore 是否加载更多（较早的）数据
	 */
	private void requestAllComment (boolean isMore) {
		// The user id and service type come from the activity singleton, not from
		// mDataInfoActivity.
		DataInfoActivity dataInfoActivity = DataInfoActivity.getInstance();
		Log.i("ViewInfoZiXunChat", "" + dataInfoActivity.mUid);
		String request = "";
		int page = 1;
		// A top pull asks for page mPage + 1 without changing mPage, e.g. mPage 3 requests page 4.
		// The success handler increments mPage only if items came back, so a failed or empty fetch
		// retries the same page.
		if (isMore) {
			request = REQUEST_COMMENT_LIST_TOP_MORE;
			page = mPage + 1;
		}else {
			request = REQUEST_COMMENT_LIST;
			mPage = 1;
		}
		WebApi.getDataInfoMessageList(LoginUtil.getLoginDoctorId(mDataInfoActivity), dataInfoActivity.mUid, 
				dataInfoActivity.mDoctType, page, ViewInfoZixunChat.this, request);
	}
	
	/**
	 * 刷新最新的 留言列表
	 * @param request_flag
	 */
	private void requestNewComment (String request_flag) {
		DataInfoActivity dataInfoActivity = DataInfoActivity.getInstance();
		// Always asks for page 1, the newest items. The tag decides whether the reply is handled
		// as a poll or a pull-up, and both append through addLastDataList.
		WebApi.getDataInfoMessageList(LoginUtil.getLoginDoctorId(mDataInfoActivity), dataInfoActivity.mUid, 
				dataInfoActivity.mDoctType, 1, ViewInfoZixunChat.this, request_flag);
	}
	
	/**
	 * 定时刷新回复列表
	 */
	private void startRefreshTimer() {
		if (mRefreshDataTimer == null) {
			mRefreshDataTimer = new Timer();
			// A delay of 0 fires the first poll at once, then every ASK_NOTIFICATION_TIME. The
			// TimerTask runs on the Timer's own thread, not the main thread.
			mRefreshDataTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					requestNewComment(REQUEST_COMMENT_LIST_NEW);
				}
			} , 0, ASK_NOTIFICATION_TIME);
		}
	}
	/**
	 * 停止刷新
	 */
	private void stopRefreshTimer() {
		if (mRefreshDataTimer != null) {
			// cancel ends the schedule, and nulling the field lets a later full load start a new
			// timer.
			mRefreshDataTimer.cancel();
			mRefreshDataTimer.purge();
			mRefreshDataTimer = null;
		}
	}
	/**
	 * 发送留言内容
	 */
	private void sendLiuyanContent() {
		// 留言内容发送
		String content = mLiuyanContentEditText.getText().toString().trim();
		// The text is trimmed first, so a message made only of spaces shows the prompt toast
		// instead of being sent.
		if (StringUtilBase.stringIsEmpty(content)) {
			UIHelper.showToast(mDataInfoActivity, R.string.input_liuyan, Gravity.CENTER);
		} else {
			// The input is cleared only after the server accepts the message.
			sendContent(content);
		}
	}
	
	/**
	 * 发送留言
	 */
	public void sendContent(String message){
		// Builds the post body from the logged-in doctor profile and the activity's current user
		// name and service type; the user id goes as a separate argument. Being public, it sends
		// without the empty check done in sendLiuyanContent.
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mDataInfoActivity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("hospitalid", enuoDoctor.hospitalid);
		params.put("name", mDataInfoActivity.mUserName);
		params.put("doctid", enuoDoctor.doctorId);
		params.put("doctname", enuoDoctor.name);// 当前回复医生
		params.put("message", message);
		params.put("servicetype", mDataInfoActivity.mDoctType);
		
		WebApi.getDataInfoSendMessage(mDataInfoActivity.mUid, params, this, REQUEST_SUBMIT_LIUYAN);
	}
	
	/**
	 * 添加数据到链表头部
	 * @param dataList
	 */
	public void addFirstDataList (LinkedList<ZixunComment> dataList) {
		if (dataList != null && dataList.size()>0) {
			// Walking from the last element down and calling addFirst each time keeps the batch in
			// its own order ahead of existing items: batch [a,b] onto [c] gives [b,c], then
			// [a,b,c]. A null or empty batch leaves the list untouched.
			for (int i=dataList.size()-1; i>=0; i--) { //反向添加到头部
				ZixunComment comment = dataList.get(i);
				mCommentList.addFirst(comment);
			}
		}else {
			return;
		}
	}
	
	/**
	 * 添加数据到链表 尾部
	 * @param dataItem
	 */
	public void addLastDataSimple(ZixunComment dataItem) {
		if (dataItem != null) {
			mCommentList.addLast(dataItem);
		}
	}
	
	/**
	 * 添加比已保存时间新的数据到链表尾部
	 * @param dataList
	 */
	public void addLastDataList (LinkedList<ZixunComment> dataList) {
		if (dataList != null && dataList.size()>0) {
			// Only items strictly newer than the saved time are appended, so fetching page 1 again
			// does not duplicate shown messages. Example: saved 1000 and batch times 900, 1000,
			// 1100 appends only 1100, keeping batch order.
			long time = AppConfig.getConfigLong("appViewInfoZiXunChat", 0);
			
			for (int i=0; i<dataList.size(); i++) {
				if (time < dataList.get(i).time) {
					ZixunComment comment = dataList.get(i);
					mCommentList.addLast(comment);
				}
			}
		}
		//保存 获取到 留言记录时间
		if (mCommentList.size() > 0) {
			// The tail item's time is saved even when nothing was added, so the mark always
			// follows whatever now sits last. This needs mCommentList to be non-null.
			AppConfig.setConfig("appViewInfoZiXunChat", mCommentList.get(mCommentList.size()-1).time);
		}
	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds the view, so list and adapter
	 * changes posted from network callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	public	Handler mHandler = new Handler() {
		//当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(Message msg) {	
			switch (msg.what) {
			case MSG_COMMENT_LIST_SUCCESS: // 全部数据刷新 获取评论的留言列表
				// A full load replaces the list object and builds a new adapter over it. Later
				// merges change this same list, so notifyDataSetChanged is enough for them.
				mCommentList = (LinkedList<ZixunComment>) msg.obj;
				if (mCommentList == null) {
					mCommentList = new LinkedList<ZixunComment>();
				}else if (mCommentList.size() > 0) {
					AppConfig.setConfig("appViewInfoZiXunChat", mCommentList.get(mCommentList.size()-1).time);
				}
				
				mCommentListAdapter = new ZixunCommentListAdapter(mDataInfoActivity,ViewInfoZixunChat.this,mCommentList);
				mRefreshListView.setAdapter(mCommentListAdapter);
				// Jumps to the last row and sets always-scroll mode, so rows added later keep the
				// view at the bottom.
				mRefreshListView.setSelection(mRefreshListView.getCount() - 1);
				mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//自动滚动到底部
				mDataInfoActivity.hideProgressDialog(false,false);
				// Polling starts only here, once mCommentList is non-null, because the poll path
				// appends to it without a null check.
				startRefreshTimer();
				mDataInfoActivity.showHideNewZixunNum(false); //所有数据刷新完成 隐藏新回复数量
				break;
			case MSG_COMMENT_LIST_UPDATE_SUCCESS: // 最新数据刷新
				// Items were already merged in RequestComplete, so this case only refreshes the
				// adapter and scrolls to the newest row.
				if (mCommentList != null && mCommentList.size()>0) {
					mCommentListAdapter.notifyDataSetChanged();
					mRefreshListView.setSelection(mCommentList.size()-1);
					mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); //进行自动滚动最底部
				}
				break;
			case MSG_COMMENT_LIST_TOP_MORE_SUCCESS:	// 顶部部分数据更多
				LinkedList<ZixunComment> commentMoreList = (LinkedList<ZixunComment>) msg.obj;
				if (commentMoreList !=null && commentMoreList.size() > 0) {
					// Older rows were already prepended. Selecting index size-1 of the batch lands
					// on the last older row, just above the previous top, and normal transcript
					// mode stops the jump to the bottom.
					mCommentListAdapter.notifyDataSetChanged();
					mRefreshListView.setSelection(commentMoreList.size()-1);
					mPage++;
				} else	{
					UIHelper.showToast(mDataInfoActivity,R.string.no_more_data, Gravity.CENTER);
				}
				mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_NORMAL);//取消自动滚动到底部
				mRefreshListView.doneRefresh();
				break;
			case MSG_COMMENT_LIST_TOP_MORE_FAIL: //失败
				mRefreshListView.doneRefresh();
				break;
			case MSG_COMMENT_LIST_BOTTOM_MORE_SUCCESS: //底部更多
				LinkedList<ZixunComment> dataList = (LinkedList<ZixunComment>) msg.obj;
				if (dataList != null && dataList.size()>0) {
					// New rows were already appended in RequestComplete; an empty or null batch
					// only shows the no-more toast. doneMore ends the pull-up indicator either
					// way.
					mCommentListAdapter.notifyDataSetChanged();
					mRefreshListView.setSelection(mCommentList.size()-1);
					mRefreshListView.setTranscriptMode(DynamicListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); //进行自动滚动最底部
				}else {
					UIHelper.showToast(mDataInfoActivity,R.string.no_more_data, Gravity.CENTER);
				}
				mRefreshListView.doneMore();
				break;
			case MSG_COMMENT_LIST_BOTTOM_MORE_FAIL: //失败
				mRefreshListView.doneMore();
				break;
			case MSG_SUBMIT_LIUYAN_SUCCESS:
				JsonResult result_liuyan = (JsonResult) msg.obj;
				// Only CODE_SUCCESS clears the input and echoes the message locally; any other
				// result leaves the text in place for another try.
				if (result_liuyan != null && result_liuyan.code == JsonResult.CODE_SUCCESS) {
					mLiuyanContentEditText.setText("");
					JSONObject data = (JSONObject) result_liuyan.data;
					String message = "";
					long time = 0;
					try {
						message = data.getString("message");
						// dateline is read as seconds and scaled to milliseconds, e.g. 1500000000
						// becomes 1500000000000. If a key is missing, the values not yet read keep
						// their defaults.
						time = data.getLong("dateline") * 1000;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mDataInfoActivity);
					ZixunComment dataItem = new ZixunComment();
					dataItem.doctid = enuoDoctor.doctorId;
					dataItem.type = ZixunComment.TYPE_DOCTOR;
					dataItem.name = enuoDoctor.name;
					dataItem.content = message;
					dataItem.time = time;
					dataItem.headImageUrl = enuoDoctor.headpic;
					//提交成功 将提交的最新时间 保存起来
					AppConfig.setConfig("appViewInfoZiXunChat", time);
					addLastDataSimple(dataItem); //成功之后 将当前的消息体添加到数据中
					// Posted rather than handled inline, so the redraw runs through the same case
					// as poll updates.
					mHandler.sendEmptyMessage(MSG_COMMENT_LIST_UPDATE_SUCCESS);
				}
				break;
			case MSG_SUBMIT_AUTOREPLAY_SUCCESS:
				JsonResult result_auto = (JsonResult) msg.obj;
				if (result_auto != null && result_auto.code == JsonResult.CODE_SUCCESS) {
					// The panel closes only after the server accepts the text; the progress dialog
					// is hidden in every case.
					showHideAutoReplayLayout(false);
					UIHelper.showToast(mDataInfoActivity, "保存成功", Gravity.CENTER);
				}
				mDataInfoActivity.hideProgressDialog(true, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// The tag object is cast to String and matched by equals against each constant; an unknown
		// tag does nothing.
		String flagString = (String)object;
		if (flagString.equals(REQUEST_COMMENT_LIST)) { //全部数据刷新
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_COMMENT_LIST_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
			
		}else if (flagString.equals(REQUEST_COMMENT_LIST_TOP_MORE)) { //头部刷新
			// Older or newer pages cannot merge before the first full load, so this posts the
			// failure code, which only ends the list's refresh indicator.
			if (mCommentList == null) {
				mHandler.sendEmptyMessage(MSG_COMMENT_LIST_TOP_MORE_FAIL);
				return;
			}
			LinkedList<ZixunComment> dataList = (LinkedList<ZixunComment>) data;
			// Merging happens here, on the callback's thread, before the handler is asked to
			// redraw.
			addFirstDataList(dataList);
			
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_COMMENT_LIST_TOP_MORE_SUCCESS;
			msg.obj = dataList;
			mHandler.sendMessage(msg);
		}else if (flagString.equals(REQUEST_COMMENT_LIST_BOTTOM_MORE)) { //底部刷新
			if (mCommentList == null) {
				mHandler.sendEmptyMessage(MSG_COMMENT_LIST_BOTTOM_MORE_FAIL);
				return;
			}
			LinkedList<ZixunComment> dataList = (LinkedList<ZixunComment>) data;
			addLastDataList(dataList);
			
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_COMMENT_LIST_BOTTOM_MORE_SUCCESS;
			msg.obj = dataList;
			mHandler.sendMessage(msg);
		}else if (flagString.equals(REQUEST_COMMENT_LIST_NEW)) { //最新留言数据
			// Poll results are merged without a null check; the timer exists only after the list
			// has been created.
			LinkedList<ZixunComment> dataList = (LinkedList<ZixunComment>) data;
			addLastDataList(dataList);
			
			mHandler.sendEmptyMessage(MSG_COMMENT_LIST_UPDATE_SUCCESS);
		}else if (flagString.equals(REQUEST_SUBMIT_LIUYAN)) { //发留言
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUBMIT_LIUYAN_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}else if (flagString.equals(REQUEST_SUBMIT_AUTO_REPLAY_CONTENT)) { //设置自动回复的内容
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUBMIT_AUTOREPLAY_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		String flagString = (String)object;
		// Each failing tag hides the progress dialog except polls, which fail silently every
		// minute. Top and bottom pulls also post a failure code so their indicators end.
		if (flagString.equals(REQUEST_COMMENT_LIST)) { //全部数据刷新
			mDataInfoActivity.hideProgressDialog(true, true);
		}else if (flagString.equals(REQUEST_COMMENT_LIST_TOP_MORE)) { //头部刷新
			mDataInfoActivity.hideProgressDialog(true, true);
			mHandler.sendEmptyMessage(MSG_COMMENT_LIST_TOP_MORE_FAIL);
		}else if (flagString.equals(REQUEST_COMMENT_LIST_BOTTOM_MORE)) { //底部刷新
			mDataInfoActivity.hideProgressDialog(true, true);
			mHandler.sendEmptyMessage(MSG_COMMENT_LIST_BOTTOM_MORE_FAIL);
		}else if (flagString.equals(REQUEST_COMMENT_LIST_NEW)) { //最新留言数据
		}else if (flagString.equals(REQUEST_SUBMIT_LIUYAN)) { //发留言
			mDataInfoActivity.hideProgressDialog(true, true);
			mHandler.sendEmptyMessage(MSG_SUBMIT_LIUYAN_FAIL);
		}else if (flagString.equals(REQUEST_SUBMIT_AUTO_REPLAY_CONTENT)) { //设置自动回复的内容
			mDataInfoActivity.hideProgressDialog(true, true);
		}
	}
	
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefreshIng) {
		// true is the pull-down at the top, which loads older history; false is the pull-up at the
		// bottom, which fetches page 1 again and appends only unseen items. The method always
		// returns false.
		if (isRefreshIng) {
			requestAllComment(isRefreshIng); //头部刷新---之前的数据
		}else {
			requestNewComment(REQUEST_COMMENT_LIST_BOTTOM_MORE); //底部刷新
		}
		return false;
	}

	/**
	 * One class serves all three buttons by switching on the clicked view's id.
	 */
	class MyViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.dataInfoSettingImageButton:
				// The settings button's selected state records whether the panel is open; each
				// click flips it and shows or hides the panel to match.
				boolean flag = v.isSelected() ? false : true; 
				showHideAutoReplayLayout(flag);
				v.setSelected(flag);
				break;
			case R.id.submitLiuyanBtn:
				sendLiuyanContent(); //发送留言内容
				break;
			case R.id.autoReplaySaveBtn: //保存自动回复的内容
				String autoContent = mAutoReplayEditText.getText().toString().trim();
				if (StringUtilBase.stringIsEmpty(autoContent)) {
					UIHelper.showToast(mDataInfoActivity, R.string.datainfo_autoreplay_hint, Gravity.CENTER);
				}else {
					// The text is saved locally before the request, so it stays stored even if the
					// server call fails. The call itself is given only the doctor id and tag, not
					// the text.
					AppConfig.setConfig("appDataInfoAutoContent", autoContent);
					mDataInfoActivity.showProgressDialog(true);
					EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mDataInfoActivity);
					WebApi.getDataInfoSaveAutoReplay(ViewInfoZixunChat.this, REQUEST_SUBMIT_AUTO_REPLAY_CONTENT, enuoDoctor.doctorId);
				}
				break;
			}
		}
	}
}
