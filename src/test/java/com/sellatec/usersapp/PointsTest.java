/*
 * Drives the points, coin, recharge, invite and points-exchange screens against the in-memory data
 * in StubServer.data. Tests change that data directly. seed appends records for user 1, and
 * removing a collection, then putting the same object back, makes one page request fail and the
 * retry succeed. The first page must have loaded before a collection is removed, so that the
 * failure lands on a later page. Robolectric does not hand activity results back on its own, so
 * each type-dialog result, with code 20, is passed to the list screen through receiveResult.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.User_AmountListActivity;
import com.sellatec.usersapp.activity.User_PointListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points, coins, recharge records, invites and the type-filter dialogs. */
public class PointsTest extends AppTestCase {

	/** Adds records for user 1 to a collection of the points block. */
	static void seed(String collection, int n, String json) throws Exception {
		// Each record is parsed afresh from the same JSON text. Its id comes from nextId on the
		// array as it grows, so the records of one call do not share one object or one id.
		JSONArray all = StubServer.data.getJSONObject("points").getJSONArray(collection);
		for (int i = 0; i < n; i++) {
			all.put(new JSONObject(json).put("id", String.valueOf(StubServer.nextId(all, "id"))));
		}
	}

	@Test
	public void pointSummaryShowsTotalsAndOpensTheRecordsOfARow() throws Exception {
		login("1", "13800000001");
		Activity a = open(link("User_PointActivity"));
		// The list loads asynchronously, so the test waits for the total. The in and out totals
		// are then already set from user 1's existing records.
		waitUntil(() -> text(a, R.id.txt_pointsum).equals("500"));
		assertEquals("355", text(a, R.id.txt_pointsum_in));
		assertEquals("100", text(a, R.id.txt_pointsum_out));
		// The summary list starts on the income rows, in this order.
		assertTrue(rows(a, R.id.userpointdetail_list).startsWith("看广告：300|邀请好友：50|每日登录：5|"));
		// Tapping the out block switches the same list to spending rows.
		click(a, R.id.layout_out);
		assertTrue(rows(a, R.id.userpointdetail_list).contains("商家消费：100"));
		ListView list = (ListView) a.findViewById(R.id.userpointdetail_list);
		// The third spending row passes its direction and its gettype to the record screen as
		// extras.
		list.performItemClick(null, 2, 2);
		Intent next = nextStarted();
		assertEquals("out", next.getStringExtra("ptype"));
		assertEquals("13", next.getStringExtra("gettype"));
		Activity records = open(next);
		// Only one record of that type exists for user 1, so the filtered list holds one row.
		waitUntil(() -> count(records, R.id.userpoint_list) == 1);
		assertTrue(rows(records, R.id.userpoint_list).contains("闽江茶馆消费 2026-03-04 12:00 -100"));
		assertEquals("铜板明细", text(records, R.id.title_tv));
		// The summary activity is still usable after the record screen opened, and its total opens
		// the full point list.
		click(a, R.id.layout_pointsum);
		assertEquals(User_PointListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pointRecordsPageOnAndFilterThroughTheTypeDialog() throws Exception {
		login("1", "13800000001");
		// With user 1's existing records this makes 16 in all: 10 on the first page, 6 on the
		// second.
		seed("pointlogs", 12, "{\"uid\":\"1\",\"value\":\"2\",\"gettype\":\"1\",\"remark\":\"看广告\",\"addtime\":\"2026-03-09\"}");
		Activity a = open(new Intent(app(), User_PointListActivity.class));
		waitUntil(() -> count(a, R.id.userpoint_list) == 10);
		assertTrue(rows(a, R.id.userpoint_list).startsWith("看广告 2026-03-09 +2|"));
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.getJSONObject("points").remove("pointlogs");
		click(a, R.id.btn_loadmore);
		waitUntil(() -> "数据加载失败".equals(toast()));
		// After a failure the button stays visible, so the same page can be asked for again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_loadmore).getVisibility());
		StubServer.data.getJSONObject("points").put("pointlogs", stored);
		click(a, R.id.btn_loadmore);
		// The retry adds the remaining 6 rows (10 + 6 = 16), so the failed request did not advance
		// the page.
		waitUntil(() -> count(a, R.id.userpoint_list) == 16);
		click(a, R.id.btn_loadmore);
		// A third request finds nothing; the message is checked without waiting, and the button is
		// then hidden.
		assertEquals("没有更多数据了", toast());
		assertEquals(View.GONE, a.findViewById(R.id.btn_loadmore).getVisibility());

		click(a, R.id.right_img);
		// The filter icon starts the type dialog for a result.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Activity dialog = open(pick.intent);
		click(dialog, R.id.layout_pointtype_out);
		assertTrue(dialog.isFinishing());
		// Choosing the out option finishes the dialog with result code 20 and the chosen type in
		// the result intent.
		assertEquals(20, shadowOf(dialog).getResultCode());
		shadowOf(a).receiveResult(pick.intent, 20, shadowOf(dialog).getResultIntent());
		// The list reloads from page one with only spending records, of which user 1 has one.
		waitUntil(() -> count(a, R.id.userpoint_list) == 1);
		assertTrue(rows(a, R.id.userpoint_list).contains("-100"));
	}

	@Test
	public void typeDialogClosesWithoutAResultOnATouchOutside() throws Exception {
		// Each of the three type dialogs is checked the same way.
		for (String name : new String[] { "PopDialog_PointTypeActivity", "PopDialog_AmountTypeActivity", "PopDialog_NewsTypeActivity" }) {
			Activity dialog = open(link(name));
			// The event is action 0 (a press) at (0, 0).
			dialog.onTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0, 0, 0));
			assertTrue(dialog.isFinishing());
			// Closing by touch gives RESULT_CANCELED, so the list screen changes nothing.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		}
		Activity news = open(link("PopDialog_NewsTypeActivity"));
		// The news dialog's in option puts ptype "in" in its result.
		click(news, R.id.layout_pointtype_in);
		assertEquals("in", shadowOf(news).getResultIntent().getStringExtra("ptype"));
	}

	@Test
	public void coinRecordsShowSignsFilterAndStartOverAtPageOne() throws Exception {
		login("1", "13800000001");
		// With the existing coin records this gives 14: 10 on the first page, 4 on the second.
		seed("amountlogs", 12, "{\"uid\":\"1\",\"amount\":\"1\",\"biz_type\":\"1\",\"bizname\":\"\",\"remark\":\"签到\",\"addtime\":\"2026-03-09\"}");
		User_AmountListActivity a = open(new Intent(app(), User_AmountListActivity.class));
		waitUntil(() -> count(a, R.id.useramount_list) == 10);
		assertEquals("金币明细", text(a, R.id.title_tv));
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.getJSONObject("points").remove("amountlogs");
		click(a, R.id.btn_loadmore);
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_loadmore).getVisibility());
		StubServer.data.getJSONObject("points").put("amountlogs", stored);
		click(a, R.id.btn_loadmore);
		waitUntil(() -> count(a, R.id.useramount_list) == 14);
		// The two existing records come last and show the sign of the amount, with the merchant
		// name on the spending row.
		assertTrue(rows(a, R.id.useramount_list).endsWith("商家消费 闽江茶馆 2026-02-02 10:00 -5|铜板兑换金币 2026-02-01 10:00 +20|"));

		// 筛选后从第一页重新翻页：13条收入，翻到第二页时应取第二页
		click(a, R.id.right_img);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Activity dialog = open(pick.intent);
		click(dialog, R.id.layout_pointtype_in);
		shadowOf(a).receiveResult(pick.intent, 20, shadowOf(dialog).getResultIntent());
		// The filter restarts the list at page one with 10 of the 13 income records.
		waitUntil(() -> count(a, R.id.useramount_list) == 10);
		click(a, R.id.btn_loadmore);
		// Reaching 13 shows that the next request asked for page two of the filtered set.
		waitUntil(() -> count(a, R.id.useramount_list) == 13);
		// The one spending record (-5) is left out by the income filter.
		assertTrue(!rows(a, R.id.useramount_list).contains("-5"));
	}

	@Test
	public void emptyCoinRecordsShowTheEmptyView() throws Exception {
		// User 2 has no coin records, so the empty layout is shown instead of rows.
		login("2", "13800000002");
		Activity a = open(new Intent(app(), User_AmountListActivity.class));
		waitUntil(() -> a.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);
	}

	@Test
	public void rechargeRecordsShowMobileAndState() throws Exception {
		login("1", "13800000001");
		// One recharge record already exists, so the list holds 2, newest first. isrecharge
		// "False" is shown as pending, and the amount as negative points.
		seed("recharges", 1, "{\"uid\":\"1\",\"mobile\":\"13900000009\",\"point\":\"20000\",\"isrecharge\":\"False\",\"addtime\":\"2026-03-09\"}");
		Activity a = open(link("User_RechargeListActivity"));
		waitUntil(() -> count(a, R.id.userrecharge_list) == 2);
		assertEquals("充值号码：13900000009 【处理中】 2026-03-09 -20000|充值号码：13800000001 【已充值】 2026-01-05 10:00 -10000|",
				rows(a, R.id.userrecharge_list));

		// a failed later page says so and can be asked for again
		seed("recharges", 9, "{\"uid\":\"1\",\"mobile\":\"13900000009\",\"point\":\"20000\",\"isrecharge\":\"False\",\"addtime\":\"2026-03-09\"}");
		// A fresh screen starts again from page one.
		Activity b = open(link("User_RechargeListActivity"));
		waitUntil(() -> count(b, R.id.userrecharge_list) == 10);
		View more = b.findViewById(R.id.btn_loadmore);
		JSONObject points = StubServer.data.getJSONObject("points");
		// Removing the recharges collection fails the second page; it is restored before the
		// retry.
		Object stored = points.remove("recharges");
		more.performClick();
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, more.getVisibility());
		points.put("recharges", stored);
		more.performClick();
		waitUntil(() -> count(b, R.id.userrecharge_list) == 11);
	}

	@Test
	public void invitedUsersShowCountCodeAndAvatars() throws Exception {
		login("1", "13800000001");
		Activity a = open(link("User_InviteListActivity"));
		// The count in the title comes from the one user who gave user 1's mobile as inviter.
		waitUntil(() -> text(a, R.id.title_tv).equals("我邀请的好友（1）"));
		assertEquals("13800000001", text(a, R.id.txt_myinvite));
		// The invited user's mobile is shown with its middle four digits masked, next to a value
		// of 50.
		assertEquals("138****0002 50|", rows(a, R.id.userinvite_list));
	}

	@Test
	public void invitedUsersPageOnAndAFailedPageCanBeAskedForAgain() throws Exception {
		login("1", "13800000001");
		JSONArray users = StubServer.data.getJSONArray("users");
		// Ten more users name user 1 as inviter, with mobiles ending 10 to 19, so the list has 11
		// rows across two pages.
		for (int i = 10; i < 20; i++) {
			users.put(new JSONObject().put("id", String.valueOf(StubServer.nextId(users, "id"))).put("mobile", "139000000" + i)
					.put("invite", "13800000001"));
		}
		Activity a = open(link("User_InviteListActivity"));
		waitUntil(() -> count(a, R.id.userinvite_list) == 10);
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.remove("users");
		click(a, R.id.btn_loadmore);
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_loadmore).getVisibility());
		StubServer.data.put("users", stored);
		click(a, R.id.btn_loadmore);
		waitUntil(() -> count(a, R.id.userinvite_list) == 11);
		// The original invited user comes last, after the ten newer ones.
		assertTrue(rows(a, R.id.userinvite_list).endsWith("|138****0002 50|"));
	}

	/**
	 * Fills each field with the value at the same index, so values must have at least as many
	 * entries as ids, then presses the submit button.
	 */
	static void form(Activity a, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((TextView) a.findViewById(ids[i])).setText(values[i]);
		}
		click(a, R.id.btnRecharge);
	}

	static JSONObject richUser() throws Exception {
		// Gives the first user 25000 points. org.json's put returns the same object, so the caller
		// can later read the balance the server changed.
		return StubServer.data.getJSONArray("users").getJSONObject(0).put("point", "25000");
	}

	@Test
	public void pointsBuyCoinsAfterTheChecksThenShowTheCoinRecords() throws Exception {
		login("1", "13800000001");
		JSONObject user = richUser();
		Activity a = open(link("User_PointToAmountActivity"));
		// Both the balance and the single FAQ row load asynchronously.
		waitUntil(() -> text(a, R.id.tv_home_point_count).equals("25000") && count(a, R.id.faq_list) == 1);
		assertEquals("铜板兑换金币", text(a, R.id.title_tv));
		// The amount field starts at the minimum of 10000.
		assertEquals("10000", text(a, R.id.txtUserPayPoint));
		int[] ids = { R.id.txtUserPass, R.id.txtUserPayPoint };
		// Each case is password, points and the expected toast. The toast is checked at once, so
		// these rules are enforced before any request. Worked cases: 9999 is below the 10000
		// minimum, and 30000 is above the 25000 balance.
		String[][] cases = { { "", "10000", "密码不能为空" }, { "123456", "", "支付铜板不能为空" },
				{ "123456", "9999", "支付铜板不能小于起步价" }, { "123456", "30000", "铜板支付超支了" } };
		for (String[] c : cases) {
			form(a, ids, c[0], c[1]);
			assertEquals(c[2], toast());
		}
		form(a, ids, "654321", "10000");
		// The password is checked by the server, so this toast needs a wait.
		waitUntil(() -> "密码错误".equals(toast()));
		form(a, ids, "123456", "10000");
		// 10000 points buy 10 coins.
		waitUntil(() -> "兑换成功，获得10金币".equals(toast()));
		assertEquals(User_AmountListActivity.class.getName(), nextStarted().getComponent().getClassName());
		// 25000 − 10000 leaves 15000 points. The amount goes from the user's earlier 20 coins to
		// 30.
		assertEquals("15000 30", user.getString("point") + " " + user.getString("amount"));

		((ListView) a.findViewById(R.id.faq_list)).performItemClick(null, 0, 0);
		// A FAQ row opens the detail screen with the row's page url as an extra.
		Intent faq = nextStarted();
		assertEquals("com.sellatec.usersapp.activity.More_FaqDetailActivity", faq.getComponent().getClassName());
		assertTrue(faq.getStringExtra("url").startsWith("http://www.appservice.example/app_service/webapp/faq_detail.aspx"));

		// a failed later page of the FAQs says so and can be asked for again
		failedFaqPageCanBeAskedForAgain("User_PointToAmountActivity", "43");
	}

	@Test
	public void tooFewPointsLockTheExchange() throws Exception {
		login("1", "13800000001");
		Activity a = open(link("User_PointToAmountActivity"));
		// User 1's default 500 points are below the 10000 minimum, so the button shows this text
		// and is disabled.
		waitUntil(() -> text(a, R.id.btnRecharge).equals("您的铜板数量不够，继续努力"));
		assertTrue(!a.findViewById(R.id.btnRecharge).isEnabled());
	}

	@Test
	public void pointsRechargeTheUsersPhoneThenShowTheRechargeRecords() throws Exception {
		login("1", "13800000001");
		JSONObject user = richUser();
		Activity a = open(link("User_RechargeActivity"));
		waitUntil(() -> text(a, R.id.tv_home_point_count).equals("25000") && count(a, R.id.faq_list) == 1);
		// The mobile field is filled with the user's own number and disabled. The test still sets
		// its text to reach the mobile checks.
		assertEquals("13800000001", text(a, R.id.txtUserRechargeMobile));
		assertTrue(!a.findViewById(R.id.txtUserRechargeMobile).isEnabled());
		int[] ids = { R.id.txtUserRechargeMobile, R.id.txtUserPass };
		form(a, ids, "", "123456");
		assertEquals("手机号不能为空", toast());
		// Seven digits fail the mobile format check before any request.
		form(a, ids, "1380000", "123456");
		assertEquals("手机号不是有效手机号码", toast());
		form(a, ids, "13800000001", "123456");
		waitUntil(() -> "充值申请已提交，请等待到账".equals(toast()));
		assertEquals("com.sellatec.usersapp.activity.User_RechargeListActivity", nextStarted().getComponent().getClassName());
		((ListView) a.findViewById(R.id.faq_list)).performItemClick(null, 1, 1);
		// Position 1 is past the only FAQ row, so nothing starts.
		assertNull(nextStarted());
		// A recharge costs 10000 points here: 25000 becomes 15000.
		assertEquals("15000", user.getString("point"));
		// The new record follows the existing one at index 0 and is pending.
		assertEquals("False", StubServer.data.getJSONObject("points").getJSONArray("recharges").getJSONObject(1).getString("isrecharge"));

		// a failed later page of the FAQs says so and can be asked for again
		failedFaqPageCanBeAskedForAgain("User_RechargeActivity", "49");
	}

	/**
	 * Adds five FAQs of the screen's ptype and reopens the screen. It needs a FAQ page size of 5:
	 * the first page shows 5 of the 6, and the retry after the failure adds the sixth.
	 */
	private static void failedFaqPageCanBeAskedForAgain(String screen, String ptype) throws Exception {
		JSONArray faqs = StubServer.data.getJSONArray("faqs");
		for (int i = 0; i < 5; i++) {
			faqs.put(new JSONObject("{\"title\":\"问\",\"pageurl\":\"\",\"addtime\":\"\"}").put("ptype", ptype)
					.put("id", String.valueOf(StubServer.nextId(faqs, "id"))));
		}
		Activity b = open(link(screen));
		waitUntil(() -> count(b, R.id.faq_list) == 5);
		View more = b.findViewById(R.id.btn_loadmore);
		// Removing the faqs array fails the second FAQ page until it is put back.
		Object stored = StubServer.data.remove("faqs");
		more.performClick();
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, more.getVisibility());
		StubServer.data.put("faqs", stored);
		more.performClick();
		waitUntil(() -> count(b, R.id.faq_list) == 6);
	}
}
