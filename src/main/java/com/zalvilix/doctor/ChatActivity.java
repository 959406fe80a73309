/*
 * Shows a text chat with one patient, backed by the chat SDK's local conversation for the account
 * passed as extra "uId". onCreate reads the extras and the shared "isPri" flag, and for question
 * chats loads the saved question; initView then sets up the top-bar action, the return tabs, the
 * evaluation link, the question header and the adapter. mMessages is rebuilt from the conversation
 * by refreshMessages on resume, on a new-message broadcast from this patient, and around each
 * send; ChatAdapter renders that list. The top-bar right action either ends the question locally
 * or posts the warning-handling request, whose result goes through mHandler to the main thread.
 * finishChat hands the chosen page and the handled state back to the caller.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.db.ChatMessage;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 功能：与患者的环信聊天界面
 * 问答聊天（ResponderActivity，isPri=false）：顶部显示抢答时保存的患者提问，可结束问答；
 * 私人医生聊天（DataInfoActivity，isPri=true）：返回资料详情要显示的页（position），预警（enuoType 10）可在此处理完成（dowithFinish）
 */
public class ChatActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, TopBar.OnTopbarRightTextViewListener, View.OnClickListener, AsyncRequest {
	// Message
	private static final int MSG_REQUEST_DOWITH_SUCCESS = 10;
	/**
	 * Posted by RequestError. It only hides the progress dialog, passing true as the second
	 * argument where the success path passes false, and leaves the right action as it was.
	 */
	private static final int MSG_REQUEST_DOWITH_FAIL = 11;

	// 请求标记
	private static final String REQUEST_DOWITH_YUJING = "request_dowith_yujing";

	/** 资料详情的页（与 DataInfoActivity 的页序一致）：1 资料，2 患者信息 */
	private static final int POSITION_DATA = 1;
	/**
	 * Sent as extra "position" by finishChat; back and the top-bar back button always send
	 * POSITION_DATA.
	 */
	private static final int POSITION_INFO = 2;

	/** 消息时间格式 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

	// UI
	private TopBar mTopbar;
	private ListView mListView;
	private EditText mInputEditText;
	private ChatAdapter mAdapter;

	// Data
	/** true：私人医生聊天（从资料详情打开）；false：问答聊天 */
	private boolean isPri;
	/** 环信会话对方账号：患者 uId */
	private String mToChatUsername;
	/**
	 * Key of the question saved at grab time. It is only used for question chats (isPri false),
	 * where it loads mQuestion and where finishQuestion deletes it.
	 */
	private String mMid;
	private String mUserName;
	private String mHeadImage;
	/**
	 * evaluate only controls the evaluation link; content, level, time and username are not shown
	 * here and are only forwarded to DoctorEvaluateActivity.
	 */
	private boolean evaluate;
	private String content;
	private String level;
	private String time;
	private String username;
	/**
	 * Compared with EnuoDoctor.ENUO_YUJING to decide whether the warning action and the
	 * dowithFinish result apply; it is 0 when the extra is missing.
	 */
	private int enuoType;
	/** 当前处理状态，0:未处理；1、已处理 */
	private int dowithStatus;
	/**
	 * mUid, mDoctType and mContentType are only sent with the warning-handling request.
	 */
	private String mUid;
	private String mDoctType;
	private String mContentType;
	/** 预警是否已处理完成，返回给资料详情 */
	private boolean dowithFinish;
	/** 抢答时保存的患者提问，没有为 null */
	private ChatMessage mQuestion;
	/**
	 * Fetched once in onCreate for mToChatUsername; sendText appends to it and refreshMessages
	 * reads all of it.
	 */
	private EMConversation mConversation;
	/**
	 * Snapshot the adapter reads. It is final and refilled in place, so the adapter always sees
	 * the same list object.
	 */
	private final ArrayList<EMMessage> mMessages = new ArrayList<EMMessage>();
	/**
	 * Name and avatar shown on the doctor's own (sent) rows; patient rows use mUserName and
	 * mHeadImage.
	 */
	private String mLoginName;
	private String mLoginHeadpic;

	// 下载图片
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_DOWITH_SUCCESS:
				JsonResult json = (JsonResult) msg.obj;
				if (json != null && json.code == JsonResult.CODE_SUCCESS) {
					dowithStatus = EnuoDoctor.DOWITH_TYPE_YES;
					dowithFinish = true;
					UIHelper.showToast(ChatActivity.this, R.string.datainfo_dowith_success, Gravity.BOTTOM);
					mTopbar.setRightTextView(R.string.datainfo_dowith_finish);
					mTopbar.setTopbarRightTitleColor(R.color.color_text_gray);
					mTopbar.setOnTopbarRightTextViewListener(null);
				} else {
					UIHelper.showToast(ChatActivity.this, R.string.datainfo_dowith_fail, Gravity.CENTER);
				}
				// The dialog opened in onTopbarRightTextViewSelected is hidden on both outcomes.
				hideProgressDialog(false, false);
				break;
			case MSG_REQUEST_DOWITH_FAIL:
				hideProgressDialog(false, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		imageLoader = ImageLoader.getInstance(); // 初始化
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 打开前由调用方写入：资料详情为 true，问题抢答为 false
		isPri = ShareConfig.getConfigBoolean(this, "isPri", false);
		boolean noBar = false;
		Bundle data = getIntent().getExtras();
		// Without extras every field keeps its default: null strings, 0 for enuoType and
		// dowithStatus, false for the booleans.
		if (data != null) {
			mToChatUsername = data.getString("uId");
			mMid = data.getString("mid");
			noBar = data.getBoolean("noBar", false);
			mUserName = data.getString("userName");
			mHeadImage = data.getString("headImage");
			evaluate = data.getBoolean("evaluate", false);
			content = data.getString("content");
			level = data.getString("level");
			time = data.getString("time");
			username = data.getString("username");
			enuoType = data.getInt("enuoType");
			dowithStatus = data.getInt("dowithStatus");
			mUid = data.getString("uid");
			mDoctType = data.getString("doctorType");
			mContentType = data.getString("contenttype");
		}
		// Starts true when the screen was opened for an already-handled warning, so finishChat
		// reports true even if nothing is done here; the handler sets it after a successful
		// request.
		dowithFinish = dowithStatus == EnuoDoctor.DOWITH_TYPE_YES;
		mLoginName = LoginUtil.getLoginName(this);
		mLoginHeadpic = LoginUtil.getLoginHeadpic(this);
		// Only for question chats. mQuestion stays null for private chats or a missing mid, which
		// hides both the end button and the question header.
		if (!isPri && mMid != null) {
			mQuestion = ChatMessage.getChatMessage(mMid);
		}
		// Must be set before onResume, because refreshMessages and sendText read it.
		mConversation = EMChatManager.getInstance().getConversation(mToChatUsername);

		// initView creates mListView and mAdapter, which the refreshMessages call in onResume
		// needs, so it has to run here in onCreate.
		initView(noBar);
	}

	private void initView(boolean noBar) {
		// Top
		mTopbar = (TopBar) findViewById(R.id.chat_topbar);
		mTopbar.setTopbarTitle(mUserName);
		mTopbar.setLeftButton(R.drawable.back_selector);
		mTopbar.setOnTopbarLeftButtonListener(this);
		// Private chats get a right action only for warnings: a clickable one while unhandled, a
		// greyed one without a listener once handled; other types get none.
		if (isPri) {
			// 预警：与资料详情一样，未处理时可在此处理完成
			if (enuoType == EnuoDoctor.ENUO_YUJING && dowithStatus == EnuoDoctor.DOWITH_TYPE_NO) {
				mTopbar.setRightTextView(R.string.datainfo_dowith_go);
				mTopbar.setOnTopbarRightTextViewListener(this);
			} else if (enuoType == EnuoDoctor.ENUO_YUJING && dowithStatus == EnuoDoctor.DOWITH_TYPE_YES) {
				mTopbar.setRightTextView(R.string.datainfo_dowith_finish);
				mTopbar.setTopbarRightTitleColor(R.color.color_text_gray);
				mTopbar.setOnTopbarRightTextViewListener(null);
			}
		} else if (mQuestion != null) {
			// 问答未结束（保存的提问还在）时可结束问答
			mTopbar.setRightTextView(R.string.chat_done);
			mTopbar.setOnTopbarRightTextViewListener(this);
		}

		// 回到资料详情的资料页、患者信息页
		if (isPri && !noBar) {
			findViewById(R.id.chat_tab_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_tab_data_tv).setOnClickListener(this);
			findViewById(R.id.chat_tab_info_tv).setOnClickListener(this);
		}

		// 查看患者评价
		if (evaluate) {
			TextView evaluateTextView = (TextView) findViewById(R.id.chat_evaluate_tv);
			evaluateTextView.setVisibility(View.VISIBLE);
			evaluateTextView.setOnClickListener(this);
		}

		mListView = (ListView) findViewById(R.id.chat_listview);
		// 患者的提问显示在会话最上方
		if (mQuestion != null) {
			// Inflated against the list for layout params but not attached, so addHeaderView can
			// add it. The send half is hidden so it looks like a received message with a label in
			// place of the time.
			View questionView = LayoutInflater.from(this).inflate(R.layout.item_chat_message, mListView, false);
			questionView.findViewById(R.id.chat_item_send_layout).setVisibility(View.GONE);
			((TextView) questionView.findViewById(R.id.chat_item_time_tv)).setText(R.string.chat_question_label);
			((TextView) questionView.findViewById(R.id.chat_item_receive_name_tv)).setText(mUserName);
			((TextView) questionView.findViewById(R.id.chat_item_receive_content_tv)).setText(mQuestion.question);
			showHead((ImageView) questionView.findViewById(R.id.chat_item_receive_head_iv), mHeadImage);
			// Added as a non-selectable header. It counts in mListView.getCount(), so
			// refreshMessages' last index still points at the newest message.
			mListView.addHeaderView(questionView, null, false);
		}
		mAdapter = new ChatAdapter();
		mListView.setAdapter(mAdapter);

		mInputEditText = (EditText) findViewById(R.id.chat_input_et);
		findViewById(R.id.chat_send_btn).setOnClickListener(this);
	}

	/**
	 * 界面可见时收到对方（患者）的新消息，刷新会话
	 */
	private final BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts from any other sender are ignored, and a null mToChatUsername ignores
			// every broadcast.
			if (mToChatUsername != null && mToChatUsername.equals(intent.getStringExtra("from"))) {
				refreshMessages();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 会话可能在界面不可见时收到新消息
		refreshMessages();
		// Registered only while visible and unregistered in onPause, so the two calls must stay
		// paired; the refresh above covers messages that arrived while paused.
		registerReceiver(mNewMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNewMessageReceiver);
	}

	/**
	 * 从会话重新取消息（最新的在最后）并滚到最后一条
	 */
	private void refreshMessages() {
		mMessages.clear();
		mMessages.addAll(mConversation.getAllMessages());
		mAdapter.notifyDataSetChanged();
		// getCount includes the question header when present. For example, a header plus 3
		// messages gives count 4, and index 3 is the last message.
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * 发送回复：加入会话后经环信发送
	 */
	private void sendText() {
		// Trimmed first, so input of only spaces counts as empty and shows the toast.
		String text = mInputEditText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			UIHelper.showToast(this, R.string.chat_send_empty, Gravity.BOTTOM);
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(mToChatUsername);
		// Added to the conversation before sending so the row appears at once. The adapter shows
		// its progress or fail icon from message.status, which the refreshes in the callbacks pick
		// up.
		mConversation.addMessage(message);
		mInputEditText.setText("");
		// The callbacks pass their work to runOnUiThread before touching the list and toasts;
		// onProgress does nothing.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshMessages();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						UIHelper.showToast(ChatActivity.this, R.string.chat_send_fail, Gravity.BOTTOM);
						refreshMessages();
					}
				});
			}
		});
		// This refresh shows the new row, normally still in progress, before the SDK reports back.
		refreshMessages();
	}

	/**
	 * 结束问答：删除抢答时保存的提问。服务器没有结束问答的接口（抢答时已记录），所以结束只在本地
	 */
	private void finishQuestion() {
		// Once deleted, reopening the chat with the same mid loads no question, so neither the
		// header nor the end button appears. No result is set for the caller.
		ChatMessage.deleteMessage(mMid);
		UIHelper.showToast(this, R.string.chat_done_success, Gravity.BOTTOM);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * 关闭界面；私人医生聊天把资料详情要显示的页和预警处理状态返回给 DataInfoActivity
	 */
	private void finishChat(int position) {
		// Only private chats return data; question chats just close. dowithFinish is added only
		// for warnings, so the caller gets no such extra for other types.
		if (isPri) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			if (enuoType == EnuoDoctor.ENUO_YUJING) {
				intent.putExtra("dowithFinish", dowithFinish);
			}
			setResult(RESULT_OK, intent);
		}
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	private void showHead(ImageView imageView, String url) {
		// A null or empty url falls back to the grey default icon instead of calling the loader.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.account_default_icon_gray);
		} else {
			imageLoader.displayImage(url, imageView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send_btn:
			sendText();
			break;
		case R.id.chat_tab_data_tv:
			finishChat(POSITION_DATA);
			break;
		case R.id.chat_tab_info_tv:
			finishChat(POSITION_INFO);
			break;
		case R.id.chat_evaluate_tv:
			// Forwards the evaluation fields received in the extras unchanged, with mHeadImage as
			// "head".
			Intent intent = new Intent(this, DoctorEvaluateActivity.class);
			intent.putExtra("head", mHeadImage);
			intent.putExtra("username", username);
			intent.putExtra("level", level);
			intent.putExtra("content", content);
			intent.putExtra("time", time);
			startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// The top-bar back button follows the same path as the system back key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back shows DataInfo's data tab (1, its default), not 0: for doctor types other than "0"
		// DataInfo opens this screen instead of its own chat page, and for enuoType 11 selecting
		// page 0 would open this screen again. RESULT_OK also keeps its menu and pager in step.
		finishChat(POSITION_DATA);
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		// In private chats the listener is only set for unhandled warnings, so this branch is only
		// reached in that state.
		if (isPri) {
			// 处理预警
			EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", mUid);
			params.put("doctid", enuoDoctor.doctorId);
			params.put("doctname", enuoDoctor.name);
			// The result comes back through RequestComplete or RequestError with the
			// REQUEST_DOWITH_YUJING tag.
			showProgressDialog(true);
			WebApi.getYujingDowithYujing(this, REQUEST_DOWITH_YUJING, params, mUid, enuoDoctor.hospitalid, mDoctType, mContentType);
		} else {
			finishQuestion();
		}
	}

	@Override
	public void RequestComplete(Object id, Object data) {
		// data goes to mHandler unchanged; the handler casts it to JsonResult, so this request
		// must return one or null.
		if (id.equals(REQUEST_DOWITH_YUJING)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_REQUEST_DOWITH_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object id, int responseCode, String response) {
		if (id.equals(REQUEST_DOWITH_YUJING)) {
			mHandler.sendEmptyMessage(MSG_REQUEST_DOWITH_FAIL);
		}
	}

	/**
	 * 消息列表：医生发出的在右，患者的在左
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so every bind sets both halves' visibility, and both status views
			// on sent rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, parent, false);
				holder = new ViewHolder();
				holder.timeTV = (TextView) convertView.findViewById(R.id.chat_item_time_tv);
				holder.sendLayout = convertView.findViewById(R.id.chat_item_send_layout);
				holder.sendHeadIV = (ImageView) convertView.findViewById(R.id.chat_item_send_head_iv);
				holder.sendNameTV = (TextView) convertView.findViewById(R.id.chat_item_send_name_tv);
				holder.sendContentTV = (TextView) convertView.findViewById(R.id.chat_item_send_content_tv);
				holder.sendProgress = convertView.findViewById(R.id.chat_item_send_progress);
				holder.sendFailIV = convertView.findViewById(R.id.chat_item_send_fail_iv);
				holder.receiveLayout = convertView.findViewById(R.id.chat_item_receive_layout);
				holder.receiveHeadIV = (ImageView) convertView.findViewById(R.id.chat_item_receive_head_iv);
				holder.receiveNameTV = (TextView) convertView.findViewById(R.id.chat_item_receive_name_tv);
				holder.receiveContentTV = (TextView) convertView.findViewById(R.id.chat_item_receive_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EMMessage message = mMessages.get(position);
			// Bodies that are not text show as empty content with only the time.
			String text = "";
			if (message.getBody() instanceof TextMessageBody) {
				text = ((TextMessageBody) message.getBody()).getMessage();
			}
			// getMsgTime is epoch milliseconds, formatted with TIME_PATTERN.
			holder.timeTV.setText(DateUtilBase.stringFromDate(new Date(message.getMsgTime()), TIME_PATTERN));
			// SEND means the doctor's own message and shows on the right with the login name and
			// avatar; any other direction is the patient's.
			if (message.direct == EMMessage.Direct.SEND) {
				holder.sendLayout.setVisibility(View.VISIBLE);
				holder.receiveLayout.setVisibility(View.GONE);
				holder.sendNameTV.setText(mLoginName);
				holder.sendContentTV.setText(text);
				showHead(holder.sendHeadIV, mLoginHeadpic);
				// INPROGRESS shows the spinner and FAIL shows the fail icon; any other status
				// shows neither.
				holder.sendProgress.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
				holder.sendFailIV.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			} else {
				holder.sendLayout.setVisibility(View.GONE);
				holder.receiveLayout.setVisibility(View.VISIBLE);
				holder.receiveNameTV.setText(mUserName);
				holder.receiveContentTV.setText(text);
				showHead(holder.receiveHeadIV, mHeadImage);
			}
			return convertView;
		}
	}

	/**
	 * Cached row views, stored as the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView timeTV;
		View sendLayout;
		ImageView sendHeadIV;
		TextView sendNameTV;
		TextView sendContentTV;
		View sendProgress;
		View sendFailIV;
		View receiveLayout;
		ImageView receiveHeadIV;
		TextView receiveNameTV;
		TextView receiveContentTV;
	}
}
