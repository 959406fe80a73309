/*
 * Shows the doctor's practising-certificate status and lets the doctor pick or photograph the two
 * certificate pages. The status code from the launching intent chooses the header text and whether
 * the photos are clickable; for any status but 1 it also asks the server for the stored picture
 * URLs. Tapping a page opens a bottom popup whose camera or album choice leads through
 * ImageCropActivity back to onActivityResult. Server and upload callbacks never touch views
 * directly: they post messages to mHandler, which updates the screen on the main thread. pageNum,
 * set on each tap, is the shared state that routes the returned image to the right page.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.adapter.MainGridPageAdapter;
import com.zalvilix.doctor.core.JsonParser;
import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.db.LocalListData;
import com.zalvilix.doctor.data.net.DoctorPict;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.AppConfig;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor.view.CommonPopWindowBottom;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：执业证书认证状态页面
 */
@SuppressLint("HandlerLeak")
public class AuthenticationActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener, HttpRequest.OnRequestComplete, View.OnClickListener, AsyncRequest {
	
	/**
	 * Header texts; their wording is chosen from authenType in init and changed again after a
	 * page-two pick.
	 */
	private TextView titleOne,titleTwo;
	private ImageView photoOne, photoTwo;
	private ImageView ivOne, ivTwo;
	private CommonPopWindowBottom commonPopWindowBottom;
	private CommonObjectAdapter commonObjectAdapter;
	/**
	 * pageNum is 1 or 2 after a photo tap and is passed to the crop screen; authenType keeps the
	 * status code from the intent for the life of the activity.
	 */
	private int pageNum, authenType;//pageNum:选择的相应的ImageView
	private final int ACTION_SELECTOR_PHOTOGRAPH = 21; //选择拍照
	private final int ACTION_SELECTOR_ALBUM = 22; //选择相册
	public static final int BACK_CAMERA = 1000; //相机拍照
	public static final int BACK_PHOTO = 1001; //相册获取图片
	/**
	 * File name chosen when the camera is launched; onActivityResult joins it to CACHE_PATH to
	 * find the captured picture, and only falls back to the returned URI while it is still null.
	 */
	private String imageFileName; //缓存图片地址
	private static final int ACTION_UPLOADING_PHOTO_SUCCESSE = 10; //上传图片成功
	private static final int ACTION_UPLOADING_PHOTO_ERRO = 11; //上传图片失败
	/**
	 * Holds exactly two inflated pages; init reads index 0 and 1 directly, so adding or removing a
	 * page here changes those lookups.
	 */
	private List<View> viewList = new ArrayList<View>();
	private LinearLayout layDots;
	private ViewPager viewPager;
	/**
	 * One dot per pager page, sized by setPageDots and indexed by page position in setCurPageDot.
	 */
	private ImageView[] imgDots;//小圆点
	private TextView titleThree;

	//权限认证照片JSON
	private static final String GETDATA_ZHIZHAO_PICTURE = "GETDATA_ZHIZHAO_PICTURE";
	private static final int MSG_CHECK_NETWORK = 0x66;
	/**
	 * 1024 * 1024 * 2 = 2,097,152 bytes, sent to the crop screen as its maxSize.
	 */
	public static final long IMAGE_MAX_SIZE_2MB = 1024 * 1024 * 2L; //裁剪图片2M
	private static final int MSG_APP_GET_ZHIZHAO_PICTURE_SUCCESS = 0x67;
	protected ImageLoader imageLoader ;
	protected DisplayImageOptions options;
	
	//缓存照片位置
	private String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/enuo";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_activity);

		// The default 0 matches no branch in init, so the title texts keep their layout defaults.
		authenType = getIntent().getIntExtra("authenType", 0); //1:未认证，2:认证中，3:已通过，4:未通过
		// Status 1 has no pictures on the server yet, so no request and no progress dialog are
		// started for it.
		if (authenType != 1) {
			initData(); //获取图片数据
		}

		// initData may already have sent its request, but display happens only in mHandler, whose
		// messages cannot run before onCreate returns, so imageLoader is assigned in time.
		imageLoader = ImageLoader.getInstance(); 
		options = new DisplayImageOptions.Builder().cacheInMemory().build(); //初始化其他配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		init();
	}

	/**
	 * 初始化认证资料 请求服务器数据并给图片赋值
	 */
	private void initData() {
		// Uses the stored doctor's id; the result arrives through RequestComplete or RequestError
		// with the same tag.
		EnuoDoctor enuo = LoginUtil.getEnuoDoctor(this);
		showProgressDialog(false);
		WebApi.getEnuoDoctorPictureUrl(enuo.doctorId, this, GETDATA_ZHIZHAO_PICTURE);
	}

	/**
	 * 初始化标题
	 */
	private void init() {
		// When not logged in only the login screen is started and none of the views below are
		// looked up.
		if (!LoginUtil.checkIsLogin(this)) {
			this.startActivity(new Intent(this, LoginActivity.class));
		} else {
			TopBar topbar = (TopBar) findViewById(R.id.aythentication_topBar);
			topbar.setTopbarTitle(R.string.qualification_authentication_activity_layout_title);
			topbar.setLeftButton(R.drawable.back_selector);
			topbar.setOnTopbarLeftButtonListener(this);
			
			titleOne = (TextView) findViewById(R.id.title_one);
			titleTwo = (TextView) findViewById(R.id.title_two);
			titleThree = (TextView) findViewById(R.id.title_uploud);
			ivOne = (ImageView) findViewById(R.id.choose_succ);
			ivTwo = (ImageView) findViewById(R.id.choose_faill);
			viewPager = (ViewPager) findViewById(R.id.viewPagerAuthentication);
			layDots = (LinearLayout) findViewById(R.id.authen_layout_page_dots);
			initViewPager();//初始化ViewPager
			// The photo views live inside the pager pages, so they can only be found after
			// initViewPager has filled viewList.
			photoOne = (ImageView) viewList.get(0).findViewById(R.id.uploading_imageView_one);
			photoTwo = (ImageView) viewList.get(1).findViewById(R.id.uploading_imageView_two);
			photoOne.setOnClickListener(this);
			photoTwo.setOnClickListener(this);
			
			if (authenType == 1) {//未认证
				titleOne.setText("您还没有提交执业资格证");
				titleTwo.setText("提交并审核通过后才能开通在线服务");
			} else if (authenType == 2) {//认证中
				titleOne.setText("您的资格证正在认证中· · ·");
				titleTwo.setText("点击重新上传证件");
			} else if (authenType == 3) {//已通过
				// Status 3 removes the click listeners so approved pictures cannot be replaced.
				photoOne.setOnClickListener(null);
				photoTwo.setOnClickListener(null);
				titleOne.setText("恭喜！您的资格证已通过认证");
				titleTwo.setVisibility(View.GONE);
				ivOne.setVisibility(View.VISIBLE);
				ivTwo.setVisibility(View.GONE);
				titleThree.setText("资格证第一页");
			} else if (authenType == 4) {//未通过
				titleOne.setText("抱歉！你的资格证未通过认证");
				titleTwo.setText("点击重新上传证件");
				ivOne.setVisibility(View.GONE);
				ivTwo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 功能：初始化ViewPager
	 */
	private void initViewPager() {
		// Clearing first keeps the list at two pages if this runs again.
		viewList.clear();
		viewList.add(this.getLayoutInflater().inflate(R.layout.authen_image_one, null));
		viewList.add(this.getLayoutInflater().inflate(R.layout.authen_image_two, null));
		viewPager.setAdapter(new MainGridPageAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		setPageDots(viewList.size()); //显示小圆点
	}

	/**
	 * 填充显示页码的图标,把每个小圆点放入布局
	 */
	private void setPageDots(int pages) {
		// Rebuilds the dots from scratch so their count always matches the pages passed in.
		layDots.removeAllViews();
		layDots.setGravity(Gravity.CENTER);
		imgDots = new ImageView[pages];
		for (int i = 0; i < pages; i++) {
			ImageView imgDot = new ImageView(this);
			LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imgDot.setLayoutParams(layPar);
			imgDot.setPadding(15, 0, 15, 0);
			imgDots[i] = imgDot;
			layDots.addView(imgDots[i]);
		}
		// Page 0 is shown first, so its dot starts selected.
		setCurPageDot(0);
	}

	/**
	 * 根据选择的页码显示相应的图标
	 */
	private void setCurPageDot(int index) {
		// Loops over the adapter count, which equals imgDots.length because both come from
		// viewList.
		int pages = viewPager.getAdapter().getCount();
		for (int i = 0; i < pages; i++) {
			if (index == i) {
				imgDots[i].setImageResource(R.drawable.yuan_selected);
			} else {
				imgDots[i].setImageResource(R.drawable.yuan_default);
			}
		}
	}

	/**
	 * 
	 * 类描述：第一页第二页点击时设置小圆点的状态
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Marks the new page's dot; for an approved certificate the caption also names which
			// page is shown.
			setCurPageDot(position);
			layDots.setVisibility(View.VISIBLE);
			if (authenType == 3) {
				if (position == 0) {
					titleThree.setText("资格证第一页");
				} else if (position == 1) {
					titleThree.setText("资格证第二页");
				}
				
			}
		}
	}

	/**
	 * 显示头部提示信息
	 */
	private void showHideTitleInformation() {
		TextView renZheng_state_textView = (TextView) findViewById(R.id.renZheng_state_textView);
		// Reads the stored state, -1 when absent; after a successful upload mHandler stores 1, so
		// this shows the in-progress text.
		int authState = ShareConfig.getConfigInt(this, "auth_state", -1);
		switch (authState) {
		case 1: //我们已经接到您申请，正在认证中，请您耐心等待......
			renZheng_state_textView.setText(R.string.authentication_layout_renzheng_in);
			break;

		case 2: //您已通过VIP医生认证，完善联系信息后即可正是开通在线咨询
			AppConfig.getConfigBoolean(getDoctorTitleNotificationKey(), true);
			break;
		case 3: //您提交的资料没有通过认证，%s
			String fail_cause_text = ShareConfig.getConfigString(this, "auth_state_fail_reason", "");
			@SuppressWarnings("unused")
			String auth_fail_reason = String.format(getResources().getString(
					R.string.title_information_auth_fail), fail_cause_text);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Uses the same slide animation as the back key so both exits look alike.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
	
	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers, byte[] data) {
		if (data != null) {
			String dataStr = StringUtilBase.bytesToString(data);
			JsonResult jsonResult = JsonParser.parseJsonResult(dataStr);
			if (jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS) {
				EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
				// The returned data is taken as the new certificate picture string and saved into
				// the stored login info before the UI is told.
				doctor.certificatepic = (String) jsonResult.data;
				LoginUtil.saveLoginInfo(this, doctor);
				Message msg = mHandler.obtainMessage();
				msg.what = ACTION_UPLOADING_PHOTO_SUCCESSE;
				msg.obj = jsonResult.data;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(ACTION_UPLOADING_PHOTO_ERRO);
			}
		} else {
			mHandler.sendEmptyMessage(ACTION_UPLOADING_PHOTO_ERRO);
		}
	}
	
	@Override
	public void onError(Exception e) {
		mHandler.sendEmptyMessage(ACTION_UPLOADING_PHOTO_ERRO);
	}


	/**
	 * Runs on the main thread; every network and upload callback reaches the views only through
	 * these messages.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ACTION_UPLOADING_PHOTO_SUCCESSE:
				UIHelper.showToast(AuthenticationActivity.this, R.string.global_upload_image_success, Gravity.CENTER);
				// Marks the certificate as uploaded and sets the state to 1 before
				// showHideTitleInformation reads it.
				ShareConfig.setConfig(AuthenticationActivity.this, "configUploadZiGeZheng", true);
				ShareConfig.setConfig(AuthenticationActivity.this, "auth_state", 1);
				showHideTitleInformation();
				break;
			case ACTION_UPLOADING_PHOTO_ERRO:
				UIHelper.showToast(AuthenticationActivity.this, R.string.global_upload_image_fail, Gravity.CENTER);
				break;
			// Sent when the picture request fails; it also closes the progress dialog opened in
			// initData.
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, false);
				UIHelper.showToast(AuthenticationActivity.this, R.string.check_network, Gravity.CENTER);
				break;
			case MSG_APP_GET_ZHIZHAO_PICTURE_SUCCESS:
				hideProgressDialog(false, false);
				// msg.obj is the DoctorPict passed to RequestComplete, carrying one URL for each
				// page.
				DoctorPict doctorPict = (DoctorPict) msg.obj;
				imageLoader.displayImage(doctorPict.certificatepic,photoOne);
				imageLoader.displayImage(doctorPict.certificatepic2,photoTwo);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 生成title提示信息notify的key
	 */
	private String getDoctorTitleNotificationKey() {
		// The key carries the doctor id, e.g. id 42 gives "show_title_notification_layout42", so
		// each doctor has a separate flag.
		return String.format("show_title_notification_layout%s", LoginUtil.getLoginDoctorId(this));
	}

	/**
	 * 
	 * 类描述：点击相应的ImageView显示底部弹框选择相册与拍照
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploading_imageView_one://显示Dialog，选择图片一
			// The page number must be set before the popup is shown, because the popup's actions
			// and onActivityResult read it later.
			pageNum = 1;
			// The popup and its adapter are rebuilt on every tap.
			initPopBottomWindow();
			commonPopWindowBottom.showPopWindow();
			break;
		case R.id.uploading_imageView_two://显示Dialog，选择图片二
			pageNum = 2;
			initPopBottomWindow();
			commonPopWindowBottom.showPopWindow();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and leave both pages unchanged.
		if (resultCode == RESULT_OK) {
			String fileAbsolutePath = null; // 图片getabsolutepath
			if (requestCode == BACK_CAMERA) { //拍照
				// Normal camera path: the file was written to the EXTRA_OUTPUT location chosen in
				// the popup, e.g. name "x.png" gives CACHE_PATH + "/x.png".
				if (imageFileName != null) {
					fileAbsolutePath = CACHE_PATH + File.separator + imageFileName;
				} else if (data != null && data.getData() != null) {
					// Otherwise the file path is looked up through MediaStore's DATA column for
					// the returned URI.
					Uri originalUri = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = this.getContentResolver().query(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					try {
						fileAbsolutePath = new String(cursor.getString(column_index).getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					cursor.close();
				}
				// The camera picture is then cropped, reusing BACK_PHOTO so the cropped result is
				// handled in the branch below.
				Intent intent = new Intent(this, ImageCropActivity.class);
				intent.putExtra("scale", 0);
				intent.putExtra("tempfilename", fileAbsolutePath);
				intent.putExtra("maxSize", IMAGE_MAX_SIZE_2MB);
				intent.putExtra("pageNum", pageNum);
				startActivityForResult(intent, BACK_PHOTO);
			} else if (requestCode == BACK_PHOTO) { //点击确定按钮
				// The crop screen reports whether the user confirmed; nothing is displayed unless
				// isUpLoad is true.
				final boolean isUpLoad = data.getBooleanExtra("isUpLoad", false);
				final String imgpath = "file://" + data.getStringExtra("imgpath");
				if (pageNum == 1 && isUpLoad) { //点击第一张照片
					imageLoader.displayImage(imgpath, photoOne);
				}else if (pageNum == 2 && isUpLoad) { //点击第二张照片
					imageLoader.displayImage(imgpath, photoTwo);
					// Only a confirmed second page switches the header to the in-progress text.
					titleOne.setText("您的资格证正在认证中· · ·");
					titleTwo.setText("点击重新上传证件");
				}
			}
		}
	}
	
	/**
	 * 生成底部弹框
	 */
	private void initPopBottomWindow(){
		// The popup list comes from LocalListData.aythenPop(); each row gets camera, album and
		// cancel handlers.
		commonObjectAdapter = new CommonObjectAdapter(LocalListData.aythenPop());
		commonObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
			// One holder field is shared by all rows and reassigned on each getItemView call.
			ViewHolder holder;
			@Override
			public View getItemView(List<Object> data, int position,
					View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_pop_authen, null);
					holder = new ViewHolder();
					holder.textView = (TextView) convertView.findViewById(R.id.authen_quxiao);
					holder.oneIV = (LinearLayout) convertView.findViewById(R.id.pai_zhao_layout);
					holder.twoIV = (LinearLayout) convertView.findViewById(R.id.xiang_ce_layout);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Listeners are set again on every call, so a recycled row always gets handlers
				// that close the current popup.
				holder.oneIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						commonPopWindowBottom.close();
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// A name built from the MD5 of the current time, so each capture gets its
						// own file; it is kept in imageFileName for onActivityResult.
						imageFileName = MD5UtilBase.getMd5(String.valueOf(System.currentTimeMillis())) + ".png";
						Uri uri = Uri.fromFile(new File(CACHE_PATH + File.separator + imageFileName));
						camera.putExtra("orientation", 0);
						camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// The result returns as BACK_CAMERA and is then passed to the crop screen.
						startActivityForResult(camera, BACK_CAMERA);
					}
				});
				
				holder.twoIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						commonPopWindowBottom.close();
						// The album choice skips the camera step and opens the crop screen
						// directly without a temp file name, returning as BACK_PHOTO.
						Intent photo = new Intent(AuthenticationActivity.this, ImageCropActivity.class);
						photo.putExtra("scale", 0);
						photo.putExtra("pageNum", pageNum);
						photo.putExtra("maxSize", IMAGE_MAX_SIZE_2MB);
						startActivityForResult(photo, BACK_PHOTO);
					}
				});
				
				holder.textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						commonPopWindowBottom.close();
					}
				});
				return convertView;
			}

			class ViewHolder {
				TextView textView;
				LinearLayout oneIV,twoIV;
			}
		});

		// Created after the adapter so it can be handed over; onClick shows it right after this
		// method returns.
		commonPopWindowBottom = new CommonPopWindowBottom(this);
		commonPopWindowBottom.setCommonObjectAdapter(commonObjectAdapter);
	}

	/**
	 * 成功或者失败
	 */
	@Override
	public void RequestComplete(Object object, Object data) {
		// Only the picture request tag is handled; other tags are dropped.
		if (object.equals(GETDATA_ZHIZHAO_PICTURE)){
			mHandler.obtainMessage(MSG_APP_GET_ZHIZHAO_PICTURE_SUCCESS, data).sendToTarget();
		}
	}
	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		// A failed picture request posts the network-check message, which also closes the progress
		// dialog.
		if (object.equals(GETDATA_ZHIZHAO_PICTURE)){
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}

	/**
	 * 是否点击了右上角的删除按钮
	 */
	class MyViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_information_right_delete:
				// Stores false under this doctor's notification key.
				AppConfig.setConfig(getDoctorTitleNotificationKey(), false);
				break;
			}
		}
	}
}
