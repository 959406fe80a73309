/*
 * Shows a preview of the logged-in doctor's home page, filled from two web requests. initView
 * issues a doctor-detail request and, only when logged in, a service-settings request, with this
 * activity as the callback. RequestComplete forwards each result by its request tag to mHandler,
 * which fills the profile, intro and counters, or restyles the appointment and private-doctor
 * cards through initSetting. After the intro text is laid out, myTask checks whether it runs past
 * two lines and, if so, lets a tap toggle it between 2 and 20 lines through showCompanyDesc.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.DoctorInfo;
import com.zalvilix.doctor.data.net.ServiceSettingBean;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.widget.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 主页预览Activity
 * 
 */

@SuppressLint("ResourceAsColor")
public class DoctorHomePageActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener,
		View.OnClickListener, AsyncRequest {

	/**
	 * Tags passed with each WebApi call and matched in RequestComplete to tell the two responses
	 * apart.
	 */
	private static final String REQUEST_DOCTOR_DETAIL = "request_doctor_detail";
	private static final String REQUEST_MY_SETTING = "request_my_setting";

	/**
	 * Handler message codes, one per request tag.
	 */
	private static final int MSG_DOCTOR_DETAIL_SUCCESS = 100;
	private static final int MSG_GET_SETTING_SUCCESS = 102;

	private TextView mDocSeviceFees;// 定制详情
	private TextView mDocName, mDocProfession, mDocHospital, mDocFans,
			mYuyueFees, mDocYuyue, mDocBuy;
	private LinearLayout all_ll;
	private TextView introTV, fansTV;
	private ImageView ivMore;
	private CircularImageView civ;
	private DoctorInfo doctorInfo;
	private RelativeLayout layout_yuyue_doctor, layout_private_doctor;
	/**
	 * Starts as an empty bean and is replaced by the settings response before initSetting reads
	 * it.
	 */
	private ServiceSettingBean ssb = new ServiceSettingBean();
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_home_page);
		// The loader is initialised here, before initView starts any request, because the detail
		// handler calls displayImage on it.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initView();
	}

	private void initView() {
		TopBar topbar = (TopBar) this.findViewById(R.id.doctorDetailTopBar);
		topbar.setTopbarTitle("主页预览");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		mDocName = (TextView) findViewById(R.id.doctor_detail_name_textview);
		mDocProfession = (TextView) this
				.findViewById(R.id.doctor_detail_profession_textview);
		mDocHospital = (TextView) this
				.findViewById(R.id.doctor_detail_hospital_textview);
		mDocFans = (TextView) this.findViewById(R.id.textview_fans);
		mYuyueFees = (TextView) findViewById(R.id.doctor_detail_yuyue_price_textview);
		mDocYuyue = (TextView) this
				.findViewById(R.id.doctor_detail_yuyue_success_textview);

		mDocBuy = (TextView) this.findViewById(R.id.doctor_detail_buy_textview);

		mDocSeviceFees = (TextView) this
				.findViewById(R.id.doctor_detail_service_fees_textview);

		all_ll = (LinearLayout) findViewById(R.id.all_ll_doctor_home);
		fansTV = (TextView) this.findViewById(R.id.textview_fans);
		findViewById(R.id.intro_layout).setOnClickListener(this);
		introTV = (TextView) findViewById(R.id.doctor_introduction);
		introTV.setOnClickListener(this);
		ivMore = (ImageView) findViewById(R.id.iv_more);
			
		civ = (CircularImageView) findViewById(R.id.doctor_detail_imageview);
		layout_yuyue_doctor = (RelativeLayout) findViewById(R.id.layout_yuyue_doctor);
		layout_private_doctor = (RelativeLayout) findViewById(R.id.layout_private_doctor);
		// Default "coming soon" look for the appointment card until the settings response arrives
		// and initSetting restyles it.
		layout_yuyue_doctor.setBackgroundColor(Color.parseColor("#eeeeee"));
		mYuyueFees.setTextColor(R.color.color_textview_gray);
		mYuyueFees.setText("即将开通");
		showProgressDialog(false);
		// The detail request is sent regardless of login state, unlike the settings request below.
		WebApi.getDoctorDetailList(LoginUtil.getLoginDoctorId(this), this,
				REQUEST_DOCTOR_DETAIL);
		getServiceSettingApi();
	}

	/**
	 * Skipped entirely when not logged in, so the cards keep their defaults; a doctor id that is
	 * not numeric makes Integer.parseInt throw before the request is sent.
	 */
	private void getServiceSettingApi() {
		if (LoginUtil.checkIsLogin(this)) {
			showProgressDialog(false);
			WebApi.getServiceSetting(DoctorHomePageActivity.this,
					REQUEST_MY_SETTING, Integer.parseInt(LoginUtil
							.getLoginDoctorId(DoctorHomePageActivity.this)));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intro_layout:
		case R.id.doctor_introduction:
			showCompanyDesc();
			break;
		default:
			break;
		}
	}

	// 切换展开闭合
	private boolean isClick = true;// true 闭合 false 展开

	/**
	 * isClick true means collapsed: a tap expands to 20 lines and hides the arrow, and the next
	 * tap returns to 2 lines with the arrow shown.
	 */
	private void showCompanyDesc() {
		if (isClick) {
			isClick = false;
			introTV.setMaxLines(20);
			ivMore.setVisibility(View.GONE);
		} else {
			isClick = true;
			introTV.setMaxLines(2);
			ivMore.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOCTOR_DETAIL_SUCCESS:
				hideProgressDialog(false, false);
				doctorInfo = (DoctorInfo) msg.obj;
				if (doctorInfo != null) {
					// The image loader is asked to display the head value into the round avatar
					// view.
					imageLoader.displayImage(doctorInfo.head, civ);
					mDocName.setText(doctorInfo.doctName);
					mDocProfession.setText(doctorInfo.title);
					// Hospital and department are joined with no separator.
					mDocHospital.setText(doctorInfo.hospitalName
							+ doctorInfo.department);
					mDocFans.setText("粉丝 " + doctorInfo.fans);
					if(doctorInfo.intro != null && !TextUtils.isEmpty(doctorInfo.intro)){
						introTV.setText("简介：" + doctorInfo.intro);
					}else{
						introTV.setText("简介：暂无。");
					}
					// Started once the new intro text has been laid out, so the line count it reads
					// reflects that text.
					introTV.getViewTreeObserver().addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									introTV.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									new myTask(introTV).execute(2000);
								}
							});
					
					// A null or empty count shows 0; for example a jiahaoCount of "12" gives
					// "已成功预约12人".
					if (doctorInfo.jiahaoCount != null
							&& !doctorInfo.jiahaoCount.equals("")) {
						mDocYuyue.setText("已成功预约" + doctorInfo.jiahaoCount
								+ "人");
					} else {
						mDocYuyue.setText("已成功预约0人");
					}
					if (doctorInfo.sirenC != null
							&& !doctorInfo.sirenC.equals("")) {
						mDocBuy.setText("已成功预约" + doctorInfo.sirenC + "人");
					} else {
						mDocBuy.setText("已成功预约0人");
					}
					// The main layout is shown only once a non-null DoctorInfo has filled it.
					all_ll.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_GET_SETTING_SUCCESS:
				hideProgressDialog(false, false);
				ssb = (ServiceSettingBean) msg.obj;
				initSetting();
				break;
			}
		}

	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// Two independent checks, so only a tag equal to one of the two request constants produces
		// a message; any other tag is ignored.
		if (object.equals(REQUEST_DOCTOR_DETAIL)) {
			mHandler.obtainMessage(MSG_DOCTOR_DETAIL_SUCCESS, data)
					.sendToTarget();
		}
		if (object.equals(REQUEST_MY_SETTING)) {
			mHandler.obtainMessage(MSG_GET_SETTING_SUCCESS, data).sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Any failure of either request only closes the progress dialog, leaving the screen as it
		// was.
		hideProgressDialog(true, true);
	}

	@SuppressLint("ResourceAsColor")
	private void initSetting() {
		// Type 0 keeps the appointment card in its greyed "coming soon" state; any other type
		// shows the card enabled with the fee per visit.
		if (ssb.getType() == 0) {
			layout_yuyue_doctor.setBackgroundColor(Color.parseColor("#eeeeee"));
			mYuyueFees.setTextColor(R.color.color_textview_gray);
			mYuyueFees.setText("即将开通");
		} else {
			layout_yuyue_doctor.setBackgroundColor(Color.WHITE);
			mYuyueFees.setTextColor(getResources().getColor(R.color.color_green));
			mYuyueFees.setText(ssb.getCost() + "元/次");
		}
		// Status 1 marks private-doctor service as not opened and overrides the fee text.
		if (ssb.getStatus() == 1) {
			layout_private_doctor.setBackgroundColor(Color.parseColor("#eeeeee"));
			mDocSeviceFees.setText("未开通");
		} else if (ssb.getWeekfee().equals("0.00")
				&& ssb.getMonthfee().equals("0.00")) {
			mDocSeviceFees.setText("免费");
		} else if (ssb.getWeekfee().equals("0.0")
				&& ssb.getMonthfee().equals("0.0")){
			mDocSeviceFees.setText("免费");
		}else if (ssb.getWeekfee().equals("0")
				&& ssb.getMonthfee().equals("0")){
			mDocSeviceFees.setText("免费");
		}else {
			// For example a week fee of "30" and a month fee of "100" give "30元/周 100元/月".
			mDocSeviceFees.setText(ssb.getWeekfee() + "元/周"
					+ " " + ssb.getMonthfee() + "元/月");
		}

	}
	
	// 根据简介行数决定是否显示“更多”并允许展开
	private class myTask extends AsyncTask<Integer, Integer, Integer>{
		
		private TextView textView;
	    /**
	     * Result code: 100 means the intro runs past two lines, 200 means it fits; the UI
	     * callbacks below read this field, not their argument.
	     */
	    int linecount = 0;
		
		public myTask(TextView textView){
		this.textView = textView;	
		}

		@Override
		protected Integer doInBackground(Integer... params) {
		if(textView.getLineCount() > 2){
		linecount = 100;	
		}else{
		linecount = 200;	
		}
		return linecount;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(linecount == 100){
			introTV.setOnClickListener(DoctorHomePageActivity.this);
			ivMore.setVisibility(View.VISIBLE);
			}else{
			introTV.setOnClickListener(null);
			ivMore.setVisibility(View.GONE);
			}		
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(linecount == 100){
				introTV.setOnClickListener(DoctorHomePageActivity.this);
				ivMore.setVisibility(View.VISIBLE);
			}else{
				introTV.setOnClickListener(null);
				ivMore.setVisibility(View.GONE);
			}		
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// linecount is still 0 here, so this branch hides the arrow and detaches the click
			// listener until onPostExecute applies the real result.
			if(linecount == 100){
				introTV.setOnClickListener(DoctorHomePageActivity.this);
				ivMore.setVisibility(View.VISIBLE);
				}else{
				introTV.setOnClickListener(null);
				ivMore.setVisibility(View.GONE);
				}
		}
		
		
	}
	
}
