/*
 * Shows one question passed in under the "question" extra and lets the logged-in doctor try to
 * take it. Tapping the button shows a progress dialog and calls WebApi.getResponderState with a
 * request tag. The result comes back through RequestComplete or RequestError, which hide the
 * dialog. A completed result is posted to mHandler, where success stores a ChatMessage, returns
 * RESULT_OK and closes the screen.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.db.ChatMessage;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.data.net.ResponderBean;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.DateUtilBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 问题详情
 *
 */
public class QuestionDetailActivity extends BaseActivity implements
		TopBar.OnTopbarLeftButtonListener, View.OnClickListener, AsyncRequest {

	/** 检查问题是否被其他医生抢占 **/
	private static final String REQUEST_QUES_STATE = "request_ques_state";
	/** 抢答状态请求返回 **/
	private static final int MSG_QUES_STATE_SUCCESS = 100;
	/**
	 * 上一个界面传递到这个界面的问题信息
	 */
	private ResponderBean mResponderBean;

	/**
	 * The shared ImageLoader singleton, initialised in onCreate before initView uses it to show
	 * the asker's avatar.
	 */
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_QUES_STATE_SUCCESS:
				JsonResult result = (JsonResult) msg.obj;
				// On success, the question is inserted as a ChatMessage for the logged-in doctor,
				// stamped with the current time in milliseconds. The caller then receives
				// RESULT_OK before the screen closes.
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					ChatMessage message = new ChatMessage();
					message.uid =LoginUtil.getLoginDoctorId(QuestionDetailActivity.this);
					message.question = mResponderBean.getMessages();
					message.mid =  mResponderBean.getMid();
					message.time =  System.currentTimeMillis();
					ChatMessage.insertMessage(message);

					setResult(Activity.RESULT_OK);
					UIHelper.showToast(QuestionDetailActivity.this, "抢答成功", Gravity.BOTTOM);
					QuestionDetailActivity.this.finish();
				}else if(result != null && result.code ==JsonResult.CODE_FAIL && result.msg.equals("this has been robbed")){
					UIHelper.showToast(QuestionDetailActivity.this, "问题已被其他医生抢答", Gravity.BOTTOM);
					QuestionDetailActivity.this.finish();
				}
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		// The caller must put this extra in the intent, because initView reads the bean at once
		// for the title, avatar, text and time.
		mResponderBean = (ResponderBean) getIntent().getSerializableExtra(
				"question");
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		// Initialises the loader with the default configuration each time this activity is
		// created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		initView();
	}

	/**
	 * 初始化界面  
	 */
	private void initView() {

		// 初始化标题栏
		TopBar topbar = (TopBar) findViewById(R.id.question_detail_topbar);
		topbar.setTopbarTitle(mResponderBean.getName());
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);

		ImageView userImg = (ImageView) findViewById(R.id.question_detatil_img);
		imageLoader.displayImage(mResponderBean.getHead(),userImg);

		TextView quesTV = (TextView) findViewById(R.id.question_detatil_tv);
		quesTV.setText(mResponderBean.getMessages());

		TextView quesTimeTV = (TextView) findViewById(R.id.question_time_tv);
		// The question's addtime value is formatted by DateUtilBase before it is shown.
		String time = DateUtilBase.getStandardTime(mResponderBean.getAddtime());
		quesTimeTV.setText(time);
		
		Button questionBtn = (Button) findViewById(R.id.question_btn);
		questionBtn.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back uses the same close animation as the top-bar button, so both exits look the same.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 抢答
		case R.id.question_btn:
			
			// The dialog shown here is hidden in both RequestComplete and RequestError, so every
			// answer to the request clears it.
			showProgressDialog(false);
			// The tag REQUEST_QUES_STATE comes back as the first argument of the callbacks; it is
			// paired with the doctor id and the question's mid.
			WebApi.getResponderState(this, REQUEST_QUES_STATE,LoginUtil.getLoginDoctorId(this), mResponderBean.getMid());

			break;

		default:
			break;
		}

	}

	@Override
	public void RequestComplete(Object object, Object data) {
		hideProgressDialog(true, false);
		// The tag check routes the reply, and the raw data goes to mHandler as msg.obj, to be read
		// as a JsonResult in handleMessage.
		if (object.equals(REQUEST_QUES_STATE)) {
			mHandler.obtainMessage(MSG_QUES_STATE_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// An error only hides the dialog; the screen stays open and the button can be tapped
		// again.
		hideProgressDialog(true, true);
	}

}
