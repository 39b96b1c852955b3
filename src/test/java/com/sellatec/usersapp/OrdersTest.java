/*
 * Robolectric tests for the user's record screens: messages, prizes, coupons, consume records and
 * paying at a merchant, phone credit and exchange orders with delivery tracking. They run against
 * the "points", "users" and "merchants" data of the stub server. Most tests log in as user 1, open
 * a screen through link() or an explicit intent, wait for its asynchronous load, and then drive
 * the merchant-password confirmation or the load-more button. The pay test also posts as the
 * merchant's app and checks that the screen's polling timer thread ends with the screen. Two tests
 * control timing directly, with a paused executor or pause/resume, to check that each record is
 * shown once and that lists come back at their first page.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sellatec.usersapp.activity.User_ConsumeDetailActivity;
import com.sellatec.usersapp.activity.User_TelProductListActivity;
import com.sellatec.usersapp.common.HttpHelp;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

import static com.sellatec.usersapp.PointsTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, prizes, coupons, paying at merchants, phone credit, exchange orders and deliveries. */
public class OrdersTest extends AppTestCase {

	static JSONArray points(String collection) throws Exception {
		// Returns the live array under points, so tests that seed, remove or read records change
		// what the stub server serves next.
		return StubServer.data.getJSONObject("points").getJSONArray(collection);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Types the merchant's password and waits for the server's answer. */
	static void confirm(Activity a, String pass, String answer) throws Exception {
		// Waits for a toast equal to the answer. If that same text were already the latest toast,
		// the wait would pass before the server replied, so consecutive calls use different
		// answers.
		type(a, R.id.txtBizPass, pass);
		click(a, R.id.btnConfirm);
		waitUntil(() -> answer.equals(toast()));
	}

	@Test
	public void inboxFromThePushNotificationReadsAMessageAndOffersAReply() throws Exception {
		login("1", "13800000001");
		// The pushed message names user 1 and the mymessage module. After the main looper runs,
		// the first posted notification's content intent is opened as the inbox.
		app().onCreate(); // MyApplication registers its handler on the push agent that this test starts with
		PushAgent agent = PushAgent.getInstance(app());
		agent.enable();
		agent.deliverCustomMessage("{\"userid\":\"1\",\"module\":\"mymessage\",\"pagename\":\"user\",\"conid\":\"2\",\"msg\":\"您有一条新消息\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Activity inbox = open(shadowOf(n.contentIntent).getSavedIntent());
		waitUntil(() -> count(inbox, R.id.message_list) == 2);
		// Rows come newest first, and the unread hint shows on row 0.
		assertEquals("周末一起喝茶 13800000002 2026-03-02 18:00|欢迎使用 系统消息 2026-03-01 08:00|", rows(inbox, R.id.message_list));
		ListView list = (ListView) inbox.findViewById(R.id.message_list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_updatehint).getVisibility());

		list.performItemClick(null, 0, 0);
		// The detail screen is started for a result. Result code 20 is later fed back through
		// receiveResult, which makes the inbox reload and clear row 0's hint.
		ShadowActivity.IntentForResult read = shadowOf(inbox).getNextStartedActivityForResult();
		Activity detail = open(read.intent);
		waitUntil(() -> text(detail, R.id.tv_postcontent).equals("周末一起去闽江茶馆喝茶吧"));
		click(detail, R.id.layout_btnsend);
		// Replying opens the reply screen addressed to the sender's mobile number.
		assertEquals("13800000002", nextStarted().getStringExtra("acceptusername"));
		click(detail, R.id.back_img);
		assertEquals(20, shadowOf(detail).getResultCode());
		shadowOf(inbox).receiveResult(read.intent, 20, null);
		waitUntil(() -> count(inbox, R.id.message_list) == 2
				&& list.getAdapter().getView(0, null, list).findViewById(R.id.img_updatehint).getVisibility() == View.GONE);

		// 系统消息不能回复
		list.performItemClick(null, 1, 1);
		// Row 1 is the system message, which has no reply button.
		Activity system = open(shadowOf(inbox).getNextStartedActivityForResult().intent);
		waitUntil(() -> text(system, R.id.tv_postusername).equals("系统消息"));
		assertEquals(View.GONE, shown(system, R.id.layout_btnsend));
	}

	@Test
	public void sendingAMessageChecksRecipientAndContentThenReachesTheRecipient() throws Exception {
		login("1", "13800000001");
		Activity a = open(link("User_MessageReplyActivity"));
		// Each case gives recipient, content and expected toast, in order: empty number, invalid
		// number, own number, empty content. The toasts are asserted without waiting, so each is
		// raised before any request is made.
		String[][] cases = { { "", "你好", "接收人手机号不能为空" }, { "12345", "你好", "接收人手机号不是有效手机号码" },
				{ "13800000001", "你好", "给自己发就没啥意思了吧" }, { "13800000002", "", "消息内容不能为空" } };
		for (String[] c : cases) {
			type(a, R.id.edit_acceptusername, c[0]);
			type(a, R.id.edit_postcontent, c[1]);
			click(a, R.id.layout_btnsend);
			assertEquals(c[2], toast());
		}
		// An unknown but valid number passes the local checks and is refused by the server. A real
		// recipient then gets the message, stored as the third message (index 2) with touid "2".
		type(a, R.id.edit_acceptusername, "13900000000");
		type(a, R.id.edit_postcontent, "你好");
		click(a, R.id.layout_btnsend);
		waitUntil(() -> "接收人不存在".equals(toast()));
		type(a, R.id.edit_acceptusername, "13800000002");
		click(a, R.id.layout_btnsend);
		waitUntil(() -> "消息已发送".equals(toast()));
		assertEquals("", text(a, R.id.edit_postcontent));
		JSONObject sent = points("messages").getJSONObject(2);
		assertEquals("2", sent.getString("touid"));
		assertEquals("你好", sent.getString("content"));
	}

	@Test
	public void prizeIsClaimedAtItsMerchantWithTheMerchantsPassword() throws Exception {
		login("1", "13800000001");
		Activity list = open(link("User_PrizeListActivity"));
		waitUntil(() -> count(list, R.id.userprize_list) == 2);
		// Whatever dialog the screen showed last must be dismissed once the rows are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("面包一个 已领取 2026-02-01 15:00|茶饮一杯 未领取 2026-03-01 15:00|", rows(list, R.id.userprize_list));
		((ListView) list.findViewById(R.id.userprize_list)).performItemClick(null, 1, 1);
		Activity a = open(nextStarted());
		waitUntil(() -> text(a, R.id.tv_bizname).equals("闽江茶馆"));
		assertEquals("奖品 茶饮一杯|中奖时间 2026-03-01 15:00|领取地址 福州市台江区|", rows(a, R.id.userprizedetail_list));
		assertEquals(View.VISIBLE, shown(a, R.id.layout_exchange_confirm));
		// An empty password is refused locally, 6666 is refused by the server, and 8888 claims the
		// prize and hides the confirmation area.
		click(a, R.id.btnConfirm);
		assertEquals("商家确认密码不能为空", toast());
		confirm(a, "6666", "商家确认密码错误");
		confirm(a, "8888", "领取成功");
		waitUntil(() -> text(a, R.id.tv_getstate).equals("已领取"));
		assertEquals(View.GONE, shown(a, R.id.layout_exchange_confirm));
		assertEquals(3, count(a, R.id.userprizedetail_list));
	}

	@Test
	public void couponIsUsedAtItsMerchant() throws Exception {
		login("1", "13800000001");
		Activity list = open(link("User_CouponListActivity"));
		waitUntil(() -> count(list, R.id.usercoupon_list) == 1);
		assertEquals("茶点八折券 闽江茶馆 未使用 2026-03-04 12:30|", rows(list, R.id.usercoupon_list));
		((ListView) list.findViewById(R.id.usercoupon_list)).performItemClick(null, 0, 0);
		Activity a = open(nextStarted());
		waitUntil(() -> text(a, R.id.tv_coupon_desc).equals("凭券八折，有效期30天"));
		assertEquals(View.VISIBLE, shown(a, R.id.layout_coupon_confirm));
		confirm(a, "8888", "优惠券已使用");
		waitUntil(() -> text(a, R.id.tv_getstate).equals("已使用"));
		// Using the coupon marks the first stored coupon's used field "1".
		assertEquals("1", points("coupons").getJSONObject(0).getString("used"));
	}

	@Test
	public void couponsPageOnAndAFailedPageCanBeAskedForAgain() throws Exception {
		login("1", "13800000001");
		// Seeding 10 more coupons fills the first page to 10 rows, so load more has a further
		// page; after the retry the list holds 11.
		seed("coupons", 10, "{\"uid\":\"1\",\"couponid\":\"1\",\"bizid\":\"1\",\"used\":\"0\",\"addtime\":\"\"}");
		Activity list = open(link("User_CouponListActivity"));
		waitUntil(() -> count(list, R.id.usercoupon_list) == 10);
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.getJSONObject("points").remove("coupons");
		click(list, R.id.btn_loadmore);
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_loadmore).getVisibility());
		StubServer.data.getJSONObject("points").put("coupons", stored);
		click(list, R.id.btn_loadmore);
		waitUntil(() -> count(list, R.id.usercoupon_list) == 11);
	}

	@Test
	public void consumeRecordIsConfirmedWithTheMerchantsPasswordAndPaysThePoints() throws Exception {
		login("1", "13800000001");
		Activity list = open(link("User_ConsumeListActivity"));
		waitUntil(() -> count(list, R.id.userconsume_list) == 1);
		// The header totals: money total 30, money paid 20, points paid 100. Confirming the record
		// leaves user 1 with 400 points in the stub.
		assertEquals("30 20 100", text(list, R.id.txt_moneytotal) + " " + text(list, R.id.txt_moneypay) + " " + text(list, R.id.txt_pointpay));
		((ListView) list.findViewById(R.id.userconsume_list)).performItemClick(null, 0, 0);
		Activity a = open(nextStarted());
		waitUntil(() -> shown(a, R.id.layout_consume_confirm_input) == View.VISIBLE);
		assertEquals("20", text(a, R.id.tv_moneypay));
		confirm(a, "8888", "消费已确认");
		waitUntil(() -> text(a, R.id.tv_state).equals("已确认"));
		assertEquals("400", StubServer.data.getJSONArray("users").getJSONObject(0).getString("point"));
	}

	@Test
	public void consumeRecordsPageOnAndAFailedPageCanBeAskedForAgain() throws Exception {
		login("1", "13800000001");
		seed("consumes", 10, "{\"uid\":\"1\",\"bizid\":\"1\",\"moneytotal\":\"30\",\"pointpay\":\"100\",\"moneypay\":\"20\",\"ischeck\":\"0\",\"couponid\":\"0\",\"addtime\":\"\"}");
		Activity list = open(link("User_ConsumeListActivity"));
		waitUntil(() -> count(list, R.id.userconsume_list) == 10);
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.getJSONObject("points").remove("consumes");
		click(list, R.id.btn_loadmore);
		// This list reports a failed page with the network-failure toast, not the load-failure
		// text the other lists use.
		waitUntil(() -> "网络连接失败".equals(toast()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.btn_loadmore).getVisibility());
		StubServer.data.getJSONObject("points").put("consumes", stored);
		click(list, R.id.btn_loadmore);
		waitUntil(() -> count(list, R.id.userconsume_list) == 11);
	}

	@Test
	public void payingAMerchantShowsItsQrAndPollsUntilTheMerchantConfirms() throws Exception {
		login("1", "13800000001");
		// Counts timer threads before the screen starts, so the end of the test can prove the
		// screen's polling timer stops with it.
		long timers = timerThreads();
		// as the merchant's page starts it: tag and amount, no points given
		Intent intent = new Intent(app(), User_ConsumeDetailActivity.class).putExtra("biztag", "mjcg").putExtra("moneytotal", "30");
		ActivityController<User_ConsumeDetailActivity> screen = Robolectric.buildActivity(User_ConsumeDetailActivity.class, intent).setup();
		Activity a = screen.get();
		waitUntil(() -> shown(a, R.id.layout_consume_confirm_scan) == View.VISIBLE);
		// The consume-time row holds a live timestamp, so the regex drops everything from its
		// label onward before the compare.
		assertEquals("消费金额 30|铜板抵扣 200|", rows(a, R.id.userconsumedetail_list).replaceAll("消费时间.*", ""));
		assertEquals("10", text(a, R.id.tv_moneypay));
		assertNotNull(((ImageView) a.findViewById(R.id.img_qr)).getDrawable());
		// the merchant scans "bizcheckconsume:1|2" with its own app and confirms it, once
		String merchantApp = "http://www.appservice.example/app_service/usersapp/biz_consume_check.ashx";
		byte[] check = "bizid=1&logid=2&bizpass=8888".getBytes();
		// Posting as the merchant's app confirms the record once. The identical second post
		// returns status "0", so a repeated check is refused.
		assertEquals("消费已确认", HttpHelp.getInstance(app()).uploadPostUrlRequest(merchantApp, check).getString("msg"));
		assertEquals("0", HttpHelp.getInstance(app()).uploadPostUrlRequest(merchantApp, check).getString("status"));
		// The screen only learns of the confirmation by polling. It then shows the coupon button
		// and the success toast, and user 1 has 300 points.
		waitUntil(() -> text(a, R.id.tv_state).equals("已确认"));
		assertEquals(View.VISIBLE, shown(a, R.id.btnShowMyCoupon));
		assertEquals("成功获得礼券", toast());
		assertEquals("300", StubServer.data.getJSONArray("users").getJSONObject(0).getString("point"));
		click(a, R.id.btnShowMyCoupon);
		Activity coupons = open(nextStarted());
		waitUntil(() -> count(coupons, R.id.usercoupon_list) == 2);
		// Recreating the screen must reload the existing record and not create a new consume
		// record.
		int records = points("consumes").length();
		screen.recreate();
		waitUntil(() -> count(screen.get(), R.id.userconsumedetail_list) > 0);
		assertEquals(records, points("consumes").length());
		screen.pause().stop().destroy();
		// Destroying the screen must end its timer thread, bringing the count back to where it
		// started.
		waitUntil(() -> timerThreads() <= timers);
	}

	@Test
	public void payingTooManyPointsIsRefused() throws Exception {
		login("2", "13800000002");
		// Marks the merchant glymbf as able to take payments, so user 2's 200-point request
		// reaches the points check and is refused as too many. The screen is destroyed so its work
		// does not outlive the test.
		StubServer.find(StubServer.data.getJSONArray("merchants"), "tag", "glymbf").put("canconsume", "1");
		Intent intent = new Intent(app(), User_ConsumeDetailActivity.class).putExtra("biztag", "glymbf")
				.putExtra("moneytotal", "30").putExtra("pointpay", "200");
		ActivityController<User_ConsumeDetailActivity> screen = Robolectric.buildActivity(User_ConsumeDetailActivity.class, intent).setup();
		waitUntil(() -> "铜板不足".equals(toast()));
		screen.pause().stop().destroy();
	}

	static long timerThreads() {
		// java.util.Timer names its threads "Timer-" followed by a number, so this counts the live
		// timer threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void phoneCreditRecordsOpenOnlyCreditedItems() throws Exception {
		login("1", "13800000001");
		Activity list = open(new Intent(app(), User_TelProductListActivity.class));
		waitUntil(() -> count(list, R.id.userexchange_list) == 2);
		assertEquals("5元话费 处理中 2026-03-10 10:00 500|10元话费 已到账 2026-02-10 10:00 1000|", rows(list, R.id.userexchange_list));
		ListView rows = (ListView) list.findViewById(R.id.userexchange_list);
		// Row 0 is still being processed, so clicking it starts nothing; only row 1, already
		// credited, opens a detail screen.
		rows.performItemClick(null, 0, 0);
		assertNull(nextStarted());
		rows.performItemClick(null, 1, 1);
		Activity a = open(nextStarted());
		assertEquals("10元话费", text(a, R.id.tv_proname));
		assertEquals("已充值到13800000001", text(a, R.id.tv_changetips));
	}

	@Test
	public void exchangeOrderIsClaimedAtTheMerchantOrTrackedOnItsWay() throws Exception {
		login("1", "13800000001");
		Activity list = open(link("User_ExchangeListActivity"));
		waitUntil(() -> count(list, R.id.userexchange_list) == 3);
		assertEquals("铜板兑换记录", text(list, R.id.title_tv));
		assertTrue(rows(list, R.id.userexchange_list).endsWith("|保温杯 未领取 2026-03-06 10:00 300|"));
		ListView rows = (ListView) list.findViewById(R.id.userexchange_list);
		// Row 2 is picked up at the merchant, with the same wrong-then-right password order as
		// prizes.
		rows.performItemClick(null, 2, 2);
		Activity pickup = open(nextStarted());
		waitUntil(() -> text(pickup, R.id.tv_changetips).equals("请到闽江茶馆前台领取"));
		confirm(pickup, "6666", "商家确认密码错误");
		confirm(pickup, "8888", "领取成功");
		waitUntil(() -> text(pickup, R.id.tv_getstate).equals("已领取"));

		// Row 1 is shipped. It has no confirmation area, and tapping its state opens tracking,
		// with events newest first and a dial intent for the courier.
		rows.performItemClick(null, 1, 1);
		Activity sent = open(nextStarted());
		waitUntil(() -> text(sent, R.id.tv_getstate).equals("运输中"));
		assertEquals(View.GONE, shown(sent, R.id.layout_exchange_confirm));
		click(sent, R.id.tv_getstate);
		Activity express = open(nextStarted());
		waitUntil(() -> count(express, R.id.userexpress_list) == 2);
		assertEquals("福州转运中心已发出 2026-03-07 18:00|已揽收 2026-03-07 12:00|", rows(express, R.id.userexpress_list));
		assertEquals("SF1001", text(express, R.id.tv_express_ordernum));
		click(express, R.id.tv_express_com);
		assertEquals("tel:95338", nextStarted().getDataString());

		// A courier with no stored phone number gets a toast instead of a dial intent.
		Activity noTel = open(new Intent(app(), com.sellatec.usersapp.activity.User_ExpressDetailActivity.class)
				.putExtra("ordernum", "YT2002").putExtra("orderexpress", "圆通速递"));
		waitUntil(() -> text(noTel, R.id.tv_express_com).equals("圆通速递"));
		click(noTel, R.id.tv_express_com);
		assertEquals("该快递公司尚未设置电话号码", toast());
	}

	@Test
	public void aQuickReturnToARecordListShowsEachRecordOnce() throws Exception {
		login("1", "13800000001");
		// Background tasks wait until runAll, so the load from create and the load from resume
		// finish together. Each record must still appear once.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Object[][] lists = { { "User_ConsumeListActivity", R.id.userconsume_list, 1 },
				{ "User_CouponListActivity", R.id.usercoupon_list, 1 }, { "User_ExchangeListActivity", R.id.userexchange_list, 3 } };
		for (Object[] l : lists) {
			Intent intent = link((String) l[0]);
			@SuppressWarnings("unchecked")
			ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			screen.pause().resume();
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			int rows = (Integer) l[2], list = (Integer) l[1];
			assertEquals(rows, count(screen.get(), list));
			((ListView) screen.get().findViewById(list)).performItemClick(null, rows, rows);
			assertNull(nextStarted());
		}
	}

	@Test
	public void listsComeBackFromADetailAtTheirFirstPage() throws Exception {
		login("1", "13800000001");
		// Each entry: collection, screen, list id, expected total, record template. Seeding 12
		// records gives a first page of 10; the totals add the existing records: 12 + 2 prizes =
		// 14, 12 + 3 exchanges = 15, 12 + 2 credit records = 14.
		Object[][] lists = {
				{ "prizes", "User_PrizeListActivity", R.id.userprize_list, 14,
						"{\"uid\":\"1\",\"prizeid\":\"1\",\"prizename\":\"茶饮\",\"bizid\":\"1\",\"isget\":\"0\",\"addtime\":\"\"}" },
				{ "exchangelogs", "User_ExchangeListActivity", R.id.userexchange_list, 15,
						"{\"uid\":\"1\",\"goodsid\":\"1\",\"point\":\"300\",\"bizid\":\"1\",\"getmethod\":\"1\",\"isget\":\"0\",\"addtime\":\"\"}" },
				{ "telproductlogs", "User_TelProductListActivity", R.id.userexchange_list, 14,
						"{\"uid\":\"1\",\"protitle\":\"话费\",\"content\":\"\",\"point\":\"500\",\"isget\":\"False\",\"addtime\":\"\"}" } };
		for (Object[] l : lists) {
			seed((String) l[0], 12, (String) l[4]);
			Intent intent = link((String) l[1]);
			@SuppressWarnings("unchecked")
			ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			int list = (Integer) l[2], all = (Integer) l[3];
			waitUntil(() -> count(screen.get(), list) == 10);
			String first = rows(screen.get(), list);
			// a failed later page says so and can be asked for again
			JSONObject points = StubServer.data.getJSONObject("points");
			Object stored = points.remove((String) l[0]);
			// Clears toasts so a failure toast left by the previous loop pass cannot satisfy this
			// pass's wait.
			ShadowToast.reset();
			click(screen.get(), R.id.btn_loadmore);
			waitUntil(() -> "数据加载失败".equals(toast()));
			assertEquals(View.VISIBLE, screen.get().findViewById(R.id.btn_loadmore).getVisibility());
			points.put((String) l[0], stored);
			click(screen.get(), R.id.btn_loadmore);
			waitUntil(() -> count(screen.get(), list) == all);
			// After pause and resume, the list must show exactly its first page again, not the
			// longer paged list.
			screen.pause().resume();
			waitUntil(() -> rows(screen.get(), list).equals(first));
		}
	}
}
