/*
 * Checks the doctor's QR code screens and the invitation share sheet, all for the logged-in doctor
 * 1001. assertCode fetches the code image whose address the server's getDocCode route gives under
 * a key. It checks that the screen shows a picture of that size, and it decodes the image with
 * ZXing to compare it with the expected link. The share tests read the intents the app starts, and
 * they install a package through the shadow package manager to change which share target exists.
 */
package com.zalvilix.doctor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvilix.doctor_yuanwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's QR code for patients or doctors, and sharing the invitation. */
@RunWith(RobolectricTestRunner.class)
public class DoctorCodeTest {

	/**
	 * The link the patient code must encode, and the text that every patient invitation must end
	 * with.
	 */
	private static final String PATIENT_LINK =
			"http://m.invite-host.example/index.php?action=patregister&method=doctservice&doctid=1001";

	/**
	 * Every test starts logged in as the seeded doctor whose id, 1001, appears in the links.
	 */
	private static AppDriver home() {
		return AppDriver.loggedIn("13800000001", "123456");
	}

	@Test
	public void invitePatientsShowsTheDoctorsCode() throws Exception {
		AppDriver app = home();
		app.click("index_btn_02_index");
		app.click("邀请患者");
		assertEquals(DoctorCodeActivity.class, app.current.getClass());
		assertTrue(app.texts().contains("邀请患者关注"));
		// The patient code comes from the "patcode" key; the doctor code below comes from
		// "doccode".
		assertCode(app, "doctor_code_imageview", "patcode", PATIENT_LINK);
	}

	@Test
	public void eachEntryShowsItsCode() throws Exception {
		AppDriver app = home();
		app.click("index_btn_03_index");
		app.click("go_to_attention_doctor");
		assertCode(app, "doctor_invent_head_image_code", "doccode",
				"http://m.invite-host.example/index.php?action=docregister&doctid=1001");
		// The top bar's left button leaves the doctor-invite screen before the profile is opened.
		app.click("widget_topbar_left_button");
		app.click("go_to_main_info_doctor");
		// "我的二维码" passes no extra: the patient code
		app.click("expert_code_layout");
		assertTrue(app.texts().contains("邀请患者关注"));
		assertCode(app, "doctor_code_imageview", "patcode", PATIENT_LINK);
	}

	@Test
	public void sharingBySmsStartsAnSmsIntentCarryingTheInvitation() {
		AppDriver app = home();
		app.click("index_btn_02_index");
		app.click("邀请患者");
		// Opens the share sheet; its targets are then tapped directly by their label text.
		app.click("···");
		AppDriver.tap(app.find("短信"));
		Intent sms = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith(app.current.getString(R.string.invite_register_share_info)));
		assertTrue(body, body.endsWith(PATIENT_LINK));
		// After a target is chosen, the sheet's grid is gone from the screen.
		assertNull("the share sheet closes", app.find("share_gridview"));
	}

	@Test
	public void qqSharesTheLinkAndAMissingWechatIsTold() {
		AppDriver app = home();
		app.click("index_btn_02_index");
		app.click("邀请患者");
		app.click("···");
		// No app for this target is installed, so the app only shows the reminder toast and starts
		// nothing.
		AppDriver.tap(app.find("微信好友"));
		assertEquals(app.current.getString(R.string.share_wx_reminder_message), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app.current).getNextStartedActivity());

		// Installing a package by this name is enough for the app to send to it the next time.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		app.click("···");
		AppDriver.tap(app.find("QQ好友"));
		Intent send = shadowOf(app.current).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PATIENT_LINK));
		// the share icon is written for QQ
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * The image view shows a picture of the size of the QR picture at the address the stand-in's
	 * doctor-code route gives under that key, and that picture encodes the link.
	 */
	private static void assertCode(AppDriver app, String idName, String key, String link) throws Exception {
		// The doctor id is fixed to 1001 here, so the check holds only for the seeded doctor.
		String url = AppDriver.apiData("?app=docthree&method=getDocCode&doctid=1001").getString(key);
		BufferedImage qr = ImageIO.read(new URL(url));
		// The shown bitmap is looked up by the width of the server's image; its height must match
		// as well.
		Bitmap shown = app.picture(idName, qr.getWidth());
		assertNotNull("no code shown", shown);
		assertEquals(qr.getHeight(), shown.getHeight());
		// The pixels are read row by row, with a scan width equal to the image width, as
		// RGBLuminanceSource expects.
		int[] px = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
		// decode throws if no code is found, so an unreadable image fails the test instead of
		// returning text.
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
	}
}
