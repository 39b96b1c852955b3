/*
 * Robolectric tests that drive the login, registration, password, user-tab and logout screens
 * against a stub server whose data the tests read and edit through StubServer.data. Helpers from
 * AccountTestCase such as waitUntil, text, toast, started, nextStarted, open, clickText, login,
 * confirm and user carry most steps, and asynchronous results are awaited with waitUntil before
 * asserting. SMS codes come either from SMSSDK.getLastCode or from the stub server's sms log. A
 * fake inbox cursor lets the login screen's observer read a code as if from a real message.
 */
package com.sellatec.usersapp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sellatec.usersapp.activity.Tab_MoreActivity;
import com.sellatec.usersapp.activity.Tab_UserActivitys;
import com.sellatec.usersapp.activity.User_LoginActivity;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.smssdk.SMSSDK;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, passwords, the user tab and logout. */
public class AccountLoginTest extends AccountTestCase {

	/**
	 * Types text into the EditText under the given id of the activity.
	 */
	private static void set(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The SMS inbox with one unread message. */
	private static class Inbox extends BaseCursor {
		private final String body;

		Inbox(String body) {
			this.body = body;
		}

		/**
		 * Any query lands on this one row and every column returns the message body, so whichever
		 * column the reader asks for gets the SMS text.
		 */
		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public String getString(int column) {
			return body;
		}

		@Override
		public void close() {
		}
	}

	/** The SMS the server sent last, as the user reads it: its code. */
	private static String lastSmsCode() throws Exception {
		// The newest entry in the account's smslog; every non-digit is stripped, so the result is
		// all the message's digits in order.
		JSONArray log = StubServer.data.getJSONObject("account").getJSONArray("smslog");
		return log.getJSONObject(log.length() - 1).getString("content").replaceAll("\\D", "");
	}

	@Test
	public void smsLoginRegistersANewMobileStoresTheLoginAndGoesOnToTheCityChoice() throws Exception {
		User_LoginActivity login = Robolectric.buildActivity(User_LoginActivity.class).setup().get();
		// The tip text arrives asynchronously, so the test waits for it to become visible.
		waitUntil(() -> login.findViewById(R.id.tv_page_tips).getVisibility() == View.VISIBLE);
		assertEquals("新用户登录即注册，送100铜板", text(login, R.id.tv_page_tips));
		View get = login.findViewById(R.id.Btn_GetSMS), submit = login.findViewById(R.id.Rel_login);
		set(login, R.id.Edit_Phone_number, "1390000000");
		// A 10-digit number leaves the send button disabled; the 11-digit one enables it.
		assertFalse(get.isEnabled());
		set(login, R.id.Edit_Phone_number, "13900000009");
		assertTrue(get.isEnabled());
		get.performClick();
		// Sending inserts the SMS through the content resolver, which signals that the code was
		// sent.
		waitUntil(() -> !shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());
		EditText code = (EditText) login.findViewById(R.id.Edit_SMScode);
		assertEquals("验证码已发送，请注意查收短信", code.getHint().toString());
		// One second after sending, the countdown shows 119 seconds and submit stays disabled
		// while the code field is still empty.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("119秒", text(login, R.id.Btn_GetSMS));
		assertFalse(submit.isEnabled());

		// the SMS arrives in the inbox; the screen's observer reads the code from it
		String sms = shadowOf(app().getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("body");
		shadowOf(app().getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), new Inbox(sms));
		app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		// The filled code must equal the one SMSSDK issued for country 86 and this mobile.
		waitUntil(() -> code.getText().toString().equals(SMSSDK.getLastCode("86", "13900000009")));
		submit.performClick();
		waitUntil(login::isFinishing);
		// A new mobile goes to the city choice rather than home, and the new account holds 100
		// points.
		assertEquals(".activity.SubSiteListActivity", started());
		assertEquals("13900000009", Utils.get_usermobile(app()));
		assertEquals(user("13900000009").getString("id"), String.valueOf(Utils.get_userid(app())));
		assertEquals("100", user("13900000009").getString("point"));
	}

	@Test
	public void aWrongSmsCodeFailsTheCheckAndLogsNobodyIn() throws Exception {
		User_LoginActivity login = Robolectric.buildActivity(User_LoginActivity.class).setup().get();
		set(login, R.id.Edit_Phone_number, "13800000001");
		login.findViewById(R.id.Btn_GetSMS).performClick();
		waitUntil(() -> SMSSDK.getLastCode("86", "13800000001") != null);
		set(login, R.id.Edit_SMScode, SMSSDK.getLastCode("86", "13800000001") + "1");
		login.findViewById(R.id.Rel_login).performClick();
		// The extra digit fails the check: no login is stored and the screen stays open.
		waitUntil(() -> "验证失败".equals(toast()));
		assertFalse(Utils.IsLogin(app()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aTestNumberGetsTheLocalCodeFilledInAndAWrongOneIsRefused() throws Exception {
		SharePreferenceUtils.getInstance(app()).setValue("subsiteid", "1");
		User_LoginActivity login = Robolectric.buildActivity(User_LoginActivity.class).setup().get();
		set(login, R.id.Edit_Phone_number, "13800000002");
		login.findViewById(R.id.Btn_GetSMS).performClick();
		// For this mobile the code field is filled with six characters from Utils.getUserVcode,
		// and SMSSDK records no code.
		waitUntil(() -> text(login, R.id.Edit_SMScode).length() == 6);
		assertEquals(Utils.getUserVcode(app()), text(login, R.id.Edit_SMScode));
		assertNull(SMSSDK.getLastCode("86", "13800000002"));

		set(login, R.id.Edit_SMScode, "000");
		login.findViewById(R.id.Rel_login).performClick();
		// A wrong code is refused at once, with no wait before the toast check.
		assertEquals("验证码输入不正确", toast());
		set(login, R.id.Edit_SMScode, Utils.getUserVcode(app()));
		login.findViewById(R.id.Rel_login).performClick();
		waitUntil(login::isFinishing);
		assertEquals(".activity.MainActivity", started());
		// The login ends as the stub account with user id 2.
		assertEquals(2, Utils.get_userid(app()));
	}

	@Test
	public void aStoredLoginWithPasswordGoesStraightHome() throws Exception {
		// A saved config with a password and autologin makes the login screen finish during setup
		// and open home.
		FileService.saveConfig(app(), FileService.appuserfileName,
				"{\"uid\":\"1\",\"uname\":\"13800000001\",\"upass\":\"123456\",\"autologin\":\"true\"}");
		User_LoginActivity login = Robolectric.buildActivity(User_LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(".activity.MainActivity", started());
	}

	@Test
	public void registrationThroughAPageLinkSendsTheCodeBySmsAndCreditsTheChannelsInviter() throws Exception {
		// The channel metadata names the inviter's mobile; registration fills it in and locks the
		// field.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "share-user_13800000001");
		new webViewClient(app()).shouldOverrideUrlLoading(null, "activity://User_RegActivity");
		android.app.Activity reg = open(nextStarted());
		set(reg, R.id.txtUserName, "13900000007");
		reg.findViewById(R.id.btnGetVcode).performClick();
		// The hint changes once the server reports the code as sent.
		waitUntil(() -> "验证码已发送至13900000007".equals(String.valueOf(((EditText) reg.findViewById(R.id.txtUserVcode)).getHint())));
		set(reg, R.id.txtUserPass, "abc123");
		set(reg, R.id.txtUserVcode, lastSmsCode());
		assertEquals("13800000001", text(reg, R.id.txtUserInvite));
		assertFalse(reg.findViewById(R.id.txtUserInvite).isEnabled());
		reg.findViewById(R.id.btnReg).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功，赠送100铜板", toast());
		assertEquals(".activity.MainActivity", started());
		assertEquals("abc123", user("13900000007").getString("pass"));
		assertEquals("13800000001", user("13900000007").getString("invite"));
		// The inviter ends at 550 points, while the user-tab test shows this account at 500
		// without an invite.
		assertEquals("550", user("13800000001").getString("point"));
		assertEquals("abc123", Utils.get_userpass(app()));
	}

	@Test
	public void registrationRefusesAKnownMobileAndAWrongCode() throws Exception {
		// The registration screen is opened directly by class name.
		android.app.Activity reg = open(new Intent().setClassName(app(), "com.sellatec.usersapp.activity.User_RegActivity"));
		set(reg, R.id.txtUserName, "13800000001");
		reg.findViewById(R.id.btnGetVcode).performClick();
		// A mobile already among the stub users is refused when a code is requested.
		waitUntil(() -> "该手机号码已经注册过了".equals(toast()));

		set(reg, R.id.txtUserName, "13900000007");
		set(reg, R.id.txtUserPass, "abc123");
		set(reg, R.id.txtUserVcode, "1234");
		reg.findViewById(R.id.btnReg).performClick();
		// A mismatching code is refused at once and no account is created.
		assertEquals("验证码输入不正确", toast());
		assertNull(user("13900000007"));
	}

	@Test
	public void findPasswordFromTheLoginScreenResetsItWithTheCode() throws Exception {
		User_LoginActivity login = Robolectric.buildActivity(User_LoginActivity.class).setup().get();
		clickText(login, "找回密码");
		android.app.Activity find = open(nextStarted());
		assertEquals("找回密码", text(find, R.id.title_tv));
		set(find, R.id.txtUserName, "13900000001");
		// Removing the users collection makes the server request fail with the network error
		// toast; it is put back before retrying.
		Object users = StubServer.data.remove("users");
		find.findViewById(R.id.btnGetVcode).performClick();
		waitUntil(() -> "网络访问发生错误".equals(toast()));
		StubServer.data.put("users", users);
		find.findViewById(R.id.btnGetVcode).performClick();
		// A mobile unknown to the server is refused.
		waitUntil(() -> "该手机号码尚未注册".equals(toast()));

		set(find, R.id.txtUserName, "13800000002");
		find.findViewById(R.id.btnGetVcode).performClick();
		// For this mobile the code is filled in without an SMS, as in the login test.
		waitUntil(() -> text(find, R.id.txtUserVcode).length() == 6);
		set(find, R.id.txtUserNewPass, "newpass");
		find.findViewById(R.id.btnFindPass).performClick();
		waitUntil(find::isFinishing);
		assertEquals("密码修改成功", toast());
		assertEquals(".activity.MainActivity", started());
		assertEquals("newpass", user("13800000002").getString("pass"));
		// The new password is both on the server and stored locally.
		assertEquals("newpass", Utils.get_userpass(app()));
	}

	/**
	 * Logs in through the SMS flow and consumes the next started screen, so later started and
	 * nextStarted checks see only what follows.
	 */
	private static void smsLogin(String mobile) throws Exception {
		User_LoginActivity login = Robolectric.buildActivity(User_LoginActivity.class).setup().get();
		set(login, R.id.Edit_Phone_number, mobile);
		login.findViewById(R.id.Btn_GetSMS).performClick();
		waitUntil(() -> SMSSDK.getLastCode("86", mobile) != null);
		set(login, R.id.Edit_SMScode, SMSSDK.getLastCode("86", mobile));
		login.findViewById(R.id.Rel_login).performClick();
		waitUntil(login::isFinishing);
		nextStarted();
	}

	@Test
	public void changingThePasswordWaitsForTheSmsCheckAndIsNotFollowedByAnotherLogin() throws Exception {
		smsLogin("13800000001");
		Tab_UserActivitys tab = Robolectric.buildActivity(Tab_UserActivitys.class).setup().get();
		clickText(tab, "修改密码");
		android.app.Activity modify = open(nextStarted());
		assertEquals("13800000001", text(modify, R.id.txtUserName));
		assertFalse(modify.findViewById(R.id.txtUserName).isEnabled());
		// The network failure is simulated again by removing the users collection, then restored.
		Object users = StubServer.data.remove("users");
		modify.findViewById(R.id.btnGetVcode).performClick();
		waitUntil(() -> "网络访问发生错误".equals(toast()));
		StubServer.data.put("users", users);
		modify.findViewById(R.id.btnGetVcode).performClick();
		waitUntil(() -> SMSSDK.getLastCode("86", "13800000001") != null);
		set(modify, R.id.txtUserNewPass, "changed");
		set(modify, R.id.txtUserVcode, SMSSDK.getLastCode("86", "13800000001") + "1");
		modify.findViewById(R.id.btnFindPass).performClick();
		waitUntil(() -> "验证失败".equals(toast()));
		// A failed SMS check leaves the server password unchanged.
		assertEquals("123456", user("13800000001").getString("pass"));

		set(modify, R.id.txtUserVcode, SMSSDK.getLastCode("86", "13800000001"));
		modify.findViewById(R.id.btnFindPass).performClick();
		waitUntil(modify::isFinishing);
		// Gives queued work several rounds to run, so a second login would have time to start
		// before the final checks.
		for (int i = 0; i < 10; i++) {
			waitUntil(() -> true);
			Thread.sleep(20);
		}
		assertEquals("changed", user("13800000001").getString("pass"));
		assertEquals("changed", Utils.get_userpass(app()));
		assertEquals(".activity.MainActivity", started());
		// No further screen was started after home.
		assertNull(nextStarted());
	}

	@Test
	public void userTabShowsTheAccountPointsAndBadgesAndOpensTheModules() throws Exception {
		login("1", "13800000001");
		// An unread message in the my/myprize group; the second child of each item's parent is its
		// badge, shown for prizes and hidden for coupons.
		DbHelper.getInstance(app()).MessageInsert("my", "myprize", 0, 1, "新奖品");
		Tab_UserActivitys tab = Robolectric.buildActivity(Tab_UserActivitys.class).setup().get();
		waitUntil(() -> text(tab, R.id.Txt_home_point_count).equals("500"));
		assertEquals("会员帐号 13800000001", text(tab, R.id.Txt_username));
		View prizes = tab.findViewById(R.id.layout_myprizes), coupons = tab.findViewById(R.id.layout_mycoupons);
		assertEquals(View.VISIBLE, ((ViewGroup) prizes.getParent()).getChildAt(1).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) coupons.getParent()).getChildAt(1).getVisibility());

		prizes.performClick();
		assertEquals(".activity.User_PrizeListActivity", started());
		clickText(tab, "铜板");
		assertEquals(".activity.User_PointActivity", started());
		tab.findViewById(R.id.Rel_ziliao).performClick();
		assertEquals(".activity.User_ProfileActivitys", started());
	}

	@Test
	public void aPageLinkOpensTheOldUserTabWithCoinsPointsAndAddress() throws Exception {
		// A stored user with an empty password and an address, which the old tab displays.
		FileService.saveConfig(app(), FileService.appuserfileName,
				"{\"uid\":\"1\",\"uname\":\"13800000001\",\"upass\":\"\",\"uaddress\":\"福州市鼓楼区\"}");
		new webViewClient(app()).shouldOverrideUrlLoading(null, "activity://Tab_UserActivity");
		android.app.Activity tab = open(nextStarted());
		waitUntil(() -> text(tab, R.id.tv_point_count).equals("500"));
		assertEquals("20", text(tab, R.id.tv_coin_count));
		assertEquals("会员帐号 13800000001", text(tab, R.id.tv_username));
		assertEquals("福州市鼓楼区", text(tab, R.id.tv_myaddress));
	}

	@Test
	public void logoutAsksFirstThenClearsTheLoginAndOpensTheLoginScreen() throws Exception {
		login("1", "13800000001");
		Tab_UserActivitys tab = Robolectric.buildActivity(Tab_UserActivitys.class).setup().get();
		clickText(tab, "注销登录");
		// Cancelling the dialog keeps the login.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(Utils.IsLogin(app()));
		clickText(tab, "注销登录");
		confirm();
		assertFalse(Utils.IsLogin(app()));
		assertEquals("", Utils.get_usermobile(app()));
		assertEquals(".activity.User_LoginActivity", started());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void backFromTheUserTabClosesTheOpenScreensAndOpensHome() throws Exception {
		login("1", "13800000001");
		// A More tab opened beforehand is finished when back is pressed on the user tab, which
		// then opens home.
		Tab_MoreActivity more = Robolectric.buildActivity(Tab_MoreActivity.class).setup().get();
		Tab_UserActivitys tab = Robolectric.buildActivity(Tab_UserActivitys.class).setup().get();
		tab.onBackPressed();
		assertTrue(more.isFinishing());
		assertEquals(".activity.MainActivity", started());
	}

	@Test
	public void theLoginScreensUpdateCheckIsNotAnsweredByAnEarlierMoreTab() throws Exception {
		// The More tab's update check shows its toast first; after reset, setting up the login
		// screen must show no toast at all.
		Tab_MoreActivity more = Robolectric.buildActivity(Tab_MoreActivity.class).setup().get();
		more.findViewById(R.id.app_checkverstion_layout).performClick();
		waitUntil(() -> "当前已经是最新的版本了".equals(toast()));
		org.robolectric.shadows.ShadowToast.reset();
		Robolectric.buildActivity(User_LoginActivity.class).setup();
		waitUntil(() -> true);
		assertNull(toast());
	}
}
