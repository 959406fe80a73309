package com.zalvilix.doctor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the doctor's QR code for patients or doctors, and sharing the invitation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorCodeTest {

	private static final String PATIENT_LINK =
			"http://m.invite-host.example/index.php?action=patregister&method=doctservice&doctid=1001";

	private static AppDriver home() {
		AppDriver app = AppDriver.loggedIn("13800000001", "123456");
		for (int i = 0; i < 20 && !(app.current instanceof IndexActivity); i++)
			app.settle();
		return app;
	}

	@Test
	public void invitePatientsShowsTheDoctorsCode() throws Exception {
		AppDriver app = home();
		app.click("index_btn_02_index");
		app.click("邀请患者");
		assertEquals(DoctorCodeActivity.class, app.current.getClass());
		assertTrue(app.texts().contains("邀请患者关注"));
		assertEquals(PATIENT_LINK, code(app, "doctor_code_imageview"));
	}

	@Test
	public void eachEntryShowsItsCode() throws Exception {
		AppDriver app = home();
		app.click("index_btn_03_index");
		app.click("go_to_attention_doctor");
		assertEquals("http://m.invite-host.example/index.php?action=docregister&doctid=1001",
				code(app, "doctor_invent_head_image_code"));
		app.click("widget_topbar_left_button");
		app.click("go_to_main_info_doctor");
		// "我的二维码" passes no extra: the patient code
		app.click("expert_code_layout");
		assertTrue(app.texts().contains("邀请患者关注"));
		assertEquals(PATIENT_LINK, code(app, "doctor_code_imageview"));
	}

	@Test
	public void sharingBySmsStartsAnSmsIntentCarryingTheInvitation() {
		AppDriver app = home();
		app.click("index_btn_02_index");
		app.click("邀请患者");
		PopupWindow pop = shareSheet(app);
		tap(pop, "短信");
		Intent sms = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith(app.current.getString(R.string.invite_register_share_info)));
		assertTrue(body, body.endsWith(PATIENT_LINK));
		assertFalse(pop.isShowing());
	}

	@Test
	public void qqSharesTheLinkAndAMissingWechatIsTold() {
		AppDriver app = home();
		app.click("index_btn_02_index");
		app.click("邀请患者");
		tap(shareSheet(app), "微信好友");
		assertEquals(app.current.getString(R.string.share_wx_reminder_message), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app.current).getNextStartedActivity());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		tap(shareSheet(app), "QQ好友");
		Intent send = shadowOf(app.current).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PATIENT_LINK));
		// the share icon is written for QQ
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Taps "···" and returns the share sheet it pops up. */
	private static PopupWindow shareSheet(AppDriver app) {
		app.click("···");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ShadowLooper.idleMainLooper();
		return pop;
	}

	/** Taps the share sheet's item of that name, as a finger would. */
	private static void tap(PopupWindow pop, String name) {
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.share_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (name.equals(((TextView) item.findViewById(R.id.share_tv)).getText().toString())) {
				item.findViewById(R.id.framelayout).performClick();
				return;
			}
		}
		throw new AssertionError("no share item " + name);
	}

	/** Waits for the QR picture in the image view of that id name and reads the text it encodes. */
	private static String code(AppDriver app, String idName) throws Exception {
		ImageView view = (ImageView) app.find(idName);
		for (int i = 0; i < 20 && !(view.getDrawable() instanceof BitmapDrawable); i++)
			app.settle();
		Drawable d = view.getDrawable();
		assertTrue("no code shown", d instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}
}
