/*
 * Loads one qualification image from a camera file or the gallery, shrinks it until its pixel
 * count fits a byte budget, shows it, and on the top-bar upload action saves it as PNG and uploads
 * it. Bytes go through readFile or readUri, then showImage, decodeWithinMaxSize and scaleBitmap;
 * the result in mBitmap is what saveWithinMaxSize writes, shrinking it further while the file is
 * too big. mUploading blocks a second upload until onComplete or onError calls uploadFinished.
 * Every exit, whether cancel or a finished upload, sets a result Intent with isUpLoad and imgpath,
 * and imgpath is null when nothing was saved.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.ImageView;

import com.zalvilix.doctor.core.JsonParser;
import com.zalvilix.doctor.core.Setting;
import com.zalvilix.doctor.data.net.JsonResult;
import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor.utils.SdLocal;
import com.zalvilix.doctor.widget.TopBar;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UploadFileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：资格证图片预览与上传页面
 * <p>
 * 图片来自 extra "tempfilename"（拍照得到的文件）；没有这个 extra 时自己打开相册选图。
 * 图片缩放到保存后不超过 extra "maxSize" 字节，点击"上传"后保存为 PNG 并上传为资格证第 pageNum 页，
 * 返回的 Intent 总是带 "isUpLoad"（上传成功为 true）和 "imgpath"（保存的绝对路径）。
 */
public class ImageCropActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener,
		TopBar.OnTopbarRightTextViewListener, HttpRequest.OnRequestComplete {

	private static final String TAG = "ImageCropActivity";
	/**
	 * Request code that onActivityResult matches for the gallery result.
	 */
	private static final int ACTION_ALBUM = 22; //相册选图
	/**
	 * ARGB_8888 每像素 4 字节。像素数不超过 maxSize / 4 时，PNG 文件一般不会超过 maxSize；
	 * 保存后仍会检查文件大小。
	 */
	private static final int BYTES_PER_PIXEL = 4;
	private static final int MAX_SAVE_TIMES = 10; //超过大小时缩小重存的最多次数
	/**
	 * Bundle key for the chosen gallery Uri, so a recreated screen reads the same image again
	 * instead of opening the gallery.
	 */
	private static final String STATE_PICK_URI = "pick_uri";

	private ImageView mImageView;
	private Bitmap mBitmap; //缩放后的图片，显示并保存的就是它
	private String mTempFileName; //拍照图片路径，为空时从相册选图
	private Uri mPickUri; //相册选中的图片
	private long mMaxSize; //保存后的最大字节数
	private int mPageNum; //1:资格证第一页，2:资格证第二页
	private String mImagePath; //保存的图片路径
	private boolean mUploading = false; //正在上传

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);

		mTempFileName = getIntent().getStringExtra("tempfilename");
		// Falls back to AuthenticationActivity.IMAGE_MAX_SIZE_2MB when the extra is missing.
		mMaxSize = getIntent().getLongExtra("maxSize", AuthenticationActivity.IMAGE_MAX_SIZE_2MB);
		// Any value other than 2 is treated as page one for the title, the save path and the
		// upload type.
		mPageNum = getIntent().getIntExtra("pageNum", 1);

		TopBar topbar = (TopBar) findViewById(R.id.image_crop_topbar);
		topbar.setTopbarTitle(mPageNum == 2 ? R.string.image_crop_title_page_two : R.string.image_crop_title_page_one);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightTextView(getString(R.string.image_crop_upload));
		topbar.setOnTopbarRightTextViewListener(this);
		mImageView = (ImageView) findViewById(R.id.image_crop_imageview);

		if (!StringUtilBase.stringIsEmpty(mTempFileName)) { //拍照
			showImage(readFile(mTempFileName));
		} else if (savedInstanceState != null && savedInstanceState.getString(STATE_PICK_URI) != null) {
			// 页面重建时重新读取已选中的图片
			mPickUri = Uri.parse(savedInstanceState.getString(STATE_PICK_URI));
			showImage(readUri(mPickUri));
		} else if (savedInstanceState == null) { //相册
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ACTION_ALBUM);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPickUri != null) {
			outState.putString(STATE_PICK_URI, mPickUri.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_ALBUM) {
			// 没有选图则直接返回
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				mPickUri = data.getData();
				showImage(readUri(mPickUri));
			} else {
				// No image chosen: leave with RESULT_CANCELED.
				cancel();
			}
		}
	}

	/**
	 * 读取拍照文件
	 */
	private byte[] readFile(String path) {
		try {
			// Any IOException, such as a missing file, returns null, which showImage turns into a
			// toast and cancel.
			return FileUtilBase.readAll(new FileInputStream(path));
		} catch (IOException e) {
			LogUtilBase.LogD(TAG, "readFile " + path + ": " + e);
			return null;
		}
	}

	/**
	 * 通过 ContentResolver 读取相册图片
	 */
	private byte[] readUri(Uri uri) {
		try {
			// Any exception from opening or reading the Uri returns null, as does a null stream.
			InputStream is = getContentResolver().openInputStream(uri);
			if (is == null) {
				return null;
			}
			return FileUtilBase.readAll(is);
		} catch (Exception e) {
			LogUtilBase.LogD(TAG, "readUri " + uri + ": " + e);
			return null;
		}
	}

	/**
	 * 缩放并显示图片；读取失败时提示并返回
	 */
	private void showImage(byte[] data) {
		mBitmap = data == null ? null : decodeWithinMaxSize(data);
		if (mBitmap == null) {
			UIHelper.showToast(this, R.string.image_crop_read_fail, Gravity.CENTER);
			cancel();
			return;
		}
		mImageView.setImageBitmap(mBitmap);
	}

	/**
	 * 解码图片，像素数不超过 maxSize / 4：先按 2 的幂采样，再精确缩放
	 */
	private Bitmap decodeWithinMaxSize(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only decode: no pixels are allocated. Data that cannot be decoded leaves the
		// sizes non-positive and returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// At least 1, so a maxSize under 4 bytes still gives a budget of one pixel.
		long maxPixels = Math.max(mMaxSize / BYTES_PER_PIXEL, 1);
		int sampleSize = 1;
		// Doubles while the next halving would still be at or above maxPixels, so the sampled
		// image stays at or above budget and the exact scale below trims it. Example: 4000x3000
		// with maxSize 2,097,152 gives maxPixels 524,288; at 1 the halved size is 3,000,000, at 2
		// it is 750,000, at 4 it is 187,500, which stops with sampleSize 4 and a decode of about
		// 1000x750.
		while ((long) (options.outWidth / (sampleSize * 2)) * (options.outHeight / (sampleSize * 2)) >= maxPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			LogUtilBase.LogD(TAG, "decode: " + e);
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
		if (pixels > maxPixels) {
			// Square root because the ratio applies to both sides. In the 1000x750 example the
			// ratio is sqrt(524288/750000) ≈ 0.836, giving 836x627 = 524,172 pixels.
			bitmap = scaleBitmap(bitmap, Math.sqrt((double) maxPixels / pixels));
		}
		return bitmap;
	}

	/**
	 * 按比例缩小图片
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, double ratio) {
		// Truncating can land slightly under the target; the minimum of 1 keeps each side
		// positive.
		int width = Math.max((int) (bitmap.getWidth() * ratio), 1);
		int height = Math.max((int) (bitmap.getHeight() * ratio), 1);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 保存为 PNG，文件超过 maxSize 时缩小后重新保存
	 */
	private boolean saveWithinMaxSize(String path) {
		for (int i = 0; i < MAX_SAVE_TIMES; i++) {
			// A failed write returns false at once.
			if (!ImageUtilBase.SaveImage(mBitmap, path, 100)) {
				return false;
			}
			long length = new File(path).length();
			if (length <= mMaxSize) {
				return true;
			}
			// Shrinks each side by sqrt(maxSize/length) with a 0.9 margin, treating file size as
			// proportional to pixel count. For a 3,000,000-byte file and a 2,097,152-byte limit
			// this is about 0.75 per side. The view is updated so it matches what gets saved.
			mBitmap = scaleBitmap(mBitmap, Math.sqrt((double) mMaxSize / length) * 0.9);
			mImageView.setImageBitmap(mBitmap);
		}
		// After MAX_SAVE_TIMES oversized writes it gives up and the upload is refused.
		return false;
	}

	/**
	 * 保存路径：资格证路径按医生区分，第二页另加 "2"，不覆盖第一页
	 */
	private String getSavePath(String doctorId) {
		String path = SdLocal.getAccounZigeZhengIconPath(doctorId); // .../{doctorId}_zigezheng.png
		if (mPageNum == 2) {
			// Drops the last four characters and appends "2.png", so ..._zigezheng.png becomes
			// ..._zigezheng2.png.
			path = path.substring(0, path.length() - ".png".length()) + "2.png";
		}
		return path;
	}

	/**
	 * 点击上传：保存图片并上传资格证
	 */
	@Override
	public void onTopbarRightTextViewSelected() {
		if (mUploading) {
			return;
		}
		if (mBitmap == null) {
			UIHelper.showToast(this, R.string.global_image_nonentity, Gravity.CENTER); // 图片不存在
			return;
		}
		String doctorId = LoginUtil.getLoginDoctorId(this);
		// Set before saving, so even a failed save reports this path in the result Intent.
		mImagePath = getSavePath(doctorId);
		if (saveWithinMaxSize(mImagePath) && new File(mImagePath).exists()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("doctid", doctorId);
			map.put("type", mPageNum == 2 ? "3" : "2");// 资格证第一页为2，第二页为3
			// Set before the request so taps during the upload return early.
			mUploading = true;
			showProgressDialog(false);
			// The outcome arrives in onComplete or onError, both of which end in uploadFinished.
			HttpRequest.asyncUploadImageAndContent(Setting.getuploadingPhotoTypeUrl(), map,
					mImagePath, UploadFileType.IMAGE_PNG, this);
		} else {
			UIHelper.showToast(this, R.string.global_image_nonentity, Gravity.CENTER); // 图片不存在
		}
	}

	/**
	 * 上传结果回调（主线程）
	 */
	@Override
	public void onComplete(int httpCode, Map<String, List<String>> headers, byte[] data) {
		boolean isUpLoad = false;
		if (data != null) {
			String dataStr = StringUtilBase.bytesToString(data);
			JsonResult jsonResult = JsonParser.parseJsonResult(dataStr);
			// Null data, unparsable JSON or any non-success code counts as a failure; the HTTP
			// code is not checked.
			isUpLoad = jsonResult != null && jsonResult.code == JsonResult.CODE_SUCCESS;
		}
		uploadFinished(isUpLoad);
	}

	@Override
	public void onError(Exception e) {
		uploadFinished(false);
	}

	private void uploadFinished(boolean isUpLoad) {
		mUploading = false;
		hideProgressDialog(false, false);
		UIHelper.showToast(this, isUpLoad ? R.string.global_upload_image_success
				: R.string.global_upload_image_fail, Gravity.CENTER);
		Intent intent = new Intent();
		intent.putExtra("isUpLoad", isUpLoad);
		intent.putExtra("imgpath", mImagePath);
		// RESULT_OK even when the upload failed, so the caller has to read isUpLoad.
		setResult(RESULT_OK, intent);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	/**
	 * 不上传直接返回，调用方会读取返回的 Intent，所以也要带上
	 */
	private void cancel() {
		Intent intent = new Intent();
		intent.putExtra("isUpLoad", false);
		intent.putExtra("imgpath", mImagePath);
		setResult(RESULT_CANCELED, intent);
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		cancel();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}
}
