/*
 * Exercises the Clinic tab end to end: certification photos, the expert profile form, the fans
 * count and list, the home-page preview and the rules screen. The tests drive the app through
 * AppDriver and read the results back from the local API server through AppDriver.apiData and
 * AppDriver.api, using query strings built by info. Photo flows are completed by hand: each test
 * answers the gallery, camera or crop request with ShadowActivity.receiveResult, using images made
 * by png. The MediaScanner provider is registered before the camera step so the camera intent's
 * file Uri can be resolved.
 */
package com.zalvilix.doctor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.doctor.utils.LoginUtil;
import com.zalvilix.doctor_yuanwai.R;
import com.zalvilix.lib.ui.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clinic tab: certification with the crop-and-upload screen, the expert profile, fans, home page, rules. */
@RunWith(RobolectricTestRunner.class)
public class ClinicTest {

	/** A new doctor sends both certificate pages (album, then camera); each is shown and the clinic goes "under review". */
	@Test
	public void certificatePagesAreUploadedShownAndPutUnderReview() throws Exception {
		// External storage is reported as mounted before the app starts, ahead of the photo flows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("112233", "周新"), "112233");
		String doctid = LoginUtil.getLoginDoctorId(app.current);
		app.click("index_btn_03_index");
		// A new doctor is not yet certified, so the clinic shows the "去认证" entry.
		assertTrue(app.texts().contains("去认证"));
		app.click("go_to_authentication");
		assertEquals(AuthenticationActivity.class, app.current.getClass());

		// page 1 from the album: the crop screen asks the gallery itself
		app.click("uploading_imageView_one");
		app.click("xiang_ce_layout");
		assertEquals(ImageCropActivity.class, app.current.getClass());
		// The pick intent repeats the action, Uri and type of the one the crop screen started, so
		// Robolectric can match it to the pending request.
		Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("page1.png", 64, 48))));
		app.settle();
		app.click("上传");
		assertEquals(AuthenticationActivity.class, app.current.getClass());
		// The shown picture is looked up with the page's own width, 64.
		assertNotNull(app.picture("uploading_imageView_one", 64));
		// The certificate URL is read back from the server, proving the upload stored it.
		String page1 = AppDriver.apiData(info(doctid, "getLicenseImg", "docthree")).getString("certificatepic");
		assertTrue(page1, page1.startsWith("http"));
		// After one page the audit type is still "0"; it becomes "1" only once the second page is
		// uploaded.
		assertEquals("0", AppDriver.apiData(info(doctid, "getExpertDocInfo", "doctoropenregister")).getString("audittype"));

		// page 2 from the camera: the photo goes through the crop screen too
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// The second page sits on the next page of the view pager, so the pager is swiped first.
		app.swipe("viewPagerAuthentication");
		app.click("uploading_imageView_two");
		AppDriver.tap(app.find("pai_zhao_layout"));
		// The camera intent is only peeked, not consumed, so it is still pending when
		// receiveResult answers it below.
		Intent camera = shadowOf(app.current).peekNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real camera writes its photo to EXTRA_OUTPUT and returns no data, so the test copies
		// the 80x60 image to that path and returns a null Intent.
		copy(png("page2.png", 80, 60), new File(out.getPath()));
		shadowOf(app.current).receiveResult(camera, Activity.RESULT_OK, null);
		app.settle();
		assertEquals(ImageCropActivity.class, app.current.getClass());
		app.click("上传");
		assertNotNull(app.picture("uploading_imageView_two", 80));
		assertTrue(app.texts().contains("您的资格证正在认证中· · ·"));
		assertEquals("1", AppDriver.apiData(info(doctid, "getExpertDocInfo", "doctoropenregister")).getString("audittype"));

		// Going back, the clinic tab now shows "认证审核中" in place of "去认证".
		app.current.onBackPressed();
		app.settle();
		assertTrue(app.texts().contains("认证审核中"));
		// opened again, the screen shows both pages as the stand-in serves them
		app.click("go_to_authentication");
		// Reopening reloads both pages from the server at their original widths, 64 and 80.
		assertNotNull(app.picture("uploading_imageView_one", 64));
		assertNotNull(app.picture("uploading_imageView_two", 80));
	}

	/** A new doctor must upload a head photo before saving; edits made with the pickers come back from the stand-in. */
	@Test
	public void expertProfileIsSavedAndReadBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = AppDriver.loggedIn(AppDriver.newDoctor("112233", "周新"), "112233");
		String doctid = LoginUtil.getLoginDoctorId(app.current);
		app.click("index_btn_03_index");
		app.click("go_to_main_info_doctor");
		// Saving before a head photo exists is refused with a toast, and the profile screen stays
		// open.
		app.click("topbarRightTV");
		assertEquals("请先上传头像", ShadowToast.getTextOfLatestToast());
		assertEquals(DoctorInfoActivity.class, app.current.getClass());

		// head and licence photos: the gallery picks, the system crop returns the bitmap, the app uploads it
		uploadPhoto(app, "expert_head_picture_layout", png("head.png", 90, 90));
		uploadPhoto(app, "expert_profession_picture_layout", png("licence.png", 70, 50));
		// The served head and licence images keep their widths, 90 and 70, so the upload carried
		// the cropped bitmaps unchanged.
		JSONObject info = AppDriver.apiData(info(doctid, "getExpertDocInfo", "doctoropenregister"));
		assertEquals(90, ImageIO.read(new URL(info.getString("head"))).getWidth());
		assertEquals(70, ImageIO.read(new URL(info.getString("professionpic"))).getWidth());

		// Picking a province resets the city field to 广州市, so the city is then changed separately
		// to 深圳市.
		app.click("expert_locate_province_layout");
		pickInDialog("广东省");
		app.click("确定");
		assertEquals("广州市", ((TextView) app.find("expert_locate_city")).getText().toString());
		app.click("expert_locate_city_layout");
		pickInDialog("深圳市");
		app.click("确定");
		// The wheel indices 80, 1 and 28 give 1980-02-29, as checked below: year item 0 is 1900,
		// and month and day items start at 1.
		app.click("expert_birthday_layout");
		((WheelView) app.find("year")).setCurrentItem(80);
		((WheelView) app.find("month")).setCurrentItem(1);
		((WheelView) app.find("day")).setCurrentItem(28);
		app.click("确定");
		app.type("expert_goodat", "甲状腺疾病");
		app.click("topbarRightTV");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(IndexActivity.class, app.current.getClass());

		app.click("go_to_main_info_doctor");
		// The reopened form shows the saved values as the server returns them.
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("广东省", "深圳市", "1980-02-29", "甲状腺疾病")));
	}

	/** The clinic shows the fans count the stand-in counts; the fans list, the home page preview (booking fee, a long intro that opens) and the rules open from it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // lays text out in lines
	public void fansCountListHomePageAndRules() throws Exception {
		// This test uses the existing doctor with id 1001 rather than a new one, so the fans and
		// profile data already exist.
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		app.click("index_btn_03_index");
		// For example, info("1001", "getDocFans", "docclinic") builds
		// "?app=docclinic&method=getDocFans&doctid=1001".
		String count = AppDriver.apiData(info("1001", "getDocFans", "docclinic")).getString("count");
		assertEquals(count, ((TextView) app.find("fans_number")).getText().toString());
		assertTrue(app.texts().contains("已认证"));

		app.click("fans_layout");
		assertEquals(MyFansActivity.class, app.current.getClass());
		// Only the first page of ten fans is fetched, and the list's item count must equal its
		// length.
		JSONArray fans = new JSONObject(AppDriver.api(info("1001", "getFansList", "docclinic") + "&page=1&perPage=10"))
				.getJSONObject("result").getJSONArray("data");
		assertEquals(fans.length(), ((ListView) app.find("my_fans_list")).getCount());
		for (int i = 0; i < fans.length(); i++)
			assertTrue(app.texts().contains(fans.getJSONObject(i).getString("name")));
		app.current.onBackPressed();
		app.settle();

		// an intro longer than two lines shows "more" and opens when its text is tapped
		StringBuilder intro = new StringBuilder();
		// Twenty copies of the sentence make an intro well beyond two lines.
		for (int i = 0; i < 20; i++)
			intro.append("从事内分泌临床工作二十余年。");
		// The intro is written straight to the server with the expertInfo method, URL-encoded
		// because it is Chinese text.
		AppDriver.api(info("1001", "expertInfo", "doctoropenregister") + "&intro=" + URLEncoder.encode(intro.toString(), "UTF-8"));
		app.click("go_to_main_preview");
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("张明", "粉丝 " + count, "20元/次")));
		TextView introView = app.current.findViewById(R.id.doctor_introduction);
		// The "more" icon shows for a long intro; tapping the text raises its line limit to 20.
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.iv_more).getVisibility());
		AppDriver.tap(introView);
		assertEquals(20, introView.getMaxLines());
		app.current.onBackPressed();
		app.settle();
		app.click("go_to_regulation");
		assertEquals(ClientRegulationActivity.class, app.current.getClass());
		assertTrue(app.texts().contains("诊所规则"));
	}

	// ---------- helpers ----------

	/** Taps a photo row, picks the file in the gallery, and lets the system crop hand back its bitmap. */
	private static void uploadPhoto(AppDriver app, String row, File file) {
		// The toast is reset first, so the success toast checked at the end must come from this
		// upload.
		ShadowToast.reset();
		app.click(row);
		app.click("从相册选择");
		Uri uri = Uri.fromFile(file);
		// Each answer repeats the intent the app started, so Robolectric can match the pending
		// pick request and then the crop request.
		Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*");
		// The crop result carries the decoded bitmap in the "data" extra, which the app then
		// uploads.
		shadowOf(app.current).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(file.getPath())));
		app.settle();
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the row of that text in the list of the shown dialog. */
	private static void pickInDialog(String text) {
		// The first ListView found in the latest dialog's window is taken as the picker list.
		ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared with equals, so the adapter's items must be the label Strings
			// themselves.
			if (text.equals(list.getItemAtPosition(i))) {
				// No row view is passed; the position also serves as the id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Depth-first search in child order that returns the first view of the class, or null if there
	 * is none.
	 */
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The phone's media scanner, which Android asks when a camera intent carries a file Uri: it keeps the file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The path in arg is answered with a file Uri for it under EXTRA_STREAM, so the file is
		 * kept where it is.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// The remaining methods are no-ops; only call is used.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Each pixel is name.hashCode() + x*y, so images with different names differ in content as
	 * well as in size; the file is written to the app's cache directory.
	 */
	private static File png(String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, name.hashCode() + x * y);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	private static void copy(File from, File to) throws Exception {
		// The parent directories are created because the camera's output directory may not exist
		// yet; an existing file is replaced.
		to.getParentFile().mkdirs();
		java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The values are not encoded, so the method and app names must be plain query-safe words.
	 */
	private static String info(String doctid, String method, String app) {
		return "?app=" + app + "&method=" + method + "&doctid=" + doctid;
	}
}
