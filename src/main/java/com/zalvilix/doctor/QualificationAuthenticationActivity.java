/*
 * Lets the user attach two photos, a zhiye photo and an identity photo, and shows an
 * audit-progress row for each. Taps on either image or either re-upload button go to one shared
 * click listener, which either opens LookBigPhotoActivity or posts a message to mHandler. The
 * handler opens the system image picker with a per-document request code. onActivityResult matches
 * that code, shows the picked image and sets that document's flag, which later taps read. Other
 * handler codes set each document's progress text and re-upload button visibility.
 */
package com.zalvilix.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.widget.CustomTopBar;

/**
 * 资格认证
 */
public class QualificationAuthenticationActivity extends BaseFragmentActivity 
implements CustomTopBar.OnTopbarLeftButtonListener{
	
	/**
	 * Codes 1 to 6 come in two groups of three, one group per document: pending, approved and
	 * rejected, each handled in handleMessage by changing only that document's progress text and
	 * re-upload button.
	 */
	private static final int MSG_APP_ZHIYE_PHOTO_CHECK   = 1; // 执业证未审核
	private static final int MSG_APP_ZHIYE_PHOTO_ALREADY_CHECK   = 2; // 执业证已审核
	private static final int MSG_APP_ZHIYE_PHOTO_NOT_PASS_CHECK = 3;//执业证审核未通过
	private static final int MSG_APP_IDENTITY_PHOTO_CHECK   = 4; // 身份证未审核
	private static final int MSG_APP_IDENTITY_PHOTO_ALREADY_CHECK   = 5; // 身份证已审核
	private static final int MSG_APP_IDENTITY_PHOTO_NOT_PASS_CHECK = 6;//身份证审核未通过
	/**
	 * Codes 8 and 9 make the handler launch the image picker rather than change any view.
	 */
	private static final int MSG_APP_SELECTOR_IMAGES_IDENTITY  = 8; // 选择身份证照片
	private static final int MSG_APP_SELECTOR_IMAGES_ZHIYE     = 9; // 选择执业证照片
	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult to tell
	 * which document a picked image belongs to.
	 */
	private static final int ACTION_IMAGES_ZHIYE     = 20; // 选择执业证照片跳转
	private static final int ACTION_IMAGES_IDENTITY     = 21; // 选择身份证照片跳转
	/**
	 * Starts false and is set true only by a successful pick in onActivityResult; while false, a
	 * tap on the image opens the picker instead of the viewer.
	 */
	private boolean mIdentity_image_have = false;// 身份证没有照片
	private boolean mZhiye_image_have = false;// 执业证没有照片
	private TextView mZhiye_audit_textview;// 执业证审核进度
	private TextView mZhiye_afresh_uploading;// 执业证重新上传按钮
	private TextView mIdentity_audit_textview;// 身份证审核进度
	private TextView mIdentity_afresh_uploading;// 身份证重新上传按钮
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Pending and approved both clear the progress text; only approved hides the re-upload
			// button, so pending and rejected still allow another pick.
			case MSG_APP_ZHIYE_PHOTO_CHECK:
				mZhiye_audit_textview.setVisibility(View.VISIBLE);
				mZhiye_audit_textview.setText("");
				mZhiye_afresh_uploading.setVisibility(View.VISIBLE);
				break;
			case MSG_APP_ZHIYE_PHOTO_ALREADY_CHECK:
				mZhiye_audit_textview.setVisibility(View.VISIBLE);
				mZhiye_audit_textview.setText("");
				mZhiye_afresh_uploading.setVisibility(View.GONE);
				break;
			case MSG_APP_ZHIYE_PHOTO_NOT_PASS_CHECK:
				mZhiye_audit_textview.setVisibility(View.VISIBLE);
				// A rejected audit shows the shared not-pass string in place of empty text.
				mZhiye_audit_textview.setText(R.string.qualification_authentication_activity_layout_not_pass_check);
				mZhiye_afresh_uploading.setVisibility(View.VISIBLE);
				break;
			// Same three states as the zhiye cases above, applied to the identity row.
			case MSG_APP_IDENTITY_PHOTO_CHECK:
				mIdentity_audit_textview.setVisibility(View.VISIBLE);
				mIdentity_audit_textview.setText("");
				mIdentity_afresh_uploading.setVisibility(View.VISIBLE);
				break;
			case MSG_APP_IDENTITY_PHOTO_ALREADY_CHECK:
				mIdentity_audit_textview.setVisibility(View.VISIBLE);
				mIdentity_audit_textview.setText("");
				mIdentity_afresh_uploading.setVisibility(View.GONE);
				break;
			case MSG_APP_IDENTITY_PHOTO_NOT_PASS_CHECK:
				mIdentity_audit_textview.setVisibility(View.VISIBLE);
				mIdentity_audit_textview.setText(R.string.qualification_authentication_activity_layout_not_pass_check);
				mIdentity_afresh_uploading.setVisibility(View.VISIBLE);
				break;
			case MSG_APP_SELECTOR_IMAGES_IDENTITY:// 选择照片
				Intent pickIdentityIntent = new Intent(Intent.ACTION_PICK, null);
				pickIdentityIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickIdentityIntent, ACTION_IMAGES_IDENTITY);
				break;
			case MSG_APP_SELECTOR_IMAGES_ZHIYE:// 选择照片
				Intent pickLicenceIntent = new Intent(Intent.ACTION_PICK, null);
				pickLicenceIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickLicenceIntent, ACTION_IMAGES_ZHIYE);
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before init, because init looks up every view by id.
		setContentView(R.layout.qualification_authentication_activity);
		init();
	}
	/**
	 *  初始化控件
	 */
	private void init(){
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.topBar);
		topbar.setTopbarBackground(R.color.color_topbar);
		topbar.setTopbarTitle(R.string.qualification_authentication_activity_layout_title);
		topbar.setLeftButton(R.drawable.jiantou_right_selector);
		// The left button leads to onTopbarLeftButtonSelected, which closes the screen.
		topbar.setOnTopbarLeftButtonListener(this);
		mZhiye_audit_textview = (TextView) findViewById(R.id.zhiye_audit_textview);//执业证审核进度
		mZhiye_afresh_uploading = (TextView) findViewById(R.id.zhiye_afresh_uploading);//执业证重新上传
		mIdentity_audit_textview = (TextView) findViewById(R.id.identity_audit_textview);//身份证审核进度
		mIdentity_afresh_uploading = (TextView) findViewById(R.id.identity_afresh_uploading);//身份证重新上传
		ImageView identity_imageview = (ImageView) findViewById(R.id.identity_imageview);//身份证照片显示
		ImageView zhiye_imageview = (ImageView) findViewById(R.id.zhiye_imageview);//执业证照片显示
		// 初始化监听代码
		identity_imageview.setOnClickListener(new MyViewOnClickListener());
		// Each view gets its own listener instance, but all of them run the same switch on the
		// view id, so any instance could serve any of the four views.
		zhiye_imageview.setOnClickListener(new MyViewOnClickListener());
		mIdentity_afresh_uploading.setOnClickListener(new MyViewOnClickListener());
		mZhiye_afresh_uploading.setOnClickListener(new MyViewOnClickListener());
	}
	/**
	 * 返回跳转
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves both the image and the flag unchanged, so the next tap on that
		// image opens the picker again.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTION_IMAGES_ZHIYE) {// 执业证照片
				// The image is read from the content address carried by the returned intent.
				ImageView zhiye_imageview = (ImageView) findViewById(R.id.zhiye_imageview);//执业证照片显示
				zhiye_imageview.setImageURI(data.getData()); // 设置imageview
				// With the flag set, the next tap on this image opens LookBigPhotoActivity instead
				// of the picker.
				mZhiye_image_have = true;
			}else if (requestCode == ACTION_IMAGES_IDENTITY) {
				ImageView identity_imageview = (ImageView) findViewById(R.id.identity_imageview);//身份证照片显示
				identity_imageview.setImageURI(data.getData()); // 设置imageview
				mIdentity_image_have = true;
			}
		}
	}
	/**
	 * 监听事件监听代码
	 */
	private class MyViewOnClickListener implements View.OnClickListener {
		@Override
		@SuppressLint("CutPasteId")
		public void onClick(View v) {
			// The view id alone chooses the action: two ids check a flag first, and the two
			// re-upload ids always pick again.
			int rid = v.getId();
			switch (rid) {
			case R.id.identity_imageview:// 身份证照片
				if (mIdentity_image_have) {// 有照片，点击查看大图
					Intent intent = new Intent(QualificationAuthenticationActivity.this,LookBigPhotoActivity.class);
					startActivity(intent);
				} else {// 没有照片，选择照片
					mHandler.sendEmptyMessage(MSG_APP_SELECTOR_IMAGES_IDENTITY);
				}
				break;
			case R.id.identity_afresh_uploading:// 重新上传身份证
				// Re-upload ignores the flag, and a successful pick replaces the shown image.
				mHandler.sendEmptyMessage(MSG_APP_SELECTOR_IMAGES_IDENTITY);
				break;
			case R.id.zhiye_imageview:// 执业证照片
				if (mZhiye_image_have) {// 有照片，点击查看大图
					Intent intent = new Intent(QualificationAuthenticationActivity.this,LookBigPhotoActivity.class);
					startActivity(intent);
				} else {// 没有照片，选择照片
					mHandler.sendEmptyMessage(MSG_APP_SELECTOR_IMAGES_ZHIYE);
				}
				break;
			case R.id.zhiye_afresh_uploading:// 重新上传执业证
				mHandler.sendEmptyMessage(MSG_APP_SELECTOR_IMAGES_ZHIYE);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onTopbarLeftButtonSelected() {
		// Closes without calling setResult.
		finish();
	}
}
