/*
 * Collects a doctor's name, sex, hospital, department and job title, checks them, and posts them
 * to the server as JSON. init reads the doctorId and loginEntry extras and attaches a click
 * listener to each picker view and to the submit button. Sex, department and title are picked from
 * full-screen popup windows; the hospital comes back from SelectorHospitalActivity through
 * onActivityResult, which also stores its id. On submit, splitJointString builds the request body
 * for WebApi. RequestComplete hands the reply to mHandler, which opens the login or index screen
 * depending on the loginEntry flag.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.widget.AnimationRelativeLayout;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor.widget.TopBar.OnTopbarLeftButtonListener;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectionDataActivity extends BaseFragmentActivity implements AsyncRequest,OnTopbarLeftButtonListener {
	private EditText mNameET;
	/**
	 * Request code passed to startActivityForResult for the hospital picker; onActivityResult
	 * matches on it to read the chosen hospital.
	 */
	private final int ACTION_SELECTOR_HOSPITAL = 10;
	/**
	 * The what value RequestComplete sets on the message it posts; mHandler only handles this
	 * value.
	 */
	private static final int MSG_APP_GET_PERFECTION_DATA_SUCCESS = 20;
	/**
	 * Tag passed with the submit request; RequestComplete and RequestError ignore callbacks whose
	 * tag differs.
	 */
	private static final String REQUEST_PERFECTION_DATA = "request_perfection_data";
	
	/**
	 * Taken from the "doctorId" extra, forwarded to the hospital picker and sent as "doctid";
	 * stays null when the intent has no extras.
	 */
	private String mDoctorId;
	/**
	 * False unless the "loginEntry" extra is true; after a successful save it selects
	 * IndexActivity (true) or LoginActivity (false) as the next screen.
	 */
	private boolean mIsLoginEntry;
	private TextView mSexTV;
	private TextView mHospitalTV;
	private TextView mDepartmentTV;
	private TextView mJobTV;
	/**
	 * Each popup field holds the window currently showing, or null after its dismiss method runs;
	 * every show call replaces it with a new window.
	 */
	private PopupWindow mSexPopWindow;
	private PopupWindow mDepartMentPopWindow;
	private PopupWindow mJobPopWindow;
	private String[] departmentArray;
	private String[] jobTitleArray;
	/**
	 * Set only in onActivityResult from the "hospital_id" extra; the submit sends this id rather
	 * than the hospital name shown in mHospitalTV.
	 */
	private String mHospitalId;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfection_data_activity);
		// Keeps the keyboard closed when the screen opens, even though the name field can take
		// focus.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}
	
	/**
	 * Without extras, mDoctorId stays null and mIsLoginEntry stays false. The two string arrays
	 * are loaded here because the department and title popups index into them by list position.
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDoctorId = bundle.getString("doctorId");
			mIsLoginEntry = bundle.getBoolean("loginEntry");
		}
		
		TopBar topbar = (TopBar) findViewById(R.id.perfection_data_topBar);
		topbar.setTopbarTitle(R.string.perfection_data_activity_title);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		
		mNameET = (EditText) findViewById(R.id.perfection_layout_name_edittext);
		mSexTV = (TextView) findViewById(R.id.perfection_layout_sex_textview);
		mHospitalTV = (TextView) findViewById(R.id.perfection_layout_hospital_textview);
		mDepartmentTV = (TextView) findViewById(R.id.perfection_layout_keshi_textview);
		mJobTV = (TextView) findViewById(R.id.perfection_layout_job_title_textview);
		
		Button submit_button = (Button) findViewById(R.id.submit_button);

		mSexTV.setOnClickListener(new MyViewOnClickListener());
		mHospitalTV.setOnClickListener(new MyViewOnClickListener());
		mDepartmentTV.setOnClickListener(new MyViewOnClickListener());
		mJobTV.setOnClickListener(new MyViewOnClickListener());
		submit_button.setOnClickListener(new MyViewOnClickListener());
		
		departmentArray = getResources().getStringArray(R.array.exper_info_department);
		jobTitleArray = getResources().getStringArray(R.array.exper_info_job_tittle2);
	}
	
	/**
	 * Dispatches on the clicked view's id. Each picker first hides the keyboard so it does not
	 * cover the popup or linger over the next screen.
	 */
	private class MyViewOnClickListener implements OnClickListener{

		@SuppressLint("CutPasteId") @Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.perfection_layout_sex_textview:
				closeInputMethod();
				showSexPopWindow();
				break;
			case R.id.perfection_layout_hospital_textview:
			{
				closeInputMethod();
				Intent intent=new Intent(PerfectionDataActivity.this, SelectorHospitalActivity.class);
				intent.putExtra("doctorId", mDoctorId);
				// The result arrives in onActivityResult under ACTION_SELECTOR_HOSPITAL, which
				// fills the hospital text and mHospitalId.
				startActivityForResult(intent, ACTION_SELECTOR_HOSPITAL);
				
			}
				break;
			case R.id.perfection_layout_keshi_textview:
			{
				closeInputMethod();	
				showDepartMentPopWindow();
			}
				break;
			case R.id.perfection_layout_job_title_textview:
			{
				closeInputMethod();
				showJobTitlePopWindow();
			}
				break;
			case R.id.submit_button:
			{
				// The fields are checked in order: name, sex, hospital, department, title. The
				// first failing field shows its own toast and stops the submit, so nothing is sent
				// until all five pass.
				String name_text = mNameET.getText().toString().trim();
				if (StringUtilBase.stringIsEmpty(name_text)) {
					UIHelper.showToast(PerfectionDataActivity.this, R.string.perfection_data_activity_tusi_name, Gravity.CENTER);
				}else{
					// A name passes if it satisfies UtilityBase.isHanzi with length 2 to 8, or
					// UtilityBase.isLetter with length 3 to 15. Otherwise the same toast as for an
					// empty name is shown. For example, "Li" fails because two letters are too
					// few, and "Zhang" passes with five.
					if ((!UtilityBase.isHanzi(name_text)||name_text.length()<=1||name_text.length()>=9)&&(!UtilityBase.isLetter(name_text)||name_text.length()<=2||name_text.length()>=16)) {
						UIHelper.showToast(PerfectionDataActivity.this, R.string.perfection_data_activity_tusi_name, Gravity.CENTER);
					}else {
						TextView perfection_layout_sex_textview1 = (TextView) findViewById(R.id.perfection_layout_sex_textview);
						String sex_text = perfection_layout_sex_textview1.getText().toString().trim();
						if (StringUtilBase.stringIsEmpty(sex_text)) {
							UIHelper.showToast(PerfectionDataActivity.this, R.string.perfection_data_activity_tusi_sex, Gravity.CENTER);
						}else {
							TextView perfection_layout_hospital_textview = (TextView) findViewById(R.id.perfection_layout_hospital_textview);
							String hospital_text = perfection_layout_hospital_textview.getText().toString().trim();
							if (StringUtilBase.stringIsEmpty(hospital_text)) {
								UIHelper.showToast(PerfectionDataActivity.this, R.string.perfection_data_activity_tusi_hospital, Gravity.CENTER);
							}else {
								TextView perfection_layout_keshi_textview1 = (TextView) findViewById(R.id.perfection_layout_keshi_textview);
								String keshi_text = perfection_layout_keshi_textview1.getText().toString().trim();
								if (StringUtilBase.stringIsEmpty(keshi_text)) {
									UIHelper.showToast(PerfectionDataActivity.this, R.string.perfection_data_activity_tusi_keshi, Gravity.CENTER);
								}else {
									TextView perfection_layout_job_title_textview1 = (TextView) findViewById(R.id.perfection_layout_job_title_textview); 
									String job_text = perfection_layout_job_title_textview1.getText().toString().trim();
									if (StringUtilBase.stringIsEmpty(job_text)) {
										UIHelper.showToast(PerfectionDataActivity.this, R.string.perfection_data_activity_tusi_job_title, Gravity.CENTER);
									}else {
										// Only the label that the men option writes maps to "1";
										// any other non-empty label maps to "0".
										String sex = !sex_text.equals("男") ? "0" : "1";
										String content = splitJointString(name_text, sex, mHospitalId, keshi_text, job_text, mDoctorId);
										// The progress dialog stays up until RequestComplete or
										// RequestError hides it.
										showProgressDialog(true);
										WebApi.postDataReturnJson(Setting.getPerfectionDataUrl(), content, PerfectionDataActivity.this, REQUEST_PERFECTION_DATA);
									}
								}
							}
						}
					}
				}
			}
				break;
				
			default:
				break;
			}
		}
		
	}

	/**
	 * Shows a full-screen popup with men, women and cancel choices. Touches that no child view
	 * handles reach the content view's touch listener and close the popup. The listener returns
	 * false, so the content view still handles the event itself.
	 */
	private void showSexPopWindow() {
		
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_sex, null,false);
		contentView.setOnTouchListener(new OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissSexPopWindow();
				return false;
			}
		});
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		contentView.startAnimation(anim);
		mSexPopWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSexPopWindow.setFocusable(true);
		// The window is focusable so it takes key and touch input while it is shown.
		mSexPopWindow.setAnimationStyle(R.anim.push_bottom_in);
		mSexPopWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);

		AnimationRelativeLayout menLayout = (AnimationRelativeLayout) contentView
				.findViewById(R.id.men_layout);
		AnimationRelativeLayout wonmenLayout = (AnimationRelativeLayout) contentView
				.findViewById(R.id.women_layout);
		TextView cancelTV = (TextView) contentView
				.findViewById(R.id.pop_window_sex_cancel_textview);

		// Each choice writes a fixed label into mSexTV. The submit check reads that label back to
		// derive the "sex" value.
		menLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSexTV.setText("男");
				dismissSexPopWindow();
			}
		});

		wonmenLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSexTV.setText("女");
				dismissSexPopWindow();
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissSexPopWindow();
			}
		});

	}

	/**
	 * Same popup pattern as the sex picker, but the choices come from a list of departmentArray
	 * entries.
	 */
	private void showDepartMentPopWindow() {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_department, null, false);
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissDepartMentPopWindow();
				return false;
			}
		});
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		contentView.startAnimation(anim);
		mDepartMentPopWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDepartMentPopWindow.setFocusable(true);
		mDepartMentPopWindow.setAnimationStyle(R.anim.push_bottom_in);
		mDepartMentPopWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);

		TextView cancelTV = (TextView) contentView
				.findViewById(R.id.pop_window_department_cancel_textview);
		cancelTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDepartMentPopWindow();
			}
		});
		ListView listView = (ListView) contentView
				.findViewById(R.id.pop_window_department_istview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item,
				R.id.list_item_tv, departmentArray);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes departmentArray directly, because the adapter was built
				// from that same array in the same order.
				mDepartmentTV.setText(departmentArray[position]);
				dismissDepartMentPopWindow();
			}
		});

	}

	/**
	 * Same popup pattern again, listing jobTitleArray entries and writing the chosen one into
	 * mJobTV.
	 */
	private void showJobTitlePopWindow() {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_job_title, null, false);
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissJobMentPopWindow();
				return false;
			}
		});
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		contentView.startAnimation(anim);
		mJobPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mJobPopWindow.setFocusable(true);
		mJobPopWindow.setAnimationStyle(R.anim.push_bottom_in);
		mJobPopWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);

		TextView cancelTV = (TextView) contentView
				.findViewById(R.id.pop_window_job_cancel_textview);
		cancelTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissJobMentPopWindow();
			}
		});
		ListView listView = (ListView) contentView
				.findViewById(R.id.pop_window_job_title_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item,
				R.id.list_item_tv, jobTitleArray);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mJobTV.setText(jobTitleArray[position]);
				dismissJobMentPopWindow();
			}
		});

	}

	
	/**
	 * The back key and the top-bar back button both close the screen with the same slide
	 * animation.
	 */
	@Override
	public void onBackPressed() {
		finishActivityAnim(
				com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * Builds the request body as a JSON object with keys name, sex, hospitalid, department, title
	 * and doctid, then logs it. A null argument, such as mHospitalId when no hospital was picked,
	 * leaves that key out, because JSONObject.put with a null value removes the mapping. If put
	 * throws, the keys added before the failure are still returned.
	 */
	public static String splitJointString(String name,String sex,String hospitalId,String department,String title,String doctId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", name);
			jsonObject.put("sex", sex);
			jsonObject.put("hospitalid", hospitalId);
			jsonObject.put("department", department);
			jsonObject.put("title", title);
			jsonObject.put("doctid", doctId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String info = jsonObject.toString();
		LogUtilBase.LogD(null,info);
		return info;
	}
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APP_GET_PERFECTION_DATA_SUCCESS:
			{
					JsonResult jsonResult = (JsonResult) msg.obj;
					// On a success code, a toast is shown and the screen is replaced by the next
					// one. A non-null failure result shows the server's message. A null result
					// changes nothing, because the dialog was already hidden in RequestComplete.
					if (jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS) {
						UIHelper.showToast(PerfectionDataActivity.this, R.string.register_activity_layout_register_success, Gravity.CENTER);
						// If the screen was not opened with loginEntry set, the user is sent to
						// sign in.
						if(!mIsLoginEntry){
							Intent intent = new Intent(PerfectionDataActivity.this,LoginActivity.class);
							startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
							finishActivityAnim(
									com.zalvilix.lib.R.anim.lib_push_down_up_in,com.zalvilix.lib.R.anim.lib_push_down_up_out);
						}else{
							// If loginEntry was set, the saved doctor record is updated with the
							// submitted name before the index screen opens, so later screens read
							// the new name.
							EnuoDoctor tDoctor = LoginUtil.getEnuoDoctor(PerfectionDataActivity.this);
							tDoctor.name = mNameET.getText().toString().trim();
							LoginUtil.saveLoginInfo(PerfectionDataActivity.this, tDoctor);
							Intent intent = new Intent(PerfectionDataActivity.this,IndexActivity.class);
							startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
							finishActivityAnim(
									com.zalvilix.lib.R.anim.lib_push_down_up_in,com.zalvilix.lib.R.anim.lib_push_down_up_out);
						}
					}else if(jsonResult != null){
						UIHelper.showToast(PerfectionDataActivity.this, jsonResult.msg, Gravity.CENTER);
					}
			}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_SELECTOR_HOSPITAL:{
			// A cancelled picker, or one that returns no data, leaves the earlier hospital choice
			// and id as they were.
			if(resultCode == Activity.RESULT_OK && data != null){
				TextView hospital_textview1 = (TextView) findViewById(R.id.perfection_layout_hospital_textview);
				Bundle bundle = data.getExtras();
				String hospitalName = bundle.getString("hospital_name");
				mHospitalId = bundle.getString("hospital_id");
				hospital_textview1.setText(hospitalName);
			}
		}
			break;

		default:
			break;
		}
	}
	@Override
	public void RequestComplete(Object tag, Object result) {
		// The result is posted to mHandler rather than handled here, so the UI work runs in
		// handleMessage on the handler's thread.
		if(tag.equals(REQUEST_PERFECTION_DATA)){
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_APP_GET_PERFECTION_DATA_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
			hideProgressDialog(true, false);
		}
	}
	@Override
	public void RequestError(Object tag, int errorId, String errorMessage) {
		// Only hides the dialog shown at submit; the entered fields stay as they are, so the user
		// can submit again.
		if(tag.equals(REQUEST_PERFECTION_DATA)){
			hideProgressDialog(true, false);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(
				com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	/**
	 * Setting the field to null after dismiss makes a second call a no-op. This matters when a
	 * backdrop touch and a button click both try to close the same popup.
	 */
	private void dismissSexPopWindow() {
		if (mSexPopWindow != null) {
			mSexPopWindow.dismiss();
			mSexPopWindow = null;
		}
	}

	private void dismissDepartMentPopWindow() {
		if (mDepartMentPopWindow != null) {
			mDepartMentPopWindow.dismiss();
			mDepartMentPopWindow = null;
		}
	}

	private void dismissJobMentPopWindow() {
		if (mJobPopWindow != null) {
			mJobPopWindow.dismiss();
			mJobPopWindow = null;
		}
	}
	/**
	 * The no-argument isActive reports whether any view is active in the input method. The
	 * keyboard is then hidden through the name field's window token, which belongs to the same
	 * window as the other fields.
	 */
	private void closeInputMethod(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen= imm.isActive();
        if(isOpen) {
            imm.hideSoftInputFromWindow(mNameET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
}
