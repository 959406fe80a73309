/*
 * Drives the clinic tab of the index screen: the doctor's photo, name, title and hospital, the fan
 * count and rank, and an authentication status panel. onActivityCreated sets up ImageLoader and
 * asks WebApi for the doctor's info. It then calls initView, which fills the header from the
 * doctor stored by LoginUtil, wires the click targets and asks for fans, or opens the login screen
 * when nobody is logged in. RequestComplete and RequestError tell replies apart by tag and mostly
 * route them through mHandler, which updates the views. authenType, set from either the info reply
 * or its error, is passed to the authentication screen.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor.AuthenticationActivity;
import com.zalvilix.doctor.ClientRegulationActivity;
import com.zalvilix.doctor.DoctorCodeActivity;
import com.zalvilix.doctor.DoctorHomePageActivity;
import com.zalvilix.doctor.DoctorInfoActivity;
import com.zalvilix.doctor.LoginActivity;
import com.zalvilix.doctor.MyFansActivity;
import com.zalvilix.doctor.SalarySettlementActivity;
import com.zalvilix.doctor.SettingActivity;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragmentClient extends BaseFragment implements
		View.OnClickListener, AsyncRequest {
	/**
	 * These tags are passed to WebApi and compared in RequestComplete and RequestError to tell the
	 * two requests apart. The MSG_ constants are the matching mHandler message codes.
	 */
	private static final String REQUEST_MY_FANS = "request_my_fans";
	private final static int MSG_GET_FANS_SUCCESS = 100;
	private final static int MSG_GET_FANS_FAIL = 101;
	private final static int MSG_APP_GET_ENUO_INFO_SUCCESS = 103;
	private static final String GETDATA_ENUO_DOCTOR_INFO = "getdata_enuo_doctor_info";
	private LayoutInflater inflater;
	private TextView mFansNumTV;
	private TextView mFansRankTV;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	private CircularImageView myHeadImg;
	private Bitmap mDefaultBitmap;

	/**
	 * Photo URL of the stored doctor. It is set in initView and forwarded to the patient QR
	 * screen.
	 */
	private String headPath;

	// 认证状态
	private int authenType;

	// 初始化handler
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// The handler is built with the no-argument constructor in a field initializer, so it runs
		// on the thread that created the fragment. Each handled case hides the progress dialog
		// first.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_FANS_SUCCESS:
				hideProgressDialog(false, false);
				// The increase indicator is made visible as soon as the fans reply arrives, even
				// when the result below is null or not a success.
				findViewById(R.id.fans_number_increase).setVisibility(
						View.VISIBLE);
				JsonResult result = (JsonResult) msg.obj;
				if (result != null) {
					// Only CODE_SUCCESS replies update the texts. Any other code leaves the
					// previous count and rank on screen.
					if (result.code == JsonResult.CODE_SUCCESS) {
						JSONObject jsonObject = (JSONObject) result.data;
						try {
							// Both keys are read before either text is set. If rank is missing,
							// the JSONException is logged and neither text changes.
							String fansCount = jsonObject.getString("count");
							String rank = jsonObject.getString("rank");
							mFansNumTV.setText(fansCount);
							mFansRankTV.setText(rank);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				break;
			case MSG_GET_FANS_FAIL:
				hideProgressDialog(false, false);
				break;
			case MSG_APP_GET_ENUO_INFO_SUCCESS:
				hideProgressDialog(false, false);
				// The reply may arrive after the fragment has left its activity. The dialog is
				// still hidden above, but no view is touched.
				if (getActivity() == null) {
					break;
				}
				EnuoDoctor enuodoctor_info = (EnuoDoctor) msg.obj;
				if (enuodoctor_info != null) {
					// The server's photo URL replaces the one initView showed from stored data.
					imageLoader.displayImage(enuodoctor_info.headpic, myHeadImg);
				}
				// authState maps to authenType as "0" to 1, "1" to 2, "2" to 3, and anything else
				// to 4. A null state leaves authenType as it was, which is 0 before any reply or
				// error.
				if (enuodoctor_info != null && enuodoctor_info.authState != null) {
					if (enuodoctor_info.authState.equals("0")) {// 去认证
						authenType = 1;
						// 去认证状态，首页去认证显示
						getActivity()
								.findViewById(R.id.authentication_yet_layout)
								.setVisibility(View.GONE);
						getActivity().findViewById(R.id.authentication_layout)
								.setVisibility(View.VISIBLE);
						((TextView) getActivity().findViewById(
								R.id.auth_status1)).setText("去认证");
					} else if (enuodoctor_info.authState.equals("1")) {// 认证中
						authenType = 2;
						// 认证审核中，首页去认证显示
						getActivity()
								.findViewById(R.id.authentication_yet_layout)
								.setVisibility(View.GONE);
						getActivity().findViewById(R.id.authentication_layout)
								.setVisibility(View.VISIBLE);
						((TextView) getActivity().findViewById(
								R.id.auth_status1)).setText("认证审核中");
					} else if (enuodoctor_info.authState.equals("2")) {// 已认证
						authenType = 3;
						// 已认证，首页已认证显示
						getActivity()
								.findViewById(R.id.authentication_yet_layout)
								.setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.authentication_layout)
								.setVisibility(View.GONE);
						((TextView) getActivity().findViewById(
								R.id.auth_status2)).setText("已认证");
					} else {
						authenType = 4;
						// 去认证审核失败：首页去认证显示
						getActivity()
								.findViewById(R.id.authentication_yet_layout)
								.setVisibility(View.GONE);
						getActivity().findViewById(R.id.authentication_layout)
								.setVisibility(View.VISIBLE);
						((TextView) getActivity().findViewById(
								R.id.auth_status1)).setText("认证审核失败");
					}
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_fragment_client, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// ImageLoader is a shared instance and must be initialised before displayImage is called
		// in initView and mHandler. That is why this runs before initData and initView.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.build();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity()));// 所有的图片加载配置文件

		// initData runs first, so the info request is already in flight with its dialog while
		// initView fills the header from stored data. Because onResume follows, a first display
		// sends the info request twice: once with the dialog and once without.
		initData(true);
		initView();
	}

	/**
	 * Mirrors the authState branches of mHandler for the stored audit type. 0 shows the
	 * go-authenticate text, 1 the under-review text, 2 the authenticated layout, and 3 the failure
	 * text. Other values leave the views as they are, and type 2 does not set auth_status2.
	 */
	private void initSet(int type) {
		if (type == 0) {
			getActivity().findViewById(R.id.authentication_layout)
					.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.authentication_yet_layout)
					.setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.auth_status1))
					.setText("去认证");
		} else if (type == 1) {
			getActivity().findViewById(R.id.authentication_layout)
					.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.authentication_yet_layout)
					.setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.auth_status1))
					.setText("认证审核中");
		} else if (type == 2) {
			getActivity().findViewById(R.id.authentication_layout)
					.setVisibility(View.GONE);
			getActivity().findViewById(R.id.authentication_yet_layout)
					.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			getActivity().findViewById(R.id.authentication_layout)
					.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.authentication_yet_layout)
					.setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.auth_status1))
					.setText("认证失败，请重新上传照片");
		}
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		TopBar topbar = (TopBar) getActivity().findViewById(R.id.client_topbar);
		topbar.setTopbarTitle("我的诊所");
		// Without a login, the header, listeners and fans request are all skipped and the login
		// screen is started instead.
		if (LoginUtil.checkIsLogin(getActivity())) {
			EnuoDoctor doctor = LoginUtil.getEnuoDoctor(getActivity());
			myHeadImg = (CircularImageView) getActivity().findViewById(
					R.id.doctor_head_image);
			// Bitmap handed to BitmapManager by showThumbnail.
			mDefaultBitmap = ImageUtilBase.getBitmapByResId(getActivity(),
					R.drawable.doc_photo03);
			headPath = doctor.headpic;
			imageLoader.displayImage(headPath, myHeadImg);
			TextView nameTV = (TextView) getActivity().findViewById(
					R.id.my_name_textview);
			TextView departmentTV = (TextView) getActivity().findViewById(
					R.id.my_department_textview);
			TextView hospitalTV = (TextView) getActivity().findViewById(
					R.id.my_hospital_textview);
			nameTV.setText(doctor.name);
			departmentTV.setText(doctor.title);
			// Hospital name and department are joined with no separator, e.g. "A" and "B" give
			// "AB".
			hospitalTV.setText(doctor.hospitalname + doctor.department);
			getActivity().findViewById(R.id.go_to_main_info_doctor)
					.setOnClickListener(this);
			mFansNumTV = (TextView) getActivity().findViewById(
					R.id.fans_number);
			mFansRankTV = (TextView) getActivity().findViewById(
					R.id.my_fans_rank);
			getActivity().findViewById(R.id.go_to_authentication_yet)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.go_to_setting).setOnClickListener(
					this);
			getActivity().findViewById(R.id.go_to_salary).setOnClickListener(
					this);
			getActivity().findViewById(R.id.go_to_attention_patient)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.go_to_attention_doctor)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.go_to_main_preview)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.go_to_regulation)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.go_to_authentication)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.fans_layout).setOnClickListener(
					this);
			// The fans request is sent last, after mFansNumTV and mFansRankTV are found, because
			// mHandler writes into them.
			request();
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the doctor info each time the tab resumes, without a progress dialog.
		initData(false);
	}

	// 请求接口
	public void initData(boolean isShow) {
		// isShow only controls the dialog. The request is sent either way, using the doctor id
		// from the stored login data.
		if (isShow) {
			showProgressDialog(false);
		}
		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(getActivity());
		WebApi.getEnuoDoctorInfoReturnJson(enuo.doctorId, this,
				GETDATA_ENUO_DOCTOR_INFO);
	}

	// 获取粉丝
	private void request() {
		// The dialog shown here is hidden by mHandler on both the success and the failure message.
		if (LoginUtil.checkIsLogin(getActivity())) {
			showProgressDialog(false);
			WebApi.getFans(this, REQUEST_MY_FANS,
					LoginUtil.getLoginDoctorId(getActivity()));
		}
	}

	private void showThumbnail(String thumbnailUrl, ImageView iconImageView) {
		// The MD5 of the URL names the cached icon file, so the same URL always maps to the same
		// local path. BitmapManager then loads it into the view, passing mDefaultBitmap and a 50
		// by 50 size.
		String md5Url = MD5UtilBase.getMd5(thumbnailUrl);
		String iconPath = SdLocal.getIconPath(md5Url);
		BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath,
				iconImageView, mDefaultBitmap, 50, 50, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_main_info_doctor:

			Intent intent1 = new Intent(getActivity(), DoctorInfoActivity.class);// “我”的信息
			startActivity(intent1);

			break;
		case R.id.fans_layout:
			Intent intent = new Intent(getActivity(), MyFansActivity.class);// 我的粉丝
			startActivity(intent);
			break;
		case R.id.go_to_authentication:// 去认证
		{
			Intent intent5 = new Intent(getActivity(),
					AuthenticationActivity.class);
			// authenType is whatever the last info reply or error set, or 0 if neither has
			// arrived. Both authentication entries pass it the same way.
			intent5.putExtra("authenType", authenType);
			startActivity(intent5);
		}
			break;
		case R.id.go_to_authentication_yet:// 去认证和医生认证
			Intent intent7 = new Intent(getActivity(),
					AuthenticationActivity.class);
			intent7.putExtra("authenType", authenType);
			startActivity(intent7);

			break;

		case R.id.go_to_setting:

			Intent intent10 = new Intent(getActivity(), SettingActivity.class);// 设置
			startActivity(intent10);

			break;
		case R.id.go_to_salary:

			Intent intent2 = new Intent(getActivity(),
					SalarySettlementActivity.class);// 薪资结算
			startActivity(intent2);

			break;

		case R.id.go_to_attention_patient: {
			Intent intent6 = new Intent(getActivity(), DoctorCodeActivity.class);
			// Only this patient variant also carries headPath. The doctor variant below sends
			// attention alone.
			intent6.putExtra("attention", 1);// 扫描患者二维码
			intent6.putExtra("headPath", headPath);// "我的" 二维码头像
			startActivity(intent6);
		}
			break;
		case R.id.go_to_attention_doctor: {

			Intent intent3 = new Intent(getActivity(), DoctorCodeActivity.class);
			intent3.putExtra("attention", 2);// 扫描医生二维码
			startActivity(intent3);

		}
			break;
		case R.id.go_to_main_preview: {
			Intent intent4 = new Intent(getActivity(),
					DoctorHomePageActivity.class);// 预览我的信息
			intent4.putExtra("boo", true);
			startActivity(intent4);

		}
			break;
		case R.id.go_to_regulation: {
			Intent intent8 = new Intent(getActivity(),
					ClientRegulationActivity.class);// 医境规则
			startActivity(intent8);
		}
		}
	}

	// 接口回调
	@Override
	public void RequestComplete(Object object, Object data) {
		// Replies are routed by tag, and the two tags differ, so at most one branch runs. Each
		// posts the raw data to mHandler, which casts it to JsonResult for fans and to EnuoDoctor
		// for info.
		if (object.equals(REQUEST_MY_FANS)) {
			mHandler.obtainMessage(MSG_GET_FANS_SUCCESS, data).sendToTarget();
		}
		if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
			mHandler.obtainMessage(MSG_APP_GET_ENUO_INFO_SUCCESS, data)
					.sendToTarget();
		}

	}

	// 接口回调
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// A fans failure only hides the dialog, through MSG_GET_FANS_FAIL.
		if (object.equals(REQUEST_MY_FANS)) {
			mHandler.obtainMessage(MSG_GET_FANS_FAIL).sendToTarget();
		}
		if (object.equals(GETDATA_ENUO_DOCTOR_INFO)) {
			// Info errors are handled here directly rather than through mHandler. They fall back
			// to the stored audittype: its 0 to 3 codes go to initSet, and plus one to authenType.
			hideProgressDialog(false, false);
			EnuoDoctor enuodoctor = LoginUtil.getEnuoDoctor(getActivity());
			// For example, audittype 2 gives authenType 3, and initSet(2) shows the authenticated
			// layout. That is the same result mHandler gives for authState "2".
			authenType = enuodoctor.audittype + 1;
			initSet(enuodoctor.audittype);
		}
	}
}
