/*
 * Shows the logged-in doctor's QR code screen in one of two modes chosen by the "attention" extra,
 * then offers a share popup with an invite link. onCreate reads the extras and sets up the image
 * loader. init builds the top bar, switches between the two layouts and calls getdata, which
 * starts the WebApi request with this activity as the callback. RequestComplete and RequestError
 * only forward to mHandler, whose handleMessage closes the progress dialog and loads the returned
 * picture path into the matching ImageView. The top bar's right text opens showInviteShareDialog,
 * whose PopupWindow stays in pop until dismissPopwindow closes it and clears the field.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.doctor.core.WebApi;
import com.zalvilix.doctor.data.net.DoctorCodeBean;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.widget.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import lib.nurse.share.adapter.ShareGridAdapter;
import lib.nurse.share.utils.ModelItem;

/**
 * 功能名称：医生二维码
 */
public class DoctorCodeActivity extends BaseActivity implements
		TopBar.OnTopbarRightTextViewListener, TopBar.OnTopbarLeftButtonListener,
		AsyncRequest {

	// 图片的宽/高
	private static final int IMG_WIDTH = 200;
	private static final int IMG_HEIGHT = 200;

	/**
	 * Target for the patient-mode code picture, filled from getPiaPicPath of the response.
	 */
	private ImageView mDoctorCodeImgView;

	/** 1 为点击“邀请患者关注” ，2 为点击“邀请医生注册” */
	private int attention;

	private LinearLayout lldoctor;
	private LinearLayout llpatient;
	/**
	 * Target for the doctor-mode code picture, filled from getDocPicPath and placed inside
	 * lldoctor.
	 */
	private ImageView mInventCodeIV;
	/**
	 * The share popup now showing; each showInviteShareDialog call replaces it, and dismissal sets
	 * it back to null, so dismissPopwindow does nothing when no popup is open.
	 */
	private PopupWindow pop = null;

	private CircularImageView civ;
	/**
	 * Head-image URL from the "headPath" extra, loaded into civ only in patient mode.
	 */
	private String headPath;

	// 网络请求标识
	private static final String REQUEST_GET_DOCTOR_CODE = "REQUEST_GET_DOCTOR_CODE";

	private static final int FLAG_REQUEST_DOCTOR_CODE = 0;
	private static final int FLAG_REFRESH_DOCTOR_CODE = 1;

	/**
	 * What codes posted by RequestComplete and RequestError; handleMessage reacts to
	 * MSG_GET_DOCTOR_CODE_SUCCESS and MSG_CHECK_NETWORK.
	 */
	private static final int MSG_GET_DOCTOR_CODE_SUCCESS = 100;
	private static final int MSG_GET_DOCTOR_CODE_FAIL = 101;
	private static final int MSG_CHECK_NETWORK = 102;

	// 下载图片
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	// 暂无头像图片
	private Bitmap bp;

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread;
	 * the request callbacks reach the views only through handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DOCTOR_CODE_SUCCESS:
				hideProgressDialog(false, false);
				// msg.obj is the data object RequestComplete received, cast here to
				// DoctorCodeBean.
				DoctorCodeBean dcb = (DoctorCodeBean) msg.obj;

				// Only attention 1 fills the patient code image; every other value fills the invite
				// image.
				if (attention == 1) {
					// A null or empty path leaves the image view as it was.
					if (!TextUtils.isEmpty(dcb.getPiaPicPath())) {
						imageLoader.displayImage(dcb.getPiaPicPath(),
								mDoctorCodeImgView);
					}
				}else{
					if (!TextUtils.isEmpty(dcb.getDocPicPath())) {
						imageLoader.displayImage(dcb.getDocPicPath(),
								mInventCodeIV);
					}
				}
				break;

			// Every error for this request ends here: the progress dialog is closed and no image
			// is loaded.
			case MSG_CHECK_NETWORK:
				hideProgressDialog(false, true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra (DoctorInfoActivity's "我的二维码") the screen shows the patient code, as for 1.
		attention = getIntent().getIntExtra("attention", 1);
		// The loader is set up before setContentView and init(), because init already calls
		// displayImage for the head image.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		setContentView(R.layout.doctor_code);
		// Read before init(), which passes headPath to displayImage in patient mode.
		headPath = getIntent().getStringExtra("headPath");
		init();
	}

	/**
	 * 初始化 控件
	 */
	private void init() {
		TopBar topbar = (TopBar) findViewById(R.id.doctorCodeTopBar);
		// Title rule: 1 gives the patient-invite title, and any other value gives the
		// doctor-invite title.
		if (attention == 1) {
			topbar.setTopbarTitle("邀请患者关注");// 患者关注
		} else {
			topbar.setTopbarTitle("邀请医生注册");// 医生注册
		}
		topbar.setTopbarBackground(com.zalvilix.lib.R.color.color_white);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightTextViewListener(this);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setRightTextView("···");
		topbar.setRightTextViewSize(30f);
		llpatient = (LinearLayout) this
				.findViewById(R.id.patient_attention_code);
		lldoctor = (LinearLayout) this.findViewById(R.id.doctor_invent_code);

		// The doctor's name comes from the stored login record, not from the request.
		EnuoDoctor doctor = LoginUtil.getEnuoDoctor(this);
		TextView tvName = (TextView) findViewById(R.id.doctor_name);
		tvName.setText(doctor.name);

		// Default bitmap that showThumbnail passes to BitmapManager.
		bp = ImageUtilBase.getBitmapByResId(this, R.drawable.doc_photo03);

		mDoctorCodeImgView = (ImageView) findViewById(R.id.doctor_code_imageview);
		mInventCodeIV = (ImageView) findViewById(R.id.doctor_invent_head_image_code);

		// Only 2 shows the doctor layout; every other value shows the patient layout and loads the
		// head image into its round view.
		if (attention == 2) {// 医生注册
			lldoctor.setVisibility(View.VISIBLE);
			llpatient.setVisibility(View.GONE);
			
		} else {
			llpatient.setVisibility(View.VISIBLE);
			lldoctor.setVisibility(View.GONE);
			civ = (CircularImageView) findViewById(R.id.patient_head_image_code);
			imageLoader.displayImage(headPath, civ);
		}
		// The request starts last, after both image views are found, because the response handler
		// writes into them.
		getdata();
	}

	/**
	 * 缩略头像
	 * 
	 * @param thumbnailUrl
	 * @param iconImageView
	 */
	private void showThumbnail(String thumbnailUrl, ImageView iconImageView) {
		// The MD5 of the URL names the local cache file under SdLocal's icon path, so one URL
		// always maps to the same file; BitmapManager loads it at 50 by 50 with bp as the default
		// image.
		String md5Url = MD5UtilBase.getMd5(thumbnailUrl);
		String iconPath = SdLocal.getIconPath(md5Url);
		BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath,
				iconImageView, bp, 50, 50, true);
	}

	/**
	 * 加载接口请求 患者关注=1/注册2
	 */
	private void getdata() {
		// The dialog opened here is closed by handleMessage, on success or on error.
		showProgressDialog(false);
		// The request type follows the layout chosen in init: 2 sends type 2, and any other value
		// sends type 1.
		if (attention == 2) {
			WebApi.getDoctorCode(LoginUtil.getLoginDoctorId(this), 2, 1, this,
					REQUEST_GET_DOCTOR_CODE);
		} else {
			WebApi.getDoctorCode(LoginUtil.getLoginDoctorId(this), 1, 1, this,
					REQUEST_GET_DOCTOR_CODE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key and the top-bar left button both close the screen with the same slide
		// animation.
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in,
				com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void RequestComplete(Object object, Object data) {
		// Only the REQUEST_GET_DOCTOR_CODE tag is handled; the result goes to mHandler and is not
		// used here.
		if (object.equals(REQUEST_GET_DOCTOR_CODE)) {
			mHandler.obtainMessage(MSG_GET_DOCTOR_CODE_SUCCESS, data)
					.sendToTarget();
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_GET_DOCTOR_CODE)) {
			mHandler.obtainMessage(MSG_CHECK_NETWORK).sendToTarget();
		}
	}

	@Override
	public void onTopbarRightTextViewSelected() {
		// Share content depends on the mode: 1 shares the patient registration link and 2 the
		// doctor registration link, each ending with the logged-in doctor id. Any other value
		// opens no popup.
		if (attention == 1) {
			String imgPath = SdLocal.getShareUserIconPath();
			String title = getResources().getString(
					R.string.invite_register_share_title);
			String info = getResources().getString(
					R.string.invite_register_share_info);
			showInviteShareDialog(this, title, info, null, imgPath,
					"http://m.invite-host.example/index.php?action=patregister&method=doctservice&doctid="
							+ LoginUtil.getLoginDoctorId(this));
		} else if (attention == 2) {
			String ShareIconPath = SdLocal.getShareDoctorIconPath();
			String title = getResources().getString(
					R.string.invite_register_share_title2);
			String info = getResources().getString(
					R.string.invite_register_share_info2);
			showInviteShareDialog(this, title, info, null, ShareIconPath,
					"http://m.invite-host.example/index.php?action=docregister&doctid="
							+ LoginUtil.getLoginDoctorId(this));
		}

	}

	/**
	 * 弹出邀请分享窗口
	 * 
	 * @param activity
	 * @param name
	 * @param info
	 * @param fname
	 * @param imgPath
	 * @param apkDownloadUrl
	 */
	private void showInviteShareDialog(Activity activity, String name,
			String info, String fname, String imgPath, String apkDownloadUrl) {
		// Inflated with a null parent because the PopupWindow holds the view, not a view tree.
		View popView = LayoutInflater.from(activity).inflate(
				R.layout.invite_share_window, null);
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The empty background drawable, together with outside-touchable and focusable, lets a tap
		// outside the popup or the back key close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.Theme_Lib_Push_Down_Up);
		Button btn = (Button) popView
				.findViewById(R.id.cancle_pop_share_window_button);
		// The cancel button and pop_layout both dismiss the popup through popListener.
		btn.setOnClickListener(popListener);
		LinearLayout layout = (LinearLayout) popView
				.findViewById(R.id.pop_layout);
		layout.setOnClickListener(popListener);
		GridView gridView = (GridView) popView.findViewById(R.id.share_gridview);
		// The adapter gets the title, info text, icon path and link; both callers pass null for
		// fname.
		ShareGridAdapter shareAdapter = new ShareGridAdapter(activity,
				ModelItem.getInviteShareItems(), name, info, fname, imgPath,
				apkDownloadUrl, 0);
		gridView.setAdapter(shareAdapter);
		pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
		// The listener is registered after the popup is shown, and the popup closes only when the
		// adapter reports a finished share.
		shareAdapter.setShareFinishListener(new ShareGridAdapter.ShareFinishListener() {

			@Override
			public void shareFinish(boolean isFinish) {
				if (isFinish) {
					dismissPopwindow();
				}
			}
		});
	}

	private View.OnClickListener popListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissPopwindow();
		}
	};

	/**
	 * The isShowing check means a second click, or a late share callback after dismissal, does
	 * nothing.
	 */
	private void dismissPopwindow() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
	}
}
