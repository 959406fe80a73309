/*
 * Shows and edits the logged-in doctor's profile. It loads the locally stored profile into the
 * views, then asks the server for fresh data; the reply goes through RequestComplete to the
 * handler, which merges it into the stored profile and fills the views again. Each row's click
 * handler opens a list, date or year picker, or a photo flow that goes camera/album, then crop,
 * then save to disk, then upload. mPortrait_mark is shared across the steps of that flow and
 * decides whether the image is the head picture or the practice certificate. Saving builds a JSON
 * body from the views and posts it, but only once the head-picture flag in ShareConfig is set.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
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
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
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
 * 专家信息
 */

public class DoctorInfoActivity extends BaseActivity implements AsyncRequest,
		HttpRequest.OnRequestComplete,
		TopBar.OnTopbarLeftButtonListener,
		TopBar.OnTopbarRightTextViewListener {
	/**
	 * Message codes for the handler field. The request tags below are compared with the tag passed
	 * back to RequestComplete and RequestError to pick which of these codes to send.
	 */
	private static final int MSG_APP_POST_EXPERT_SUCCESS = 102;
	private static final int MSG_APP_GET_ENUO_INFO_SUCCESS = 103;
	/**
	 * The tag strings must stay distinct, because RequestComplete and RequestError route results
	 * purely by equals on them.
	 */
	private static final String REQUEST_POST_EXPERT_INFO = "request_post_expert_info"; // 提交专家信息请求
	private static final String GETDATA_ENUO_DOCTOR_INFO = "getdata_enuo_doctor_info";// 获取诺诺医生的信息
	
	
	/**
	 * Comes from the "boo" intent extra. When it is true, no save action and no row click
	 * listeners are set up, so the screen can only be viewed.
	 */
	private boolean isViewOnly;// 为true时只查看，不可编辑
	/**
	 * Set by the photo row clicks before the photo dialog opens, and read again after cropping and
	 * after upload. PHOTO_SELECT_TYPE_HEAD means head picture; any other value is handled as the
	 * certificate.
	 */
	public int mPortrait_mark;
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to move from capture or
	 * pick to crop, and from crop to save and upload.
	 */
	private final int ACTION_PHOTOGRAPH = 21;// 拍照
	private final int ACTION_ALBUM = 22;// 相册
	private final int PHOTO_SELECT_TYPE_HEAD = 10;// 选择头像
	private final int PHOTO_SELECT_TYPE_ZHIYE = 11;// 选择职业证
	/**
	 * Type values for showThumbnail: 1 picks the head-picture local path, 2 the certificate path.
	 */
	private final int SHOW_ZHIYE_MARK = 2;
	private final int SHOW_HEAD_MARK = 1;
	private final int ACTION_TRIM_IMAGE = 24;// 切图;
	
	/**
	 * Message codes for mHandler, sent from the upload callback onComplete.
	 */
	private final int UPLOAD_USER_ICON_SUCCESS = 30;// 上传头像成功
	private final int UPLOAD_USER_ICON_FAIL = 31;// 上传头像失败
	/**
	 * Index picked in whichever list dialog is open. It is reset each time listDataSelectDialog
	 * runs and read by the OK button, so only one list dialog can use it at a time.
	 */
	private int mCurrentSelectOfDialog = 0;

	/**
	 * City names for the current province. Rebuilt by the province text watcher and by the city
	 * row click, from the same Province lookup.
	 */
	private String[] mCityArray = null;
	/**
	 * Set true once the server profile has been applied, so initData does not request it again.
	 * onDestroy clears it.
	 */
	private boolean mInitDataSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra present this is false, so the screen opens in edit mode.
		isViewOnly = getIntent().getBooleanExtra("boo", false); 
		setContentView(R.layout.main_setting_tab_expertinfo_view); // 关联视图
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		TopBar topbar = (TopBar) findViewById(R.id.doctor_info_topbar);
		topbar.setTopbarTitle("专家信息");
		// In view-only mode no right-side listener is registered, so onTopbarRightTextViewSelected
		// is never wired up to save.
		if(isViewOnly){
			topbar.setRightTextView(null);
		}else{			
			topbar.setRightTextView(R.string.save);
			topbar.setOnTopbarRightTextViewListener(this);
		}
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		// init must run before initData. It attaches the click listeners, while initData fills the
		// views and starts the network request.
		init();
		initData();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag that makes initData skip its server refresh.
		mInitDataSuccess = false;
	}

	public void initData() {
		if(!mInitDataSuccess){
			EnuoDoctor enuo = LoginUtil.getEnuoDoctor(this);
			// Fills the views from the locally saved profile first, so the screen shows cached
			// values while the request runs. The handler calls setData again after merging the
			// server reply.
			setData();
			//获取最新信息
			showProgressDialog(true);
			// The tag lets RequestComplete send the reply to MSG_APP_GET_ENUO_INFO_SUCCESS, or
			// lets RequestError close the progress dialog.
			WebApi.getEnuoDoctorInfoReturnJson(enuo.doctorId,this,GETDATA_ENUO_DOCTOR_INFO);
		}
	}
	/**
	 * 初始化数据
	 */
	private void init() {
		// 取头像
		RelativeLayout head_image_layout = (RelativeLayout) findViewById(R.id.expert_head_picture_layout);
		// 取职业证
		RelativeLayout profession_image_layout = (RelativeLayout) findViewById(R.id.expert_profession_picture_layout);
		// 取出生年月
		RelativeLayout birthday_layout = (RelativeLayout) findViewById(R.id.expert_birthday_layout);
		// 取籍贯所在省份
		RelativeLayout province_layout = (RelativeLayout) findViewById(R.id.expert_locate_province_layout);
		// 取籍贯所在城市
		RelativeLayout city_layout = (RelativeLayout) findViewById(R.id.expert_locate_city_layout);
		// 开诊时间
		RelativeLayout doctor_time_layout = (RelativeLayout) findViewById(R.id.expert_doctor_time_layout);
		//取诺诺码
		RelativeLayout doctorcode_layout = (RelativeLayout) findViewById(R.id.expert_code_layout);
		View doctorcodeline = findViewById(R.id.expert_code_line);
		// The code-row divider is shown only for a stored doctor whose private-service flag equals
		// DOCTORE_PRIVATE_ON. Otherwise it keeps its layout visibility.
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
		if(doctor != null){
			if(doctor.isServiceDoctorPrivate == EnuoDoctor.DOCTORE_PRIVATE_ON){
				doctorcodeline.setVisibility(View.VISIBLE);
			}
		}
		// Click listeners are attached only in edit mode; in view-only mode taps on these rows do
		// nothing. The name, sex, department and title cases in MyViewOnClickListener are not
		// bound here.
		if (!isViewOnly) {
			// 各个Layout绑定按键监听器
			head_image_layout
					.setOnClickListener(new MyViewOnClickListener());
			profession_image_layout
					.setOnClickListener(new MyViewOnClickListener());
			birthday_layout.setOnClickListener(new MyViewOnClickListener());
			province_layout.setOnClickListener(new MyViewOnClickListener());
			city_layout.setOnClickListener(new MyViewOnClickListener());
			doctor_time_layout
					.setOnClickListener(new MyViewOnClickListener());
			doctorcode_layout.setOnClickListener(new MyViewOnClickListener());
		}
	}

	/**
	 * 单列数据选择框
	 */
	private void listDataSelectDialog(String tittle, final TextView textView,
			final String[] selectArray) {
		MyDialog dialog = new MyDialog(this);
		dialog.setIcon(R.drawable.dialog_title_icon);
		dialog.setTitle(tittle);

		// Preselects the entry that matches the current text. For example, with text "女" and the
		// array {"男","女"} the loop stops at i = 1, so the dialog opens on the second item.
		String textValue = textView.getText().toString().trim();
		// The starting index is shared by every list dialog. It is set to the entry matching the
		// current text, or to the first entry when nothing matches.
		mCurrentSelectOfDialog = 0;
		if(textValue != null && textValue.length() > 0) {
			for(int i = 0; i < selectArray.length; i++) {
				if(selectArray[i].equals(textValue)){
					mCurrentSelectOfDialog = i;
					break;
				}
			}
		}
		// Each tap on an item only updates the shared index. The text view changes only when OK is
		// pressed.
		dialog.setSingleChoiceItems(
				selectArray,
				mCurrentSelectOfDialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentSelectOfDialog = which;
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 取消考虑不做任何反应
					}
				});
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the index left by the last item tap, or the preselected index if nothing
				// was tapped, and copies that entry into the text view.
				String selectedText = selectArray[mCurrentSelectOfDialog];
				textView.setText(selectedText);
			}
		});
		dialog.create(null).show();
	}

	/**
	 * 日期选择框
	 * 
	 * @param textView
	 *            日期View
	 * @param dateType
	 *            日期格式类型
	 */
	@SuppressLint("SimpleDateFormat")
	private void dateSelectDialog(final TextView textView,
			final DateType dateType) {
		// An empty field falls back to today's date in yyyy-MM-dd form, so the picker opens on the
		// current day.
		String dateStr = textView.getText().toString().trim();
		
		if (dateStr.equals("")) {
			Date now_date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			dateStr = dateFormat.format(now_date);
		}
		Date date = null;
		// 生日格式与开诊开业时间不一样
		if (dateType == DateType.YEAR_MONTH_DAY) {
			date = DateUtilBase.dateFromString(dateStr, "yyyy-MM-dd");
		}

		MyDialog dialog = new MyDialog(this)
				.setTitle(
						getResources().getString(
								R.string.expertinfo_dialog_please_select))
				.setIcon(R.drawable.dialog_title_icon)
				.setDateTimePicker(date, dateType)
				.setNegativeButton(R.string.cancel,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// 取消考虑不做任何反应
							}
						})
				.setPositiveButton(R.string.ok,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								WheelView wv_year = ((WheelView) v
										.findViewById(R.id.year));
								WheelView wv_month = ((WheelView) v
										.findViewById(R.id.month));
								WheelView wv_day = ((WheelView) v
										.findViewById(R.id.day));
								String time = "";
								DecimalFormat decimal = new DecimalFormat("00");
								Date date;
								Date currentDate;
								if (dateType == DateType.YEAR_MONTH_DAY) {
									// Wheel indexes start at 0 for year 1900, January and day 1.
									// For example, year item 90, month item 4 and day item 9 give
									// "1990-05-10". DecimalFormat("00") pads the month and day to
									// two digits.
									time = (wv_year.getCurrentItem() + 1900) + "-"
											+ decimal.format(wv_month.getCurrentItem() + 1)
											+ "-"
											+ decimal.format(wv_day.getCurrentItem() + 1);
									date = DateUtilBase.dateFromString(time, "yyyy-MM-dd");
								} else if (dateType == DateType.YEAR_MONTH) {
									time = (wv_year.getCurrentItem() + 1900) + "-"
											+ decimal.format(wv_month.getCurrentItem() + 1);
									date = DateUtilBase.dateFromString(time, "yyyy-MM");
								} else {
									time = "" + (wv_year.getCurrentItem() + 1900);
									date = DateUtilBase.dateFromString(time, "yyyy");
								}
								currentDate = new Date(System.currentTimeMillis());
								// A date later than now is refused with a toast, and the text view
								// keeps its old value.
								if (date.after(currentDate)) {
									UIHelper.showToast(DoctorInfoActivity.this,
													R.string.expertinfo_tusi_date_dialog,
													Gravity.BOTTOM);
								} else {
									textView.setText(time);
								}
							}
						});
		dialog.create(null).show();
	}
	private void doctorTimeSelectDialog(final TextView textView,final DateType dateType) {
		int year;
		Calendar c = Calendar.getInstance();
		
		// An empty field opens the wheel on the current year. Otherwise the text must be a plain
		// year number such as "2005".
		if (StringUtilBase.stringIsEmpty(textView.getText().toString())) {
			year = c.get(Calendar.YEAR);
		}else {
			year = Integer.parseInt(textView.getText().toString());
		}
		
		MyDialog dialog = new MyDialog(this)
		.setTitle(getResources().getString(R.string.expertinfo_dialog_please_select))
		.setIcon(R.drawable.dialog_title_icon)
		.setSimpleSelectPicker(year - 1900, 1900, c.get(Calendar.YEAR),null)
		.setNegativeButton(R.string.cancel,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 取消考虑不做任何反应
					}
				})
				.setPositiveButton(R.string.ok,
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView wv_year = ((WheelView) v.findViewById(R.id.simpleSelectPicker));
						String time = "";
						Date date;
						Date currentDate;
						// The index maps back to a year: 105 + 1900 = "2005". It is parsed as
						// January 1 of that year for the future check below.
						time = "" + (wv_year.getCurrentItem() + 1900);
						date = DateUtilBase.dateFromString(time, "yyyy");
						currentDate = new Date(System.currentTimeMillis());
						if (date.after(currentDate)) {
							UIHelper.showToast(DoctorInfoActivity.this,
											R.string.expertinfo_tusi_doctor_time_date_dialog,
											Gravity.BOTTOM);
						} else {
							textView.setText(time); // 开诊时间
						}
					}
				});
		dialog.create(null).show();
	}
	/**
	 * 设置头像对话框
	 */
	private void setPhotoDialog() {
		MyDialog dialog = new MyDialog(this);
		dialog.setTitle("提示")
				.setMessage(R.string.expertinfo_headimage_dialog_message)
				.setIcon(R.drawable.dialog_title_icon)
				.setNegativeButton(
						R.string.expertinfo_headimage_dialog_button_photograph,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The camera path needs usable external storage, because the photo
								// is written to a temp file there. Without it only a toast is
								// shown.
								if (SdUtilBase.checkSdCanUse()) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// 拍照结果保存到临时文件
									String tempImg = SdLocal.getTempFolder()
											+ "/temp2.png";
									Uri imageUri = Uri
											.fromFile(new File(tempImg));
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											imageUri);
									startActivityForResult(intent,
											ACTION_PHOTOGRAPH);
								} else {
									UIHelper.showToast(
											DoctorInfoActivity.this,
											R.string.expertinfo_tusi_no_sd,
											Gravity.BOTTOM); // "没有SD卡"
								}
							}
						})
				.setPositiveButton(
						R.string.expertinfo_headimage_dialog_button_gallery,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, ACTION_ALBUM);
							}
						});
		dialog.create(null).show();
	}

	/**
	 * 添加城市联动
	 */
	private void cityGangedListener() {
		// 设置城市联动
		TextView province_text2 = (TextView) findViewById(R.id.expert_locate_province);
		// Whenever the province text changes to two or more characters, rebuilds mCityArray for
		// that province and puts its first city into the city field. If the lookup returns
		// nothing, the city field is left as it was.
		province_text2.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				 if (editable.toString().length() > 1) {
					 ArrayList<Province> city_list = Province
							 .getCityListByProname(
									 DoctorInfoActivity.this,
									 editable.toString());
					 if (city_list != null && city_list.size() > 0) {
						 mCityArray = new String[city_list.size()];
						 for (int i = 0; i < city_list.size(); i++) {
							 mCityArray[i] = city_list.get(i).cityName;
						 }
						 TextView city_text2 = (TextView) findViewById(R.id.expert_locate_city);
						 city_text2.setText(mCityArray[0]);
					 }
				 }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});
	}

	/**
	 * 从服务器获取数据成功
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		// Callbacks may arrive off the UI thread, so both results are passed through the handler
		// rather than touching views here. Tags other than these two are ignored.
		if (object.equals(REQUEST_POST_EXPERT_INFO)) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_POST_EXPERT_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		} else if(object.equals(GETDATA_ENUO_DOCTOR_INFO)){
			Message msg = handler.obtainMessage();
			msg.what = MSG_APP_GET_ENUO_INFO_SUCCESS;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_APP_POST_EXPERT_SUCCESS:
				JsonResult result = (JsonResult) msg.obj;
				// Only a non-null result with CODE_SUCCESS counts as saved and closes the screen;
				// anything else shows a failure toast and stays.
				if (result != null && result.code == JsonResult.CODE_SUCCESS) {
					UIHelper.showToast(DoctorInfoActivity.this,
									R.string.save_accountinfo_success_info,
									Gravity.BOTTOM); // 保存成功
					DoctorInfoActivity.this.finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
				} else {
					UIHelper.showToast(DoctorInfoActivity.this, "提交失败",
							Gravity.BOTTOM);
				}
				hideProgressDialog(false, false);
				break;
			case MSG_APP_GET_ENUO_INFO_SUCCESS:
				// Marked done before the fields are applied, so later initData calls skip the
				// request even while the merge below runs.
				mInitDataSuccess = true;
                hideProgressDialog(true, false);
                EnuoDoctor enuodoctor_info = (EnuoDoctor) msg.obj;
                // Only the listed fields are copied from the reply into the stored login profile.
                // Other stored fields keep their values.
                EnuoDoctor enuo = LoginUtil.getEnuoDoctor(DoctorInfoActivity.this);
                enuo.headpic = enuodoctor_info.headpic;//头像
                enuo.certificatepic = enuodoctor_info.certificatepic;//资格证
                enuo.zhiyepic = enuodoctor_info.zhiyepic;//执业证
                enuo.name = enuodoctor_info.name;//名字
				enuo.authState = enuodoctor_info.authState; // 医生认证的状态
                // The auth state is kept as an int in ShareConfig. It is sent back as audittype
                // when the profile is saved.
                ShareConfig.setConfig(DoctorInfoActivity.this, "auth_state", UtilityBase.parseInt(enuodoctor_info.authState));
                // The server sex code becomes display text: an empty value or "1" gives "男", and
                // any other value gives "女". The save path reverses this mapping.
                if(StringUtilBase.stringIsEmpty(enuodoctor_info.sex)) {
                    enuo.sex = "男";//性别
                }else {                	
                	if(enuodoctor_info.sex.equals("1")) {
                		enuo.sex = "男";
                	} else {
                		enuo.sex = "女";
                	}
                }
                enuo.birthday = enuodoctor_info.birthday;//出生年
                enuo.province = enuodoctor_info.province;//省
                // The reply and stored names differ here (location to locate, and starttime to
                // begintime below).
                enuo.locate = enuodoctor_info.location;//城市
                enuo.hospitalid = enuodoctor_info.hospitalid;
                enuo.hospitalname = enuodoctor_info.hospitalname;// 所在机构名称
                enuo.department = enuodoctor_info.department;//科室
                enuo.title = enuodoctor_info.title;//职称
                enuo.begintime = enuodoctor_info.starttime;//开诊时间
                enuo.goodat = enuodoctor_info.goodat;//擅长
                enuo.intro = enuodoctor_info.intro;//介绍
                enuo.fee = enuodoctor_info.fee;//费用
                // The merged profile is saved before setData, because setData reads the profile
                // back from LoginUtil rather than from this object.
                LoginUtil.saveLoginInfo(DoctorInfoActivity.this, enuo);
                setData();
			}
		}
	};

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// Both failing requests only close the progress dialog; no error toast is shown.
		if(object.equals(GETDATA_ENUO_DOCTOR_INFO)){
			hideProgressDialog(true, true);
		} else if(object.equals(REQUEST_POST_EXPERT_INFO)) {
			hideProgressDialog(true, true);
		}
	}
	
	
	/**
	 * Loads a remote image into the given view. A previously saved local copy, decoded at 100x100,
	 * is used as the placeholder while loading. defaultResId is not read.
	 */
	private void showThumbnail(String thumbnailUrl,CircularImageView iconImageView, int defaultResId, int type) {
		// 1 是头像
		String doctorId = LoginUtil.getLoginDoctorId(DoctorInfoActivity.this);
		if(type == SHOW_HEAD_MARK) {
			String iconPath = SdLocal.getAccountHeadIconPath(doctorId);
			Bitmap defaultBitmap = null;
			// The local path is the same one the crop flow writes to, so a freshly uploaded head
			// picture becomes the placeholder on the next load.
			if(new File(iconPath).exists()){
				defaultBitmap = ImageUtilBase.convertToBitmap(iconPath,100,100);
			}
			BitmapManager.getInstance().loadBitmap(thumbnailUrl,iconPath, iconImageView, defaultBitmap,100,100, false);
			// A non-empty head-picture URL from the profile counts as already uploaded. That
			// satisfies the check in onTopbarRightTextViewSelected.
			if (!StringUtilBase.stringIsEmpty(thumbnailUrl)) {
				ShareConfig.setConfig(DoctorInfoActivity.this, "configUploadTouXiang", true);
			}
		} else if(type == SHOW_ZHIYE_MARK) {
			//2是职业证
			String iconPath = SdLocal.getAccounZhiyetIconPath(doctorId);
			Bitmap defaultBitmap = null;
			if(new File(iconPath).exists()){
				defaultBitmap = ImageUtilBase.convertToBitmap(iconPath,100,100);
			}
			BitmapManager.getInstance().loadBitmap(thumbnailUrl,iconPath, iconImageView, defaultBitmap,100,100, false);
		}
	}
	/**
	 * 显示数据
	 */
	protected void setData() {
	    // Every view is refilled from the stored profile. It runs once with cached data at start
	    // and again after the server merge.
	    EnuoDoctor enuodoctor_info = LoginUtil.getEnuoDoctor(DoctorInfoActivity.this);
		// 头像
		CircularImageView headImage = 
					(CircularImageView) findViewById(R.id.expert_head_picture);
		// 职业证
		CircularImageView professionImage = 
					(CircularImageView) findViewById(R.id.expert_profession_picture);
		// 姓名
		TextView nametext = (TextView) findViewById(R.id.expert_name);
		// 性别
		TextView sextext = (TextView) findViewById(R.id.expert_sex);
		// 出身年月
		TextView birthday_text = (TextView) findViewById(R.id.expert_birthday);
		// 籍贯
		TextView province_text = (TextView) findViewById(R.id.expert_locate_province);
		TextView city_text = (TextView) findViewById(R.id.expert_locate_city);
		// 院系
		TextView hospital_text = (TextView) findViewById(R.id.expert_hospital);
		TextView department_text = (TextView) findViewById(R.id.expert_department);
		// 职称
		TextView job_tittle_text = (TextView) findViewById(R.id.expert_job_tittle);
		// 开诊时间
		TextView doctor_time_text = (TextView) findViewById(R.id.expert_doctor_time);
		// 擅长
		EditText goodat_text = (EditText) findViewById(R.id.expert_goodat);
		// 简介
		EditText intro_text = (EditText) findViewById(R.id.expert_intro);
		showThumbnail(enuodoctor_info.headpic,headImage,R.drawable.account_default_icon_gray, SHOW_HEAD_MARK);
		showThumbnail(enuodoctor_info.zhiyepic,professionImage,R.drawable.account_default_icon_gray, SHOW_ZHIYE_MARK);
		nametext.setText(enuodoctor_info.name);// 名字
		sextext.setText(enuodoctor_info.sex);// 性别
		birthday_text.setText(enuodoctor_info.birthday);// 出身年月
		province_text.setText(enuodoctor_info.province);
		city_text.setText(enuodoctor_info.locate);// 城市
		// An empty hospital name leaves the view's existing text, so a layout default stays
		// visible.
		if(!StringUtilBase.stringIsEmpty(enuodoctor_info.hospitalname)) {
			hospital_text.setText(enuodoctor_info.hospitalname);// 所在机构名称
		}
		department_text.setText(enuodoctor_info.department);// 科室
		job_tittle_text.setText(enuodoctor_info.title);// 职称
		// The start-time label is made visible only when a start year exists. setData never hides
		// it again.
		if(!StringUtilBase.stringIsEmpty(enuodoctor_info.begintime)) {
            TextView doctor_time_bedeck = (TextView) findViewById(R.id.expertinfo_layout_doctor_time_bedeck);
            doctor_time_bedeck.setVisibility(View.VISIBLE);
		}
		doctor_time_text.setText(enuodoctor_info.begintime);// 开诊时间
		goodat_text.setText(enuodoctor_info.goodat);// 擅长
		intro_text.setText(enuodoctor_info.intro);// 简介
		// A non-empty qualification-certificate URL sets a flag in ShareConfig.
		if (!StringUtilBase.stringIsEmpty(enuodoctor_info.certificatepic)) { // 如果获取到非空的资格证图片，则设置上传资格证标记
			ShareConfig.setConfig(DoctorInfoActivity.this, "configUploadZiGeZheng", true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped, so the photo flow simply stops.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == ACTION_PHOTOGRAPH) {
			Uri uri;
			// When the camera returns no data URI, the image is taken from the temp file named in
			// EXTRA_OUTPUT.
			if(data != null && data.getData() != null) {
				uri = data.getData();
			} else {
				String tempImg = SdLocal.getTempFolder() + "/temp2.png";
				uri = Uri.fromFile(new File(tempImg));
			}
			trimImage(uri, ACTION_TRIM_IMAGE);
		} else if ((data != null) && (requestCode == ACTION_ALBUM)) {
			trimImage(data.getData(), ACTION_TRIM_IMAGE);
		} else if ((data != null) && (requestCode == ACTION_TRIM_IMAGE)) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The crop was asked with return-data true, so the 200x200 bitmap arrives in the
				// extras under "data" rather than as a file.
				Bitmap userIconBitmap = bundle.getParcelable("data");
				if (userIconBitmap != null) {
					String doctorId = LoginUtil.getLoginDoctorId(this);
					// The target is chosen by the mark set when the row was tapped: the head path
					// with upload type "0", or otherwise the certificate path with type "1".
					if(mPortrait_mark == PHOTO_SELECT_TYPE_HEAD){
						String headSavePath = SdLocal.getAccountHeadIconPath(doctorId);//头像
						// Written to disk at quality 75 first. The upload reads that file, and
						// mHandler later decodes it to refresh the view.
						ImageUtilBase.SaveImage(userIconBitmap, headSavePath, 75);// 保存头像到SD卡					
						File file_head = new File(headSavePath);
						// The upload starts only if the file now exists. Otherwise a toast reports
						// that the image is missing.
						if (file_head.exists()) {
							Map<String, String> mapHead = new HashMap<String, String>();
							mapHead.put("doctid", doctorId);
							mapHead.put("type", "0");// 头像为0
							String urlUpload = Setting.getuploadingPhotoTypeUrl();
							HttpRequest.asyncUploadImageAndContent(urlUpload, mapHead,
									headSavePath, UploadFileType.IMAGE_PNG, this);
						} else {
							UIHelper.showToast(this,
									R.string.global_image_nonentity,
									Gravity.CENTER); // 图片不存在
						}
					}else {
						// Same save, check and upload sequence as the head branch. It differs only
						// in the path and the "type" value.
						String zhiyeSavePath = SdLocal.getAccounZhiyetIconPath(doctorId);//职业证
						ImageUtilBase.SaveImage(userIconBitmap, zhiyeSavePath, 75);// 保存职业证到SD卡					
						File file_zhiye = new File(zhiyeSavePath);
						if (file_zhiye.exists()) {
							Map<String, String> mapZhiye = new HashMap<String, String>();
							mapZhiye.put("doctid", doctorId);
							mapZhiye.put("type", "1");// 职业证为1
							String urlUpload_zhiye = Setting.getuploadingPhotoTypeUrl();
							HttpRequest.asyncUploadImageAndContent(urlUpload_zhiye, mapZhiye,
									zhiyeSavePath, UploadFileType.IMAGE_PNG,	this);
						} else {
							UIHelper.showToast(this,
									R.string.global_image_nonentity,
									Gravity.CENTER); // 图片不存在
						}
					}
				}
			}
		}
	}

	/**
	 * 切出头像图
	 */
	public void trimImage(Uri uri, int requestCode) {
		// Crop settings: a 1:1 ratio, 200x200 PNG output, and the bitmap returned in the result
		// intent. Results come back to onActivityResult under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 上传头像结果回调
	 */
	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers,
			byte[] data) {
		// The upload reply body is parsed as a JsonResult. Null data, a parse failure or a
		// non-success code all send UPLOAD_USER_ICON_FAIL.
		if (data != null) {
			String dataStr = StringUtilBase.bytesToString(data);
			JsonResult jsonResult = JsonParser.parseJsonResult(dataStr);
			if(jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS) {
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

	@Override
	public void onError(Exception exception) {
		// A transport failure shows the same failure text directly, without going through
		// mHandler.
		UIHelper.showToast(this,R.string.global_upload_image_fail,Gravity.CENTER);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_USER_ICON_SUCCESS: // 上传成功后重新加载
				UIHelper.showToast(DoctorInfoActivity.this,
						R.string.global_upload_image_success,
						Gravity.CENTER); // 上传完成
				//显示头像
				String doctorId = LoginUtil.getLoginDoctorId(DoctorInfoActivity.this);
				// Only a head-picture upload sets configUploadTouXiang, which unlocks saving. A
				// certificate upload does not set it.
				if(mPortrait_mark == PHOTO_SELECT_TYPE_HEAD) {
					ShareConfig.setConfig(DoctorInfoActivity.this,
							"configUploadTouXiang", true); // 上传头像成功，则设置上传头像标记，否则不设
					String headSavePath = SdLocal.getAccountHeadIconPath(doctorId);
					ImageView head_image = (ImageView) findViewById(R.id.expert_head_picture);
					// A file that cannot be decoded leaves the old image in place.
					Bitmap bitmap = BitmapFactory.decodeFile(headSavePath);
					if (bitmap != null) {
						head_image.setImageBitmap(bitmap);
					}
				}else {
					String zhiyeSavePath = SdLocal.getAccounZhiyetIconPath(doctorId);
					ImageView profession_image = (ImageView) findViewById(R.id.expert_profession_picture);
					Bitmap bitmap = BitmapFactory.decodeFile(zhiyeSavePath);
					if (bitmap != null) {
						profession_image.setImageBitmap(bitmap);
					}
				}
				break;
			case UPLOAD_USER_ICON_FAIL:
				UIHelper.showToast(DoctorInfoActivity.this,
						R.string.global_upload_image_fail,
						Gravity.CENTER); // 上传失败
				break;
			}
		}
	};

	/**
	 * 提交保存
	 */
	@Override
	public void onTopbarRightTextViewSelected() {
		// 姓名
		TextView nametext1 = (TextView) findViewById(R.id.expert_name);
		// 性别
		TextView sextext1 = (TextView) findViewById(R.id.expert_sex);
		// 出身年月
		TextView birthday_text1 = (TextView) findViewById(R.id.expert_birthday);
		// 籍贯所在省
		TextView province_text1 = (TextView) findViewById(R.id.expert_locate_province);
		// 籍贯所在市
		TextView city_text1 = (TextView) findViewById(R.id.expert_locate_city);
		// 科室
		TextView department_text1 = (TextView) findViewById(R.id.expert_department);
		// 职称
		TextView job_tittle_text1 = (TextView) findViewById(R.id.expert_job_tittle);
		// 开诊时间
		TextView doctor_time_text1 = (TextView) findViewById(R.id.expert_doctor_time);
		// 擅长
		EditText goodat_text1 = (EditText) findViewById(R.id.expert_goodat);
		// 简介
		EditText intro_text1 = (EditText) findViewById(R.id.expert_intro);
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
		// The flag is set by a successful head upload or by loading a non-empty head URL. Without
		// it nothing is sent and a toast asks for a head picture.
		boolean isUploadTouxiang = ShareConfig.getConfigBoolean(this, "configUploadTouXiang", false);
		if (!isUploadTouxiang) {
			UIHelper.showToast(DoctorInfoActivity.this,R.string.expertinfo_upload_touxiang,Gravity.BOTTOM); // "请上传头像"
		} else {
			// 构建提交数据
			EnuoDoctor enuodoctor = LoginUtil.getEnuoDoctor(this);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", enuo_name);// 姓名
				// Reverses the display mapping: "男" is sent as "1", and any other text, including
				// empty, is sent as "0".
				if (enuo_sex.equals("男")) {
					jsonObject.put("sex", "1");// 性别
				} else {
					jsonObject.put("sex", "0");// 性别
				}
				jsonObject.put("birthyear", enuo_birthday);// 出身年月
				jsonObject.put("province", enuo_province);// 籍贯省份
				jsonObject.put("location", enuo_location);// 籍贯城市
				// The hospital id comes from the stored profile, not from a view.
				jsonObject.put("hospitalid", enuodoctor.hospitalid);// 院系
				jsonObject.put("department", enuo_department);// 科室
				jsonObject.put("title", enuo_title);// 职称
				jsonObject.put("starttime", enuo_starttime);// 开诊时间
				jsonObject.put("goodat", enuo_goodat);// 擅长
				jsonObject.put("intro", enuo_intro);// 简介
				// The service fee field is always sent as "0".
				jsonObject.put("doctorsrfees", "0");// 服务费用
				// Defaults to 0 when no server profile has been loaded yet.
				int renzhengState = ShareConfig.getConfigInt(this, "auth_state", 0); // 获取设置中医生的当前的认证状态
				jsonObject.put("audittype", renzhengState);
				jsonObject.put("doctid", LoginUtil.getLoginDoctorId(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put threw, the body holds only the fields added before the exception, and it is
			// still posted.
			String info = jsonObject.toString();
			showProgressDialog(true);
			// 网络请求提交数据
			WebApi.postDataReturnJson(Setting.getModifyExpertInfoUrl(),
					info, this, REQUEST_POST_EXPERT_INFO);
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * One class serves every row. It dispatches on the clicked view's id; ids without a case do
	 * nothing.
	 */
	class MyViewOnClickListener implements View.OnClickListener {
		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			
			switch (rid) {
				case R.id.expert_head_picture_layout:// 头像
					// The mark must be set before the photo dialog opens, because onActivityResult
					// and mHandler read it after the camera, album and crop steps.
					mPortrait_mark = PHOTO_SELECT_TYPE_HEAD;
					setPhotoDialog();
					break;
				// 姓名
				case R.id.expert_name_layout:
					TextView nametext = (TextView) findViewById(R.id.expert_name);
					// The numeric arguments are passed as they are to InputDialog.textInputDialog.
					InputDialog.textInputDialog(
							DoctorInfoActivity.this,
							nametext,
						getResources().getString(R.string.expertinfo_dialog_please_import_name),
							1,
							0,
							20,
						getResources().getString(R.string.expertinfo_dialog_please_title_hint));
					break;
				case R.id.expert_sex_layout:// 性别
					TextView sextext = (TextView) findViewById(R.id.expert_sex);
					String[] sexArray = getResources().getStringArray(R.array.exper_info_sex);
				listDataSelectDialog(
						getResources().getString(R.string.expertinfo_dialog_please_select),
							sextext, sexArray);
					break;
				case R.id.expert_code_layout:
					startActivityAnim(new Intent(DoctorInfoActivity.this,
							DoctorCodeActivity.class),
							com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
					break;
				case R.id.expert_birthday_layout:// 生日
					TextView birthday_text = (TextView) findViewById(R.id.expert_birthday);
					dateSelectDialog(birthday_text, DateType.YEAR_MONTH_DAY);
					break;
				case R.id.expert_locate_province_layout:// 省
					TextView province_text = (TextView) findViewById(R.id.expert_locate_province);
					// Province names are rebuilt from Province on every open, in the order the
					// list returns.
					ArrayList<Province> province_list = Province.getProvinceList(DoctorInfoActivity.this);
					String[] provinceArray = new String[province_list.size()];
					for (int i = 0; i < province_list.size(); i++) {
						provinceArray[i] = province_list.get(i).provinceName;
					}
					listDataSelectDialog(
						getResources().getString(R.string.expertinfo_dialog_please_select),
						province_text,provinceArray);
					// The watcher is added after the dialog is built, so choosing a province with
					// OK refills the city field through cityGangedListener.
					cityGangedListener();
					break;
				case R.id.expert_locate_city_layout: // 城市
					TextView province_text2 = (TextView) findViewById(R.id.expert_locate_province);
					String province_edittext = province_text2.getText().toString().trim();
					// The city list opens only when the province text has at least two characters
					// and yields cities. Otherwise the tap does nothing.
					if (!StringUtilBase.stringIsEmpty(province_edittext)	&& (province_edittext.length() > 1)) {
						ArrayList<Province> city_list = Province
							.getCityListByProname(
								DoctorInfoActivity.this,province_edittext);
					if (city_list != null && city_list.size() > 0) {
						mCityArray = new String[city_list.size()];
						for (int i = 0; i < city_list.size(); i++) {
							mCityArray[i] = city_list.get(i).cityName;
						}
						TextView city_text = (TextView) findViewById(R.id.expert_locate_city);
						listDataSelectDialog(
							getResources().getString(R.string.expertinfo_dialog_please_select),
								city_text,
								mCityArray);
					}
				}
				break;
			case R.id.expert_department_layout:// 科室
				TextView department_text = (TextView) findViewById(R.id.expert_department);
				String[] departmentArray = getResources().getStringArray(R.array.exper_info_department);
				listDataSelectDialog(
					getResources().getString(R.string.expertinfo_dialog_please_select),
						department_text,
						departmentArray);
				break;
			case R.id.expert_tittle_layout:// 职称
				TextView job_tittle_text = (TextView) findViewById(R.id.expert_job_tittle);
				String[] job_tittle_Array = getResources()
						.getStringArray(R.array.exper_info_job_tittle);
				listDataSelectDialog(
					getResources().getString(R.string.expertinfo_dialog_please_select),
						job_tittle_text, job_tittle_Array);
				break;
			case R.id.expert_doctor_time_layout:// 开诊时间
				TextView doctor_time_text = (TextView) findViewById(R.id.expert_doctor_time);
				// The start time uses the year-only wheel, so the field holds a plain four-digit
				// year that can be parsed back on the next open.
				DoctorInfoActivity.this.doctorTimeSelectDialog(doctor_time_text, DateType.YEAR);
				break;
			case R.id.expert_profession_picture_layout: // 职业证
				// Any non-head mark is treated as the certificate by onActivityResult and
				// mHandler.
				mPortrait_mark = PHOTO_SELECT_TYPE_ZHIYE;
				setPhotoDialog();
				break;
			}
		}
	}
}
