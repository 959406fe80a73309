/*
 * Shows the logged-in doctor's name, hospital and head icon above the left menu list, and lets the
 * doctor replace the icon. Tapping the icon opens a dialog that starts either the camera or the
 * gallery. Either result goes to a 200x200 crop. The cropped bitmap is saved to the account's icon
 * path and uploaded with this fragment as the callback. onComplete turns the server reply into a
 * handler message, which stores the returned icon URL in the saved login info and shows a toast. A
 * static reference, set in onActivityCreated and cleared in onDestroy, lets other code reach the
 * live fragment through getInstance.
 */
package com.zalvilix.doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.MainActivity;
import com.zalvilix.doctor.adapter.LeftMenuListAdapter;
import com.zalvilix.doctor.core.JsonParser;
import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.data.net.EnuoDoctor;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.model.ModelItem;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.utils.ShareConfig;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseFragment;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.SdUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UploadFileType;
import com.zalvilix.lib.widget.CircularImageView;
import com.zalvilix.lib.widget.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftSlidingMenuFragment extends BaseFragment implements HttpRequest.OnRequestComplete {
	/**
	 * Set only once the activity and views exist and cleared in onDestroy, so getInstance returns
	 * null before creation and after destruction.
	 */
	private static LeftSlidingMenuFragment mFragment;
	private ListView mListView;
	/**
	 * switchMenuItem clears the selection only on rows tagged 0 to 3.
	 */
	private static final int MENU_ITEMS = 4;
	/**
	 * The host activity, assigned in init; it stays null until onActivityCreated has run.
	 */
	private MainActivity mFragmentInstance;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	private final int ACTION_PHOTOGRAPH = 21;
	private final int ACTION_ALBUM = 22;
	private final int ACTION_TRIM_IMAGE = 24;

	private final int UPLOAD_USER_ICON_SUCCESS = 30;
	private final int UPLOAD_USER_ICON_FAIL = 31;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_USER_ICON_SUCCESS: {
				// The server reply's data string becomes the new headpic and is saved, so later
				// showLoginData calls load the uploaded icon's URL.
				ShareConfig.setConfig(mFragmentInstance, "configUploadTouXiang", true);
				EnuoDoctor enuo = LoginUtil.getEnuoDoctor(mFragmentInstance);
				enuo.headpic = (String) msg.obj;
				LoginUtil.saveLoginInfo(mFragmentInstance, enuo);
				UIHelper.showToast(mFragmentInstance, R.string.global_upload_image_success, Gravity.CENTER);
				break;
			}
			case UPLOAD_USER_ICON_FAIL:
				UIHelper.showToast(mFragmentInstance, R.string.global_upload_image_fail, Gravity.CENTER);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.main_left_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFragment = this;
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereading the stored login on every resume refreshes the header after a re-login or an
		// icon upload.
		showLoginData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mFragment = null;
	}

	public static LeftSlidingMenuFragment getInstance() {
		return mFragment;
	}

	private void init() {
		// Assumes the host is MainActivity; any other activity makes this cast throw.
		mFragmentInstance = (MainActivity) getActivity();
		mListView = (ListView) findViewById(R.id.leftMenuListView);
		ArrayList<ModelItem> list = ModelItem.getLeftMenuItems();
		mListView.setAdapter(new LeftMenuListAdapter(mFragmentInstance, mListView, list));
		
		CircularImageView headImageView = (CircularImageView) findViewById(R.id.doctorIconImgview);
		headImageView.setOnClickListener(new MyOnClickListener());
	}
	
	private void showLoginData() {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		TextView subTitleTextView = (TextView) findViewById(R.id.subTitleTextView);
		CircularImageView headImageView = (CircularImageView) findViewById(R.id.doctorIconImgview);
		
		EnuoDoctor enuoDoctor = LoginUtil.getEnuoDoctor(mFragmentInstance);
		// With no stored doctor, the views keep whatever they showed before.
		if (enuoDoctor != null) {
			String titleString = enuoDoctor.name;
			String subTitleString = enuoDoctor.hospitalname;
			String headIconUrl = enuoDoctor.headpic;
			titleTextView.setText(titleString);
			subTitleTextView.setText(subTitleString);
			showThumbnail(headIconUrl, headImageView);
		}
		
	}

	/**
	 * Clears the selected state on tags 0 to MENU_ITEMS-1, then selects the row tagged
	 * selectedIndex. For example, switchMenuItem(2) clears tags 0 to 3 and selects tag 2. Only
	 * rows that currently have views are found, so an off-screen index selects nothing.
	 */
	public void switchMenuItem(int selectedIndex) {
		for (int i = 0; i < MENU_ITEMS; i++) {
			View v = mListView.findViewWithTag(i);
			if (v != null) {
				v.setSelected(false);
			}
		}
		View view = mListView.findViewWithTag(selectedIndex);
		if (view != null) {
			view.setSelected(true);
		}
	}
	
	
	private void showThumbnail(String thumbnailUrl, CircularImageView iconImageView) {
		String doctorId = LoginUtil.getLoginDoctorId(mFragmentInstance);
		String iconPath = SdLocal.getAccountHeadIconPath(doctorId);
		Bitmap defaultBitmap = null;
		// A previously saved local icon is decoded at 100x100 and handed to BitmapManager as the
		// default bitmap.
		if (new File(iconPath).exists()) {
			defaultBitmap = ImageUtilBase.convertToBitmap(iconPath, 100, 100);
		}

		// Right after a login the cached head icon may belong to another account
		boolean useMemory = true;
		if (ShareConfig.getConfigBoolean(mFragmentInstance, "login_account", false)) {
			useMemory = false;
		}
		BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath, iconImageView, defaultBitmap,
				100, 100, useMemory);
		
		// Resetting the flag means only the first display after a login skips the memory cache.
		ShareConfig.setConfig(mFragmentInstance, "login_account", false);	
	}
	
	class	MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.doctorIconImgview:
				setPhotoDialog();
				break;

			default:
				break;
			}
			
		}
		
	}
	/**
	 * The negative button starts the camera and the positive button starts the gallery; both
	 * results arrive in onActivityResult.
	 */
	private void setPhotoDialog() {
	MyDialog dialog = new MyDialog(mFragmentInstance);
		dialog.setTitle(R.string.dialog_tip)
				.setMessage(R.string.expertinfo_headimage_dialog_message)
				.setIcon(R.drawable.dialog_title_icon)
				.setNegativeButton(R.string.expertinfo_headimage_dialog_button_photograph,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The camera writes to a file in the temp folder, so it needs
								// usable SD storage. onActivityResult rebuilds the same temp.png
								// path.
								if (SdUtilBase.checkSdCanUse()) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									String tempImg = SdLocal.getTempFolder() + "/temp.png";
									Uri imageUri = Uri.fromFile(new File(tempImg));
									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(intent, ACTION_PHOTOGRAPH);
								} else {
									UIHelper.showToast(mFragmentInstance,
											R.string.expertinfo_tusi_no_sd, Gravity.CENTER);
								}
							}
						})
				.setPositiveButton(R.string.expertinfo_headimage_dialog_button_gallery,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, ACTION_ALBUM);
							}
						});
		dialog.create(null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTION_PHOTOGRAPH) {
				Uri uri;
				// A camera given EXTRA_OUTPUT may return no data Intent, so the code falls back to
				// the temp file it asked the camera to write.
				if (data != null && data.getData() != null) {
					uri = data.getData();
				} else {
					String tempImg = SdLocal.getTempFolder() + "/temp.png";
					uri = Uri.fromFile(new File(tempImg));
				}
				trimImage(uri, ACTION_TRIM_IMAGE);
			}
			else if (data != null && requestCode == ACTION_ALBUM) {
				trimImage(data.getData(), ACTION_TRIM_IMAGE);

			} else if (data != null && requestCode == ACTION_TRIM_IMAGE) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// trimImage sets return-data, so the crop activity puts the bitmap in the
					// "data" extra.
					Bitmap userIconBitmap = bundle.getParcelable("data");
					if (userIconBitmap != null) {
						String doctorId = LoginUtil.getLoginDoctorId(mFragmentInstance);
						String headSavePath = SdLocal.getAccountHeadIconPath(doctorId);
						// Saving to the account's icon path at quality 75 lets showThumbnail use
						// this image as its local default.
						ImageUtilBase.SaveImage(userIconBitmap, headSavePath, 75);
						
						ImageView headImageView = (ImageView) findViewById(R.id.doctorIconImgview);
						if (userIconBitmap != null) {
							headImageView.setImageBitmap(userIconBitmap);
						}
						
						File file_head = new File(headSavePath);
						// Uploads only if the save produced a file; otherwise it shows a
						// missing-image toast.
						if (file_head.exists()) {

							Map<String, String> mapHead = new HashMap<String, String>();
							mapHead.put("doctid", LoginUtil.getLoginDoctorId(mFragmentInstance));
							mapHead.put("type", "0");
							String urlUpload = Setting.getuploadingPhotoTypeUrl();
							// Sends doctid and type "0" with the saved image. The result arrives
							// in onComplete or onError on this fragment.
							HttpRequest.asyncUploadImageAndContent(urlUpload, mapHead,
									headSavePath, UploadFileType.IMAGE_PNG, this);
						} else {
							UIHelper.showToast(mFragmentInstance,
									R.string.global_image_nonentity, Gravity.CENTER);
						}
					}
				}
			}
		}
	}

	// Starts the system crop activity with a square 200x200 PNG result returned inline
	public void trimImage(Uri uri, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		// return-data makes the crop result carry the bitmap inline. The code parameter chooses
		// the request code the result returns under.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, code);
	}

	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers, byte[] data) {
		// A null body, unparsable JSON or a non-success code each send UPLOAD_USER_ICON_FAIL. Only
		// a success code sends the returned data on to the handler.
		if (data != null) {
			String dataStr = StringUtilBase.bytesToString(data);
			JsonResult jsonResult = JsonParser.parseJsonResult(dataStr);
			if (jsonResult != null) {
				if (jsonResult.code == JsonResult.CODE_SUCCESS ) {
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
		} else {
			mHandler.sendEmptyMessage(UPLOAD_USER_ICON_FAIL);
		}
	}
	

	@Override
	public void onError(Exception e) {
		// Shows the failure toast directly rather than posting through mHandler.
		UIHelper.showToast(mFragmentInstance, R.string.global_upload_image_fail, Gravity.CENTER);
	}
}
