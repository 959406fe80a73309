/*
 * Shows a doctor's profile and lets the doctor edit it inside MainActivity. It first shows the
 * locally stored login doctor, then fetches the server copy, merges it into local storage and
 * redraws the fields. Click handlers open list, date, year and text-input dialogs that write
 * straight into the screen's TextViews. Submitting reads those TextViews into a JSON body and
 * posts it. The photo flow goes camera or gallery, then the crop activity, then a saved PNG, then
 * an upload. Network callbacks reach the UI through two Handlers, and submitting is blocked until
 * ShareConfig flags show both pictures exist.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.DoctorCodeActivity;
import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.core.JsonParser;
import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.db.Province;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.widget.InputDialog;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.ui.wheel.WheelView;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.DateType;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.SdUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UploadFileType;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.MyDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家信息修改界面
 */
public class FragmentSettingTabExpertInfo extends BaseFragment implements
		AsyncRequest, HttpRequest.OnRequestComplete {
	/**
	 * Set in onCreate by casting getActivity(), so this fragment only works when hosted by
	 * MainActivity; every toast, progress dialog and storage call goes through it.
	 */
	private MainActivity mActivityInstance;
	private View mMainView;
	/**
	 * Tags passed to WebApi and compared in RequestComplete and RequestError to tell the two
	 * requests apart.
	 */
	private static final String REQUEST_POST_EXPERT_INFO = "request_post_expert_info";
	private static final String GETDATA_ENUO_DOCTOR_INFO = "getdata_enuo_doctor_info";
	/**
	 * Message codes for the first Handler; RequestComplete maps each request tag to one of these.
	 */
	private static final int MSG_APP_POST_EXPERT_SUCCESS = 102;
	private static final int MSG_APP_GET_ENUO_INFO_SUCCESS = 103;
	/**
	 * Holds which picture the current photo flow is for (PHOTO_SELECT_TYPE_HEAD or
	 * PHOTO_SELECT_TYPE_ZHIYE). It is set on click and read again in onActivityResult and in
	 * mHandler after the upload, so it must not change while a flow is in progress.
	 */
	public int mPortrait_mark;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, and
	 * ACTION_TRIM_IMAGE marks the crop result.
	 */
	private final int ACTION_PHOTOGRAPH = 21;
	private final int ACTION_ALBUM = 22;
	/**
	 * Values stored in mPortrait_mark; any value other than HEAD is treated as the
	 * practising-certificate picture when saving, uploading and redrawing.
	 */
	private final int PHOTO_SELECT_TYPE_HEAD = 10;
	private final int PHOTO_SELECT_TYPE_ZHIYE = 11;
	/**
	 * Type switch for showThumbnail, choosing which local cache path is used.
	 */
	private final int SHOW_ZHIYE_MARK = 2;
	private final int SHOW_HEAD_MARK = 1;
	private final int ACTION_TRIM_IMAGE = 24;
	/**
	 * Message codes for mHandler, sent from onComplete after the upload response is parsed.
	 */
	private final int UPLOAD_USER_ICON_SUCCESS = 30;
	private final int UPLOAD_USER_ICON_FAIL = 31;
	/**
	 * Shared by every list dialog: reset and preselected when a dialog opens, updated on each tap,
	 * and read by the OK button to pick the entry.
	 */
	private int mCurrentSelectOfDialog = 0;
	/**
	 * City names for the current province, rebuilt both by the city click and by the province
	 * watcher from Province.getCityListByProname.
	 */
	private String[] mCityArray = null;
	/**
	 * Becomes true once the server profile has been merged, so initData skips refetching on later
	 * visibility changes; onDestroy clears it.
	 */
	private boolean mInitDataSuccess = false;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null result or any code other than CODE_SUCCESS is reported as a failed
			// submission.
			case MSG_APP_POST_EXPERT_SUCCESS:// 返回更改专家信息信息
				JsonResult result = (JsonResult) msg.obj;
				// 解析结果
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					UIHelper.showToast(mActivityInstance,
							R.string.global_setting_change_success,
							Gravity.BOTTOM);
				} else {
					UIHelper.showToast(mActivityInstance, "提交失败",
							Gravity.BOTTOM);
				}
				// The progress dialog was opened by the submit click, so it is closed here
				// whatever the outcome.
				mActivityInstance.hideProgressDialog(false, false);
				break;
			case MSG_APP_GET_ENUO_INFO_SUCCESS:
				// Marked before merging, so initData will not request again even if later steps
				// throw.
				mInitDataSuccess = true;
				mActivityInstance.hideProgressDialog(true, false);
				EnuoDoctor enuodoctor_info = (EnuoDoctor) msg.obj;
				// Copies server fields onto the stored login doctor instead of replacing it, so
				// local-only fields such as doctorId and isServiceDoctorPrivate are kept.
				EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mActivityInstance);
				enuo.headpic = enuodoctor_info.headpic;
				enuo.certificatepic = enuodoctor_info.certificatepic;
				enuo.zhiyepic = enuodoctor_info.zhiyepic;
				enuo.name = enuodoctor_info.name;
				enuo.authState = enuodoctor_info.authState;
				// Saved for later use as the audittype value sent on submit.
				ShareConfig.setConfig(mActivityInstance, "auth_state",UtilityBase.parseInt(enuodoctor_info.authState));
				// The server sends sex as a code; "1" maps to 男, any other non-empty value to 女,
				// and an empty value defaults to 男. Submit reverses this mapping.
				if (StringUtilBase.stringIsEmpty(enuodoctor_info.sex)) {
					enuo.sex = "男";
				} else {
					if (enuodoctor_info.sex.equals("1"))
						enuo.sex = "男";
					else
						enuo.sex = "女";
				}
				enuo.birthday = enuodoctor_info.birthday;
				enuo.province = enuodoctor_info.province;
				// The server names differ from the local ones: location is stored as locate and
				// starttime as begintime.
				enuo.locate = enuodoctor_info.location;
				enuo.hospitalid = enuodoctor_info.hospitalid;
				enuo.hospitalname = enuodoctor_info.hospitalname;
				enuo.department = enuodoctor_info.department;
				enuo.title = enuodoctor_info.title;
				enuo.begintime = enuodoctor_info.starttime;
				enuo.goodat = enuodoctor_info.goodat;
				enuo.intro = enuodoctor_info.intro;
				enuo.fee = enuodoctor_info.fee;
				// Must save before setData, because setData reads the doctor back from LoginUtil
				// rather than from this object.
				LoginUtil.saveLoginInfo(mActivityInstance, enuo);
				setData();
				break;
			default:
				break;
			}
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once here and reused by onCreateView, so the fields and listeners
		// keep their state when the fragment's view is rebuilt.
		mActivityInstance = (MainActivity) getActivity();
		mMainView = LayoutInflater.from(mActivityInstance).inflate(
				R.layout.main_setting_tab_expertinfo_view, null, false);
		// Listeners are attached once to the single inflated view.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mMainView may still be attached to a previous container; clearing that parent's children
		// detaches it so it can be returned again without an already-has-parent error.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the flag so a recreated fragment fetches the server profile again.
		mInitDataSuccess = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Used as the visibility trigger (for example in a pager); each time the tab becomes
		// visible initData runs, and it only fetches until one fetch succeeds.
		if (isVisibleToUser) {// 相当于Fragment的onResume
			initData();
		}
	}

	/**
	 * Shows cached data at once, then opens a progress dialog and requests the server copy for the
	 * stored doctorId; the answer arrives through RequestComplete or RequestError.
	 */
	public void initData() {
		if (!mInitDataSuccess) {
			EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mActivityInstance);
			// Fills the fields from local storage before the request, so the screen is not blank
			// while waiting.
			setData();
			mActivityInstance.showProgressDialog(true);
			WebApi.getEnuoDoctorInfoReturnJson(enuo.doctorId, this,
					GETDATA_ENUO_DOCTOR_INFO);
		}
	}

	/**
	 * Binds the tappable rows and the save button to one shared click listener, and shows the
	 * doctor-code row only for doctors with the private-service option on.
	 */
	private void init() {

		RelativeLayout head_image_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_head_picture_layout);
		RelativeLayout profession_image_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_profession_picture_layout);
		RelativeLayout birthday_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_birthday_layout);
		RelativeLayout province_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_locate_province_layout);
		RelativeLayout city_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_locate_city_layout);
		RelativeLayout doctor_time_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_doctor_time_layout);
		RelativeLayout goodat_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_goodat_layout);
		RelativeLayout intro_layout = (RelativeLayout) mMainView
				.findViewById(R.id.expert_intro_layout);
		Button save_button = (Button) mMainView
				.findViewById(R.id.user_setting_submit_detail);
		RelativeLayout doctorcode_layout = (RelativeLayout) mMainView.findViewById(R.id.expert_code_layout);
		View doctorcodeline = mMainView.findViewById(R.id.expert_code_line);
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(mActivityInstance);
		// Only DOCTORE_PRIVATE_ON makes the row and its divider visible; in every other case they
		// keep their layout visibility.
		if (doctor != null && doctor.isServiceDoctorPrivate == EnuoDoctor.DOCTORE_PRIVATE_ON) {
			doctorcode_layout.setVisibility(View.VISIBLE);
			doctorcodeline.setVisibility(View.VISIBLE);
		}

		// One listener class dispatches on the view id, so any row added here needs a matching
		// case in MyViewOnClickListener.
		head_image_layout.setOnClickListener(new MyViewOnClickListener());
		profession_image_layout
				.setOnClickListener(new MyViewOnClickListener());
		birthday_layout.setOnClickListener(new MyViewOnClickListener());
		province_layout.setOnClickListener(new MyViewOnClickListener());
		city_layout.setOnClickListener(new MyViewOnClickListener());
		doctor_time_layout.setOnClickListener(new MyViewOnClickListener());
		goodat_layout.setOnClickListener(new MyViewOnClickListener());
		intro_layout.setOnClickListener(new MyViewOnClickListener());
		save_button.setOnClickListener(new MyViewOnClickListener());
		doctorcode_layout.setOnClickListener(new MyViewOnClickListener());

	}

	/**
	 * Maps each row id to its editor: a dialog that writes its result into that row's TextView, a
	 * picture flow, or the submit.
	 */
	class MyViewOnClickListener implements OnClickListener {

		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			// Records the target before the photo dialog so the later crop and upload know where
			// to save and what type to send.
			case R.id.expert_head_picture_layout:
				mPortrait_mark = PHOTO_SELECT_TYPE_HEAD;
				setPhotoDialog();
				break;
			case R.id.expert_name_layout:
				TextView nametext = (TextView) mMainView
						.findViewById(R.id.expert_name);
				InputDialog.textInputDialog(mActivityInstance, nametext,
						getResources().getString(
								R.string.expertinfo_dialog_please_import_name),
						InputType.TYPE_CLASS_TEXT,
						0, 20, getResources()
								.getString(
										R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.expert_sex_layout:
				TextView sextext = (TextView) mMainView
						.findViewById(R.id.expert_sex);
				String[] sexArray = getResources().getStringArray(
						R.array.exper_info_sex);
				listDataSelectDialog(getResources().getString(
						R.string.expertinfo_dialog_please_select), sextext,
						sexArray);
				break;
			// Opens the doctor-code screen with the library's slide-in and slide-out animations.
			case R.id.expert_code_layout:
				mActivityInstance.startActivityAnim(new Intent(mActivityInstance, DoctorCodeActivity.class), com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			// Birthday uses the full year-month-day picker, which rejects dates in the future.
			case R.id.expert_birthday_layout:
				TextView birthday_text = (TextView) mMainView
						.findViewById(R.id.expert_birthday);
				dateSelectDialog(birthday_text, DateType.YEAR_MONTH_DAY);
				break;
			// Builds the province names from the local Province list in list order, then registers
			// a watcher so that picking a province also resets the city.
			case R.id.expert_locate_province_layout:
				TextView province_text = (TextView) mMainView
						.findViewById(R.id.expert_locate_province);
				ArrayList<Province> province_list = Province
						.getProvinceList(mActivityInstance);
				String[] provinceArray = new String[province_list.size()];
				for (int i = 0; i < province_list.size(); i++) {
					provinceArray[i] = province_list.get(i).provinceName;
				}

				listDataSelectDialog(
						getResources().getString(
								R.string.expertinfo_dialog_please_select),
						province_text, provinceArray);
				// Called after the dialog is shown but before OK can be pressed, so the watcher is
				// already in place when the province text changes.
				cityGangedListener();
				break;
			// The city list depends on the province already shown; nothing opens when the province
			// is empty or has no cities in local data.
			case R.id.expert_locate_city_layout:
				TextView province_text2 = (TextView) mMainView
						.findViewById(R.id.expert_locate_province);
				String province_edittext = province_text2.getText().toString()
						.trim();
				// Requires at least two characters before looking up cities; the watcher uses the
				// same rule.
				if (!StringUtilBase.stringIsEmpty(province_edittext)
						&& province_edittext.length() > 1) {
					ArrayList<Province> city_list = Province
							.getCityListByProname(mActivityInstance,
									province_edittext);
					if (city_list != null && city_list.size() > 0) {
						mCityArray = new String[city_list.size()];
						for (int i = 0; i < city_list.size(); i++) {
							mCityArray[i] = city_list.get(i).cityName;
						}
						TextView city_text = (TextView) mMainView
								.findViewById(R.id.expert_locate_city);
						listDataSelectDialog(getResources().getString(
								R.string.expertinfo_dialog_please_select),
								city_text, mCityArray);
					}
				}

				break;
			case R.id.expert_department_layout:
				TextView department_text = (TextView) mMainView
						.findViewById(R.id.expert_department);
				String[] departmentArray = getResources().getStringArray(
						R.array.exper_info_department);
				listDataSelectDialog(getResources().getString(
						R.string.expertinfo_dialog_please_select),
						department_text, departmentArray);

				break;
			case R.id.expert_tittle_layout:
				TextView job_tittle_text = (TextView) mMainView
						.findViewById(R.id.expert_job_tittle);
				String[] job_tittle_Array = getResources().getStringArray(
						R.array.exper_info_job_tittle);
				listDataSelectDialog(getResources().getString(
						R.string.expertinfo_dialog_please_select),
						job_tittle_text, job_tittle_Array);
				break;
			// Practice start time is a year only; doctorTimeSelectDialog rejects years after now.
			case R.id.expert_doctor_time_layout:
				TextView doctor_time_text = (TextView) mMainView
						.findViewById(R.id.expert_doctor_time);
				doctorTimeSelectDialog(doctor_time_text, DateType.YEAR);
				break;
			case R.id.expert_intro_layout:
				TextView intro_text = (TextView) mMainView
						.findViewById(R.id.expert_intro);
				InputDialog.textInputDialog(mActivityInstance, intro_text,
						getResources().getString(
								R.string.expertinfo_dialog_please_import_intro),
						InputType.TYPE_TEXT_FLAG_MULTI_LINE,
						0, 100, getResources()
								.getString(
										R.string.expertinfo_dialog_please_title_hint));
				break;
			case R.id.expert_goodat_layout:
				TextView goodat_text = (TextView) mMainView
						.findViewById(R.id.expert_goodat);
				InputDialog.textInputDialog(mActivityInstance, goodat_text,
						getResources().getString(
								R.string.expertinfo_dialog_please_import_goodat),
						InputType.TYPE_TEXT_FLAG_MULTI_LINE,
						0, 100, getResources()
								.getString(
										R.string.expertinfo_dialog_please_title_hint));
				break;
			// Same photo flow as the head picture, but the result is saved and uploaded as type 1.
			case R.id.expert_profession_picture_layout:
				mPortrait_mark = PHOTO_SELECT_TYPE_ZHIYE;
				setPhotoDialog();
				break;
			// Collects every displayed field as text, checks that both pictures exist, builds the
			// JSON body and posts it; the reply is handled by the first Handler.
			case R.id.user_setting_submit_detail:
				TextView nametext1 = (TextView) mMainView
						.findViewById(R.id.expert_name);
				TextView sextext1 = (TextView) mMainView
						.findViewById(R.id.expert_sex);
				TextView birthday_text1 = (TextView) mMainView
						.findViewById(R.id.expert_birthday);
				TextView province_text1 = (TextView) mMainView
						.findViewById(R.id.expert_locate_province);
				TextView city_text1 = (TextView) mMainView
						.findViewById(R.id.expert_locate_city);
				TextView department_text1 = (TextView) mMainView
						.findViewById(R.id.expert_department);
				TextView job_tittle_text1 = (TextView) mMainView
						.findViewById(R.id.expert_job_tittle);
				TextView doctor_time_text1 = (TextView) mMainView
						.findViewById(R.id.expert_doctor_time);
				TextView goodat_text1 = (TextView) mMainView
						.findViewById(R.id.expert_goodat);
				TextView intro_text1 = (TextView) mMainView
						.findViewById(R.id.expert_intro);

				String enuo_name = nametext1.getText().toString();
				String enuo_sex = sextext1.getText().toString();
				String enuo_birthday = birthday_text1.getText().toString();
				String enuo_province = province_text1.getText().toString();
				String enuo_location = city_text1.getText().toString();
				String enuo_department = department_text1.getText().toString();
				String enuo_title = job_tittle_text1.getText().toString();
				String enuo_starttime = doctor_time_text1.getText().toString();
				String enuo_goodat = goodat_text1.getText().toString();
				String enuo_intro = intro_text1.getText().toString();

				// These flags are set by showThumbnail and setData when the server already has the
				// pictures, and by mHandler after a head upload succeeds; without them submit
				// stops with a toast.
				boolean isUploadTouxiang = ShareConfig.getConfigBoolean(
						mActivityInstance, "configUploadTouXiang", false);
				boolean isUploadZigezheng = ShareConfig.getConfigBoolean(
						mActivityInstance, "configUploadZiGeZheng", false);
				if (!isUploadTouxiang) {
					UIHelper.showToast(mActivityInstance,R.string.expertinfo_upload_touxiang, Gravity.BOTTOM);
					return;
				}
				if (!isUploadZigezheng) {
					UIHelper.showToast(mActivityInstance,R.string.expertinfo_upload_zigezheng, Gravity.BOTTOM);
					return;
				}

				// Hospital id comes from stored data, not from the screen, because this form does
				// not edit it.
				EnuoDoctor enuodoctor = LoginUtil.getEnuoDoctor(mActivityInstance);

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("name", enuo_name);
					// Reverse of the load mapping: 男 becomes "1", any other text, including empty,
					// becomes "0".
					if (enuo_sex.equals("男"))
						jsonObject.put("sex", "1");
					else
						jsonObject.put("sex", "0");

					jsonObject.put("birthyear", enuo_birthday);
					jsonObject.put("province", enuo_province);
					jsonObject.put("location", enuo_location);
					jsonObject.put("hospitalid", enuodoctor.hospitalid);
					jsonObject.put("department", enuo_department);
					jsonObject.put("title", enuo_title);
					jsonObject.put("starttime", enuo_starttime);
					jsonObject.put("goodat", enuo_goodat);
					jsonObject.put("intro", enuo_intro);
					// Uses the auth state saved when the profile was loaded, or 0 if it was never
					// saved.
					int renzhengState = ShareConfig.getConfigInt(mActivityInstance, "auth_state",0);
					jsonObject.put("audittype", renzhengState);
					jsonObject.put("doctid", LoginUtil.getLoginDoctorId(mActivityInstance));

				} catch (JSONException e) {
					// On a JSON error the body keeps whatever fields were added before it, and the
					// request is still sent.
					e.printStackTrace();
				}
				// The progress dialog opened here is closed by the first Handler on a reply or by
				// RequestError on failure.
				String info = jsonObject.toString();
				mActivityInstance.showProgressDialog(true);
				WebApi.postDataReturnJson(Setting.getModifyExpertInfoUrl(), info,
						FragmentSettingTabExpertInfo.this, REQUEST_POST_EXPERT_INFO);

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Shows a single-choice list titled tittle, preselects the entry equal to the TextView's
	 * current text, and on OK writes the chosen entry back into that TextView; Cancel changes
	 * nothing.
	 */
	private void listDataSelectDialog(String tittle, final TextView textView,
			final String[] selectArray) {
		MyDialog dialog = new MyDialog(mActivityInstance);
		dialog.setIcon(R.drawable.dialog_title_icon);
		dialog.setTitle(tittle);
		// 上一个对话框的选中位置可能超出本列表范围
		mCurrentSelectOfDialog = 0;
		String textValue = textView.getText().toString().trim();
		// Linear search for an exact match. For example, text 女 in the array [男, 女] preselects
		// index 1; with no match the selection stays at 0.
		if (textValue != null && textValue.length() > 0) {
			for (int i = 0; i < selectArray.length; i++) {
				if (selectArray[i].equals(textValue)) {
					mCurrentSelectOfDialog = i;
					break;
				}
			}
		}

		// Each tap only records the index; nothing is written until OK is pressed.
		dialog.setSingleChoiceItems(selectArray, mCurrentSelectOfDialog,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCurrentSelectOfDialog = which;
					}
				});
		dialog.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the shared index, so with several list dialogs open at once the last tap
				// in any of them wins.
				String selectedText = selectArray[mCurrentSelectOfDialog];
				textView.setText(selectedText);
			}
		});
		dialog.create(null).show();

	}

	/**
	 * Opens a date wheel starting from the TextView's date, or from today if it is empty, and
	 * writes the chosen date back unless it lies after the current time.
	 */
	@SuppressLint("SimpleDateFormat")
	private void dateSelectDialog(final TextView textView, final DateType dateType) {
		String dateStr = textView.getText().toString().trim();
		// The current date is formatted as yyyy-MM-dd so the parse below works for both cases.
		if (dateStr.equals("")) {
			Date now_date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			dateStr = dateFormat.format(now_date);
		}
		Date date = null;
		// Only the year-month-day type gets a starting date; for the other types the picker
		// receives null.
		if (dateType == DateType.YEAR_MONTH_DAY)
			date = DateUtilBase.dateFromString(dateStr, "yyyy-MM-dd");

		new MyDialog(mActivityInstance)
				.setTitle(getResources().getString(
						R.string.expertinfo_dialog_please_select))
				.setIcon(R.drawable.dialog_title_icon)
				.setDateTimePicker(date, dateType)
				.setNegativeButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).setPositiveButton(R.string.ok, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Looks up the wheels inside the view that was passed to the OK callback;
						// the month and day wheels are only read by the branches that need them.
						WheelView wv_year = (WheelView) v
								.findViewById(R.id.year);
						WheelView wv_month = (WheelView) v
								.findViewById(R.id.month);
						WheelView wv_day = (WheelView) v.findViewById(R.id.day);
						String time = null;
						String parten = "00";
						Date date;
						DecimalFormat decimal = new DecimalFormat(parten);
						if (dateType == DateType.YEAR_MONTH_DAY) {
							// Year items are offsets from 1900, and month and day items are
							// zero-based, padded to two digits by the 00 format: items 85, 2 and 8
							// give 1985-03-09.
							time = (wv_year.getCurrentItem() + 1900) + "-"
									+ (decimal.format(wv_month.getCurrentItem() + 1)) + "-"
									+ (decimal.format(wv_day.getCurrentItem() + 1));
							date = DateUtilBase.dateFromString(time,"yyyy-MM-dd");
						} else if (dateType == DateType.YEAR_MONTH) {
							time = (wv_year.getCurrentItem() + 1900) + "-"
									+ (decimal.format(wv_month.getCurrentItem() + 1));
							date = DateUtilBase.dateFromString(time, "yyyy-MM");
						} else {
							time = "" + (wv_year.getCurrentItem() + 1900);
							date = DateUtilBase.dateFromString(time, "yyyy");
						}
						// A date equal to now or earlier is accepted; a later one shows a toast
						// and leaves the field as it was.
						Date currentDate = new Date(System.currentTimeMillis());
						if (date.after(currentDate)) {
							UIHelper.showToast(mActivityInstance,R.string.expertinfo_tusi_date_dialog, Gravity.BOTTOM);
						} else {
							textView.setText(time);
						}
					}

				}).create(null).show();

	}

	/**
	 * Opens a year wheel that starts at the field's year, or at the current year if the field is
	 * empty, and writes the chosen year back unless it is after now.
	 */
	private void doctorTimeSelectDialog(final TextView textView,final DateType dateType) {
		Calendar c = Calendar.getInstance();
		int year = 0;
		if (StringUtilBase.stringIsEmpty(textView.getText().toString())) {
			year = c.get(Calendar.YEAR);
		} else {
			// Expects the field to hold a plain year such as 2005; any other text makes parseInt
			// throw NumberFormatException.
			year = Integer.parseInt(textView.getText().toString());
		}
		// The first argument is an index from 1900, matching the +1900 used when reading: year
		// 2005 starts at item 105.
		new MyDialog(mActivityInstance)
				.setTitle(getResources().getString(R.string.expertinfo_dialog_please_select))
				.setIcon(R.drawable.dialog_title_icon)
				.setSimpleSelectPicker(year - 1900, 1900,c.get(Calendar.YEAR), null)
				.setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setPositiveButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView wv_year = (WheelView) v.findViewById(R.id.simpleSelectPicker);
						// A year parses as 1 January of that year, so the current year is not
						// after now and is accepted, while next year is rejected.
						String time = (wv_year.getCurrentItem() + 1900) + "";
						Date date = DateUtilBase.dateFromString(time,"yyyy");
						Date currentDate = new Date(System.currentTimeMillis());
						if (date.after(currentDate)) {
							UIHelper.showToast(mActivityInstance,
									R.string.expertinfo_tusi_doctor_time_date_dialog,
									Gravity.BOTTOM);
						} else {
							textView.setText(time);
						}
					}
				}).create(null).show();
	}

	/**
	 * Offers camera or gallery; both start activities whose results come back to onActivityResult
	 * under different request codes.
	 */
	private void setPhotoDialog() {
		MyDialog dialog = new MyDialog(mActivityInstance);
		dialog.setTitle("提示").setMessage(R.string.expertinfo_headimage_dialog_message)
				.setIcon(R.drawable.dialog_title_icon)
				.setNegativeButton(R.string.expertinfo_headimage_dialog_button_photograph,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The camera writes to a file on external storage, so it is only
								// started when the SD check passes; otherwise only a toast is
								// shown.
								if (SdUtilBase.checkSdCanUse()) {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// The same temp file path is rebuilt in onActivityResult when
									// the camera result has no data URI, so both places must
									// change together.
									String tempImg = SdLocal.getTempFolder()+ "/temp2.png";
									// 用来将临时文件存在指定路径
									Uri imageUri = Uri.fromFile(new File(tempImg));
									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(intent,ACTION_PHOTOGRAPH);
								} else {
									UIHelper.showToast(mActivityInstance,R.string.expertinfo_tusi_no_sd,Gravity.BOTTOM);
								}
							}
						})
				.setPositiveButton(R.string.expertinfo_headimage_dialog_button_gallery,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Picks one image from the external media store; the returned URI
								// goes straight to cropping.
								Intent intent = new Intent(Intent.ACTION_PICK,null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
								startActivityForResult(intent, ACTION_ALBUM);
							}
						});

		dialog.create(null).show();

	}

	/**
	 * Registers a watcher on the province text; when the province changes to a name with known
	 * cities, the city field is set to that province's first city and mCityArray is refreshed.
	 */
	private void cityGangedListener() {

		TextView province_text2 = (TextView) mMainView
				.findViewById(R.id.expert_locate_province);
		province_text2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Skips texts of zero or one character, the same length rule as the city click.
				if (editable.toString().length() > 1) {
					ArrayList<Province> city_list = Province
							.getCityListByProname(mActivityInstance,
									editable.toString());
					if (city_list != null && city_list.size() > 0) {
						mCityArray = new String[city_list.size()];
						for (int i = 0; i < city_list.size(); i++) {
							mCityArray[i] = city_list.get(i).cityName;
						}
						TextView city_text2 = (TextView) mMainView
								.findViewById(R.id.expert_locate_city);
						// The first city is used as the default so city and province always match
						// after a province change.
						city_text2.setText(mCityArray[0]);
					}
				}
			}
		});

	}

	/**
	 * Called from WebApi with the tag given when the request started; it only forwards the data to
	 * the main-thread Handler, and unknown tags are ignored.
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		if (object.equals(REQUEST_POST_EXPERT_INFO)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_POST_EXPERT_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}else if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_GET_ENUO_INFO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Both failures only close the progress dialog, with the same arguments for each; no
		// message is shown here and mInitDataSuccess stays false, so the fetch is retried on the
		// next visibility change.
		if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
			mActivityInstance.hideProgressDialog(true,true);
		}else if (object.equals(REQUEST_POST_EXPERT_INFO)) {
			mActivityInstance.hideProgressDialog(true,true);
		}
		
	}

	/**
	 * Shows a picture from its server URL, using the locally cached copy as a placeholder. For the
	 * head picture it also marks the head as uploaded when the URL is non-empty.
	 */
	private void showThumbnail(String thumbnailUrl, CircularImageView iconImageView,
			int defaultResId, int type) {
		String doctorId = LoginUtil.getLoginDoctorId(mActivityInstance);
		if (type == SHOW_HEAD_MARK) {// 获取头像的Bitmap
			String iconPath = SdLocal.getAccountHeadIconPath(doctorId);
			Bitmap defaultBitmap = null;
			// Loads the cached file at 100x100 only if it exists, so a first run passes a null
			// placeholder.
			if (new File(iconPath).exists()) {
				defaultBitmap = ImageUtilBase.convertToBitmap(iconPath, 100,100);
			}
			
			// Passes both the URL and the cache path to BitmapManager, which loads the image into
			// the view at 100x100.
			BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath,iconImageView, defaultBitmap, 100, 100, false);
			// A non-empty head URL means the server already has a head picture, which satisfies
			// the submit check.
			if(!StringUtilBase.stringIsEmpty(thumbnailUrl)){
				ShareConfig.setConfig(mActivityInstance, "configUploadTouXiang", true);
			}
		} else if (type == SHOW_ZHIYE_MARK) {// 显示执业证的配图
			String iconPath = SdLocal.getAccounZhiyetIconPath(doctorId);
			Bitmap defaultBitmap = null;
			if (new File(iconPath).exists()) {
				defaultBitmap = ImageUtilBase.convertToBitmap(iconPath, 100,100);
			}
			
			BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath,iconImageView, defaultBitmap, 100, 100, false);
		}
	}

	/**
	 * Fills every field and both pictures from the doctor stored by LoginUtil; it is called before
	 * the fetch and again after the merge.
	 */
	protected void setData() {
		// 设置界面的显示内容
		EnuoDoctor enuodoctor_info = LoginUtil.getEnuoDoctor(mActivityInstance);
		CircularImageView headImage = (CircularImageView) mMainView.findViewById(R.id.expert_head_picture);
		CircularImageView professionImage = (CircularImageView) mMainView.findViewById(R.id.expert_profession_picture);
		TextView nametext = (TextView) mMainView.findViewById(R.id.expert_name);
		TextView sextext = (TextView) mMainView.findViewById(R.id.expert_sex);
		TextView birthday_text = (TextView) mMainView.findViewById(R.id.expert_birthday);
		TextView province_text = (TextView) mMainView.findViewById(R.id.expert_locate_province);
		TextView city_text = (TextView) mMainView.findViewById(R.id.expert_locate_city);
		TextView hospital_text = (TextView) mMainView.findViewById(R.id.expert_hospital);
		TextView department_text = (TextView) mMainView.findViewById(R.id.expert_department);
		TextView job_tittle_text = (TextView) mMainView.findViewById(R.id.expert_job_tittle);
		TextView doctor_time_text = (TextView) mMainView.findViewById(R.id.expert_doctor_time);
		TextView goodat_text = (TextView) mMainView.findViewById(R.id.expert_goodat);
		TextView intro_text = (TextView) mMainView.findViewById(R.id.expert_intro);

		// The default resource id is passed but showThumbnail does not read it; placeholders come
		// only from cached files.
		showThumbnail(enuodoctor_info.headpic, headImage,R.drawable.account_default_icon_gray, SHOW_HEAD_MARK);
		showThumbnail(enuodoctor_info.zhiyepic, professionImage,R.drawable.account_default_icon_gray, SHOW_ZHIYE_MARK);

		nametext.setText(enuodoctor_info.name);
		sextext.setText(enuodoctor_info.sex);
		birthday_text.setText(enuodoctor_info.birthday);
		province_text.setText(enuodoctor_info.province);
		city_text.setText(enuodoctor_info.locate);
		// Hospital text is only replaced when non-empty, so an empty name keeps the layout's text.
		if (!StringUtilBase.stringIsEmpty(enuodoctor_info.hospitalname)) {
			hospital_text.setText(enuodoctor_info.hospitalname);
		}
		department_text.setText(enuodoctor_info.department);
		job_tittle_text.setText(enuodoctor_info.title);
		// The extra label next to the start year is shown only when a start year exists.
		if (!StringUtilBase.stringIsEmpty(enuodoctor_info.begintime)) {
			TextView doctor_time_bedeck = (TextView) mMainView.findViewById(R.id.expertinfo_layout_doctor_time_bedeck);
			doctor_time_bedeck.setVisibility(View.VISIBLE);
		}
		doctor_time_text.setText(enuodoctor_info.begintime);
		goodat_text.setText(enuodoctor_info.goodat);
		intro_text.setText(enuodoctor_info.intro);
		// Only sets the certificate flag to true; an empty certificatepic leaves any earlier value
		// unchanged.
		if (!StringUtilBase.stringIsEmpty(enuodoctor_info.certificatepic)) {

			ShareConfig.setConfig(mActivityInstance,"configUploadZiGeZheng", true);
		}

	}

	/**
	 * Carries the photo flow forward: camera or gallery results go to cropping, and the crop
	 * result is saved as a PNG and uploaded. Non-OK results, such as a cancel, do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = null;
			String tempImg = null;
			Bundle bundle = null;
			Bitmap userIconBitmap = null;
			// The camera case is checked before the null check on data because a camera that
			// writes to EXTRA_OUTPUT may return a null intent.
			if (requestCode == ACTION_PHOTOGRAPH) {
				if (data != null && data.getData() != null) {
					uri = data.getData();
				} else {
					// Must match the path handed to the camera as EXTRA_OUTPUT in setPhotoDialog.
					// When the camera returns no data URI, the photo is read from this file.
					tempImg = SdLocal.getTempFolder() + "/temp2.png";
					uri = Uri.fromFile(new File(tempImg));
				}
				trimImage(uri, ACTION_TRIM_IMAGE);
			} else if (data != null) {
				if (requestCode == ACTION_ALBUM) {
					trimImage(data.getData(), ACTION_TRIM_IMAGE);
				} else if (requestCode == ACTION_TRIM_IMAGE) {
					bundle = data.getExtras();
					if (bundle != null) {
						// The crop intent asks for return-data, so the cropped bitmap arrives in
						// the extras under "data".
						userIconBitmap = bundle.getParcelable("data");
						if (userIconBitmap != null) {
							String doctorId = LoginUtil.getLoginDoctorId(mActivityInstance);
							// The target recorded before the photo dialog decides the save path
							// and the upload type: 0 for head, 1 for certificate.
							if (mPortrait_mark == PHOTO_SELECT_TYPE_HEAD) {
								String headSavePath = SdLocal.getAccountHeadIconPath(doctorId);
								// Saved to the per-doctor path that showThumbnail and mHandler
								// later read, so the new picture shows even before the server URL
								// changes.
								ImageUtilBase.SaveImage(userIconBitmap, headSavePath, 75);
								File file_head = new File(headSavePath);
								// The upload only starts if the save actually produced a file;
								// otherwise a toast reports the missing image.
								if (file_head.exists()) {
									Map<String, String> mapHead = new HashMap<String, String>();
									mapHead.put("doctid", doctorId);
									mapHead.put("type", "0");// 0：头像 1：执业证
									String urlUpload = Setting.getuploadingPhotoTypeUrl();
									// Posts the file with the doctor id and type as form fields;
									// the result comes back through onComplete or onError on this
									// fragment.
									HttpRequest.asyncUploadImageAndContent(urlUpload, mapHead, headSavePath, UploadFileType.IMAGE_PNG,this);
								} else {
									UIHelper.showToast(mActivityInstance,R.string.global_image_nonentity,Gravity.CENTER);
								}
							} else {
								String zhiyeSavePath = SdLocal.getAccounZhiyetIconPath(doctorId);
								ImageUtilBase.SaveImage(userIconBitmap, zhiyeSavePath, 75);
								File file_zhiye = new File(zhiyeSavePath);
								if (file_zhiye.exists()) {
									Map<String, String> mapZhiye = new HashMap<String, String>();
									mapZhiye.put("doctid", doctorId);
									mapZhiye.put("type", "1");// 0：头像 1：执业证
									String urlUpload_zhiye = Setting.getuploadingPhotoTypeUrl();
									HttpRequest.asyncUploadImageAndContent(urlUpload_zhiye, mapZhiye,zhiyeSavePath, UploadFileType.IMAGE_PNG,this);
								} else {
									UIHelper.showToast(mActivityInstance,R.string.global_image_nonentity,Gravity.CENTER);
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * 开始裁剪图片
	 * 
	 * @param uri
	 */
	public void trimImage(Uri uri, int requestCode) {
		// Asks the system crop activity for a square 200x200 PNG returned inline; the result comes
		// to onActivityResult under requestCode, which every caller here sets to
		// ACTION_TRIM_IMAGE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		// Returning the bitmap inline is what makes bundle.getParcelable("data") in
		// onActivityResult work.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Upload callback: an empty body, an unparsable body or a non-success code all become
	 * UPLOAD_USER_ICON_FAIL; success forwards jsonResult.data to mHandler.
	 */
	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers,byte[] data) {
		if (data != null) {
			String dataStr = StringUtilBase.bytesToString(data);
			JsonResult jsonResult = JsonParser.parseJsonResult(dataStr);
			if (jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS) {
				Message msg = mHandler.obtainMessage();
				msg.what = UPLOAD_USER_ICON_SUCCESS;
				msg.obj = jsonResult.data;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(UPLOAD_USER_ICON_FAIL);
			}
		} else {
			mHandler.sendEmptyMessage(UPLOAD_USER_ICON_FAIL);
		}
	}

	/**
	 * Transport failure of the upload; only a toast is shown and no flag is changed.
	 */
	@Override
	public void onError(Exception e) {
		UIHelper.showToast(mActivityInstance,R.string.global_upload_image_fail,Gravity.CENTER);
	}
	/**
	 * Main-thread side of the picture upload: on success it redraws the picture from the saved
	 * local file, chosen by mPortrait_mark.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_USER_ICON_SUCCESS:// 图片上传成功

				UIHelper.showToast(mActivityInstance, R.string.global_upload_image_success,Gravity.CENTER);
				String doctorId = LoginUtil.getLoginDoctorId(mActivityInstance);
				// Only the head branch sets its upload flag here; the certificate flag comes from
				// setData when the server reports certificatepic.
				if (mPortrait_mark == PHOTO_SELECT_TYPE_HEAD) {
					ShareConfig.setConfig(mActivityInstance,"configUploadTouXiang", true);
					String headSavePath = SdLocal.getAccountHeadIconPath(doctorId);
					ImageView head_image = (ImageView) mMainView.findViewById(R.id.expert_head_picture);
					// Decodes the file saved in onActivityResult; if decoding returns null, the
					// old picture stays.
					Bitmap bitmap = BitmapFactory.decodeFile(headSavePath);
					if (bitmap != null) {
						head_image.setImageBitmap(bitmap);
					}
				} else {
					String zhiyeSavePath = SdLocal.getAccounZhiyetIconPath(doctorId);
					ImageView profession_image = (ImageView) mMainView.findViewById(R.id.expert_profession_picture);
					Bitmap bitmap = BitmapFactory.decodeFile(zhiyeSavePath);
					if (bitmap != null) {
						profession_image.setImageBitmap(bitmap);
					}
				}
				break;
			case UPLOAD_USER_ICON_FAIL:// 图片上传失败
				UIHelper.showToast(mActivityInstance, R.string.global_upload_image_fail,Gravity.CENTER);
				break;
			default:
				break;
			}
		}
	};
}
