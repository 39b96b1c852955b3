/*
 * Drives the profile screens of user 1 under Robolectric against StubServer's data. The tests read
 * the shown fields, edit the nickname through the revise screen, pick sex and birthday in dialogs,
 * save, and upload a cropped avatar. Each test logs in first by writing config.ini, because the
 * profile screen loads the logged-in user when it starts. Screens started for a result are built
 * from the captured intent and their result is fed back with receiveResult. Removing the users
 * array from StubServer.data is how a save or an upload is made to fail.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.Revice_User_Activity;
import com.sellatec.usersapp.activity.User_ProfileActivitys;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.service.webViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, its field editor, the avatar, the old user tab, the web profile and the member card. */
public class AccountProfileTest extends AccountTestCase {

	/**
	 * Logs in as uid 1 and returns only once the server's name is shown. The load runs in the
	 * background and posts to the main looper, which waitUntil keeps running.
	 */
	private static User_ProfileActivitys profile() throws Exception {
		login("1", "13800000001");
		User_ProfileActivitys profile = Robolectric.buildActivity(User_ProfileActivitys.class).setup().get();
		waitUntil(() -> text(profile, R.id.Txt_name).equals("张三"));
		return profile;
	}

	@Test
	public void profileShowsTheServersDataAndSavesTheEditedFields() throws Exception {
		User_ProfileActivitys profile = profile();
		assertEquals("13800000001", text(profile, R.id.Txt_username));
		assertEquals("059188886666", text(profile, R.id.Txt_tel));
		assertEquals("福州市鼓楼区", text(profile, R.id.Txt_Add));
		assertEquals("1990-01-01", text(profile, R.id.Txt_Bir));

		profile.findViewById(R.id.Rel_name).performClick();
		// Robolectric only records the started intent, so the test builds the revise screen itself
		// from that same intent.
		Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("昵称", edit.getStringExtra("title"));
		Revice_User_Activity revise = Robolectric.buildActivity(Revice_User_Activity.class, edit).setup().get();
		assertEquals("张三", text(revise, R.id.Edit_content));
		((EditText) revise.findViewById(R.id.Edit_content)).setText(" 老张&三 ");
		revise.findViewById(R.id.right_title).performClick();
		assertTrue(revise.isFinishing());
		// Hands the revise screen's result code and intent back to the profile, as the system
		// would on return.
		shadowOf(profile).receiveResult(edit, shadowOf(revise).getResultCode(), shadowOf(revise).getResultIntent());
		// The entered " 老张&三 " comes back as "老张三": the outer spaces and the ampersand are gone.
		assertEquals("老张三", text(profile, R.id.Txt_name));

		profile.findViewById(R.id.Rel_Sex).performClick();
		// TxtNv is the choice in the sex dialog that sets the field to 女.
		ShadowDialog.getLatestDialog().findViewById(R.id.TxtNv).performClick();
		assertEquals("女", text(profile, R.id.Txt_sex));
		profile.findViewById(R.id.Rel_bir).performClick();
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = (DatePicker) date.findViewById(R.id.dpPicker);
		assertEquals(1990, picker.getYear());
		// DatePicker months count from zero, so month 1 is February. The field then shows
		// "1991-02-03 " with a trailing space, while the server stores "1991-02-03".
		picker.updateDate(1991, 1, 3);
		date.findViewById(R.id.Btn_quren).performClick();
		assertEquals("1991-02-03 ", text(profile, R.id.Txt_Bir));

		profile.findViewById(R.id.Btn_update_Information).performClick();
		// The save is asynchronous, so the server record is read only after the success toast
		// appears.
		waitUntil(() -> "资料保存成功".equals(toast()));
		assertEquals("老张三", user("13800000001").getString("name"));
		assertEquals("女", user("13800000001").getString("sex"));
		assertEquals("1991-02-03", user("13800000001").getString("birthday"));
		// a save that does not reach the server says so
		StubServer.data.remove("users");
		profile.findViewById(R.id.Btn_update_Information).performClick();
		waitUntil(() -> "网络访问发生错误".equals(toast()));
	}

	@Test
	public void aProfileTheServerDoesNotKnowStaysOpenAndItsDatePickerStartsToday() throws Exception {
		login("9", "13900000009");
		User_ProfileActivitys profile = Robolectric.buildActivity(User_ProfileActivitys.class).setup().get();
		// uid 9 is not in the server data. The test waits for the loading dialog to close, and the
		// screen stays open with empty fields.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		profile.findViewById(R.id.Rel_bir).performClick();
		DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dpPicker);
		// With no birthday known, the picker starts at the current year.
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), picker.getYear());
		profile.findViewById(R.id.Rel_add).performClick();
		// The address editor receives an empty string, not null.
		assertEquals("", shadowOf(profile).getNextStartedActivityForResult().intent.getStringExtra("content"));
	}

	@Test
	public void emptyProfileFieldsAreRefusedAndTheBackArrowLeaves() throws Exception {
		User_ProfileActivitys profile = profile();
		((TextView) profile.findViewById(R.id.Txt_tel)).setText("");
		profile.findViewById(R.id.Btn_update_Information).performClick();
		assertEquals("手机号不能为空哦", toast());
		profile.findViewById(R.id.back_img).performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void thePhoneFieldTakesAtMostElevenDigits() throws Exception {
		// The 电话号码 title is what turns on the 11-digit limit of the revise screen's field.
		Intent intent = new Intent(app(), Revice_User_Activity.class).putExtra("title", "电话号码").putExtra("content", "");
		Revice_User_Activity revise = Robolectric.buildActivity(Revice_User_Activity.class, intent).setup().get();
		EditText field = (EditText) revise.findViewById(R.id.Edit_content);
		// Twelve digits are typed; the field keeps the first 11 and shows the limit toast.
		field.setText("138000000011");
		assertEquals("13800000001", field.getText().toString());
		assertEquals("电话号码不能超过11位", toast());
		revise.onBackPressed();
		// Pressing back returns the field's content under "result".
		assertEquals("13800000001", shadowOf(revise).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aCroppedPictureFromTheGalleryBecomesTheAvatar() throws Exception {
		User_ProfileActivitys profile = profile();
		// The avatar row opens a dialog, and its gallery button starts ACTION_PICK.
		profile.findViewById(R.id.feature_earn_seps).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photoselect_gallery).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A picked content Uri makes the profile start the crop action next.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The crop result carries a 250x250 bitmap in the "data" extra, and the upload starts from
		// it.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitUntil(() -> "头像上传成功".equals(toast()));
		String avatar = user("13800000001").getString("avatar");
		// The stored path names the uid: it contains "/upload/avatar/1_" and ends in ".jpg".
		assertTrue(avatar.endsWith(".jpg") && avatar.contains("/upload/avatar/1_"));
		assertEquals(avatar, FileService.readLoginConfig(app(), "avatar"));
		assertEquals("13800000001", FileService.readLoginConfig(app(), "uname"));
		// an upload that does not reach the server says so
		StubServer.data.remove("users");
		// The same crop result is sent again after the users array is removed, so this upload
		// fails.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitUntil(() -> "网络访问发生错误".equals(toast()));
	}

	@Test
	public void pageLinksOpenTheWebProfileAndTheMemberCard() throws Exception {
		login("1", "13800000001");
		webViewClient links = new webViewClient(app());
		links.shouldOverrideUrlLoading(null, "activity://User_ProfileActivity");
		Activity web = open(nextStarted());
		// The token is the uid, "_", then the md5 of the uid followed by the mobile: "1" +
		// "13800000001" gives "113800000001".
		assertEquals(ApiConfig.urlwebappbaseurl + "userprofile.aspx?utoken=1_" + StubServer.md5("113800000001"),
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webdetail_view)).getLastLoadedUrl());

		links.shouldOverrideUrlLoading(null, "activity://User_QRCardActivity");
		Activity card = open(nextStarted());
		assertEquals("会员卡", text(card, R.id.title_tv));
		// The QR image decodes to the card URL followed by the user's mobile.
		assertEquals(ApiConfig.urlUserCardUrl + "13800000001", qr((ImageView) card.findViewById(R.id.img_userqr)));
		assertFalse(card.isFinishing());
	}
}
