/*
 * Robolectric tests of the merchant screens: the paged merchant list with its pull gestures and
 * three filter menus, and the detail page with the screens it opens. They also cover paying points
 * through to the success screen, the admin's review toggle, the scanned-link web page and the map.
 * Alongside its tests, the class holds static helpers, also used by BizCommentTest, that open a
 * merchant's detail page from the stub data, simulate pulls, and read or press the latest popup
 * menu and dialog. Tests check the views and the stub server's shared JSON, which paying and
 * reviewing change.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.sellatec.usersapp.activity.Consume_Biz_Comment_ListActivity;
import com.sellatec.usersapp.activity.Consume_Biz_Comment_Post_activity;
import com.sellatec.usersapp.activity.Consume_Biz_DetailActivity;
import com.sellatec.usersapp.activity.Consume_Biz_DetailWebActivity;
import com.sellatec.usersapp.activity.Consume_Biz_ListActivity;
import com.sellatec.usersapp.activity.Consume_Biz_MapActivity;
import com.sellatec.usersapp.activity.Consume_Biz_News_ListActivity;
import com.sellatec.usersapp.activity.PaySuccessActivity;
import com.sellatec.usersapp.activity.User_ConsumeDetailActivity;
import com.sellatec.usersapp.activity.User_PointListActivity;
import com.sellatec.usersapp.view.PopMenuSearch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchants: the list and its filters, the detail page, paying, the audit toggle, the web page and the map. */
public class BizTest extends AppTestCase {

	/** Home's recommended business row (MainActivity's BizTask list). */
	static Intent recommended(String tag) throws Exception {
		// Every extra comes from the merchant's stub entry, looked up by tag. For an unknown tag,
		// find gives null and getString on the next line throws.
		JSONObject m = StubServer.find(StubServer.data.getJSONArray("merchants"), "tag", tag);
		return new Intent(app(), Consume_Biz_DetailActivity.class).putExtra("tag", tag).putExtra("url", m.getString("linkurl"))
				.putExtra("title", m.getString("title")).putExtra("zhaiyao", m.getString("zhaiyao")).putExtra("img", m.getString("pic"));
	}

	/**
	 * Returns the stub's own merchant entry, so tests can read counters and change fields such as
	 * admins for the rest of a test.
	 */
	static JSONObject merchant(String tag) throws Exception {
		return StubServer.find(StubServer.data.getJSONArray("merchants"), "tag", tag);
	}

	/**
	 * Returns once the comment subtitle has text, which the tests use as the sign that the
	 * merchant data has loaded. Even a merchant without comments gets a subtitle, as the glymbf
	 * test shows.
	 */
	static Activity detail(String tag) throws Exception {
		Activity a = open(recommended(tag));
		waitUntil(() -> !text(a, R.id.tv_commentsubtitle).isEmpty());
		return a;
	}

	/** Scrolls the merchant list to its end and pulls it up (load more). */
	static void pullUp(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.biz_list);
		// With the last row selected, the list sits at its end, so the upward drag from 600 to 100
		// acts as a load-more pull.
		list.setSelection(list.getCount() - 1);
		drag(a.findViewById(R.id.refresh_view), 600, 100);
	}

	/** Scrolls the merchant list to its top and pulls it down (refresh). */
	static void pullDown(Activity a) {
		((ListView) a.findViewById(R.id.biz_list)).setSelection(0);
		// With the list at its top, the drag runs downward from 100 to 600.
		drag(a.findViewById(R.id.refresh_view), 100, 600);
	}

	/** A finger drag on a view, from one height to another, once the last pull has settled. */
	static void drag(View v, float fromY, float toY) {
		// Two seconds of main-looper time let a previous pull finish first; tests call pullUp
		// twice in a row and depend on this.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// All events share down time t. The ten moves step evenly in time and height, e.g. 600 to
		// 100 moves 50 pixels every 10 ms, and the up event at t+120 ends on the target height,
		// always at x 50.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/**
	 * Every popup the app shows (filter menus, the pay panel, the comment menu) is read here as
	 * the latest one, so a test must act on a popup before another opens.
	 */
	static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** Picks a row of the list at the top of the latest popup menu (its list by id). */
	static void pick(int listId, int position) {
		ListView menu = (ListView) popup().getContentView().findViewById(listId);
		// Passes a null row view and only the position to the list's item listener, which is all
		// these menu lists are expected to need.
		menu.performItemClick(null, position, position);
	}

	/** The texts of the rows of the list in the latest popup menu. */
	static String menu(int listId) {
		// Rows are built from the adapter instead of laid-out children, so rows outside the
		// visible area are included; their texts are joined in order.
		ListView menu = (ListView) popup().getContentView().findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			sb.append(texts(menu.getAdapter().getView(i, null, menu)));
		}
		return sb.toString();
	}

	static void confirm() {
		// Used after delete, review and install prompts in both test classes.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	/**
	 * The merchant list opened by link pages two at a time: two rows, then four after one pull up.
	 * Two more pulls end with the no-more-data toast. Tapping a row opens the detail page with
	 * that merchant's tag and link, and the second row carries no title extra.
	 */
	@Test
	public void coinTileListsMerchantsPagesOnAndOpensTheDetail() throws Exception {
		Activity a = open(link("Consume_Biz_ListActivity"));
		waitUntil(() -> count(a, R.id.biz_list) == 2);
		assertEquals("商家", text(a, R.id.title_tv));
		assertEquals("闽江茶馆 可消费 百年老茶馆 人气 120 2026-01-01|鼓浪屿面包坊 现烤面包 人气 80 2026-02-01|", rows(a, R.id.biz_list));
		pullUp(a);
		waitUntil(() -> count(a, R.id.biz_list) == 4);
		assertTrue(rows(a, R.id.biz_list).endsWith("|星光KTV 可消费 欢唱三小时 人气 300 2026-01-15|"));
		pullUp(a);
		pullUp(a);
		assertEquals("没有更多数据了", toast());

		ListView list = (ListView) a.findViewById(R.id.biz_list);
		list.performItemClick(null, 0, 0);
		Intent next = nextStarted();
		assertEquals(Consume_Biz_DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mjcg", next.getStringExtra("tag"));
		assertEquals(merchant("mjcg").getString("linkurl"), next.getStringExtra("url"));
		list.performItemClick(null, 1, 1);
		next = nextStarted();
		assertEquals("glymbf", next.getStringExtra("tag"));
		assertNull(next.getStringExtra("title"));
	}

	/**
	 * With the he extra set, the list must lack one merchant through paging and pull-down refresh.
	 * Each later filter choice reloads from the first page, so counts fall back to two. A class
	 * with sub-classes opens a right-hand list, and a combination that matches nothing shows the
	 * empty layout until a wider class is picked.
	 */
	@Test
	public void filtersReloadFromTheFirstPageAndKeepTheirTypeWhilePaging() throws Exception {
		// 网页里的 activity://Consume_Biz_ListActivity?he=1 ：只看美食（含茶馆、面包甜点）
		Activity a = open(link("Consume_Biz_ListActivity").putExtra("he", "1"));
		waitUntil(() -> count(a, R.id.biz_list) == 2);
		pullUp(a);
		waitUntil(() -> count(a, R.id.biz_list) == 3);
		assertFalse(rows(a, R.id.biz_list).contains("星光KTV"));
		pullDown(a);
		waitUntil(() -> count(a, R.id.biz_list) == 3);
		assertFalse(rows(a, R.id.biz_list).contains("星光KTV"));

		// Opening a filter shows a dark overlay, and picking a row hides it again.
		click(a, R.id.layout_class_sel);
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_darkview).getVisibility());
		pick(R.id.pop_listView, 0);
		assertEquals(View.GONE, a.findViewById(R.id.main_darkview).getVisibility());
		waitUntil(() -> count(a, R.id.biz_list) == 2);
		pullUp(a);
		waitUntil(() -> count(a, R.id.biz_list) == 4);

		click(a, R.id.layout_special_sel);
		pick(R.id.pop_listView, 1);
		assertEquals("可消费", text(a, R.id.tv_special_sel));
		waitUntil(() -> count(a, R.id.biz_list) == 2);
		click(a, R.id.layout_orderby_sel);
		pick(R.id.pop_listView, 1);
		assertEquals("人气最高", text(a, R.id.tv_orderby_sel));
		// Ordering by popularity is expected to put the merchant with the most clicks first.
		waitUntil(() -> rows(a, R.id.biz_list).startsWith("星光KTV"));
		click(a, R.id.layout_class_sel);
		pick(R.id.pop_listView, 1);
		// Picking class 1 shows its sub-list in the same popup; picking its first sub-class sets a
		// combined label and narrows the list to two rows.
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.pop_listview_right).getVisibility());
		pick(R.id.pop_listview_right, 0);
		assertEquals("美食·茶馆", text(a, R.id.tv_class_sel));
		waitUntil(() -> rows(a, R.id.biz_list).equals(
				"闽江茶馆 可消费 百年老茶馆 人气 120 2026-01-01|闽江茶馆(五一店) 可消费 老茶馆的分店 人气 40 2026-03-01|"));

		click(a, R.id.layout_class_sel);
		pick(R.id.pop_listView, 2);
		waitUntil(() -> rows(a, R.id.biz_list).equals("星光KTV 可消费 欢唱三小时 人气 300 2026-01-15|"));
		click(a, R.id.layout_special_sel);
		pick(R.id.pop_listView, 2);
		// This class and special filter together match nothing, so the empty layout shows and the
		// list holds zero rows.
		waitUntil(() -> a.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);
		assertEquals(0, count(a, R.id.biz_list));
		click(a, R.id.layout_class_sel);
		pick(R.id.pop_listView, 0);
		waitUntil(() -> count(a, R.id.biz_list) == 2);
		assertEquals(View.GONE, a.findViewById(R.id.layout_none).getVisibility());
	}

	/**
	 * User 2 opens the first merchant. The page shows the intro, comment count, branch, news,
	 * products and services, and hides the admin review title. The stub click counter reads 121
	 * once loaded. Each section opens its own screen: news list, branch detail, news page, intro
	 * page, dialer, comment list with a 30-second audio limit, and share chooser.
	 */
	@Test
	public void recommendedBusinessShowsItsSectionsAndOpensThem() throws Exception {
		login("2", "13800000002");
		Activity a = detail("mjcg");
		assertEquals("闽江茶馆", text(a, R.id.title_tv));
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("商家介绍\n百年老茶馆\n福州市台江区\n059188880002\n顾客点评\n3评论\n分店\n闽江茶馆(五一店)\n"));
		assertTrue(shown, shown.contains("商家动态\n更多\n周末茶艺表演\n每周六下午\n春茶上新\n"));
		assertTrue(shown, shown.contains("推荐产品\n更多\n茉莉花茶\n"));
		assertTrue(shown, shown.contains("在线订座\n提前预订包厢\n到店消费\n"));
		assertEquals(View.GONE, a.findViewById(R.id.right_title).getVisibility());
		assertEquals("121", merchant("mjcg").getString("click"));

		click(a, R.id.tv_news_more);
		Intent news = nextStarted();
		assertEquals(Consume_Biz_News_ListActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("1", news.getStringExtra("bizid"));
		assertEquals("商家动态", news.getStringExtra("pagename"));
		((ViewGroup) a.findViewById(R.id.layout_subcontainer)).getChildAt(0).performClick();
		assertEquals("mjcgwy", nextStarted().getStringExtra("tag"));
		((ViewGroup) a.findViewById(R.id.layout_newscontainer)).getChildAt(0).performClick();
		assertTrue(nextStarted().getStringExtra("url").endsWith("biz_page.aspx?type=news&id=302"));
		click(a, R.id.layout_content);
		assertTrue(nextStarted().getStringExtra("url").endsWith("biz.aspx?tag=mjcg&show=detail"));
		click(a, R.id.layout_phone);
		assertEquals("tel:059188880002", nextStarted().getDataString());
		click(a, R.id.layout_comment);
		Intent comments = nextStarted();
		assertEquals(Consume_Biz_Comment_ListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(30, comments.getIntExtra("audiomax", 0));
		click(a, R.id.right_img);
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		// 商家不存在时点评论不打开
		Activity unknown = open(new Intent(app(), Consume_Biz_DetailActivity.class).putExtra("tag", "nosuch"));
		// The page for an unknown tag never gets merchant data, so the comment area starts
		// nothing.
		click(unknown, R.id.layout_comment);
		assertNull(nextStarted());
	}

	/**
	 * A merchant with custom menus hides the pay button and shows its menu labels. The first label
	 * opens a submenu whose entries either open a link or toast that the service is not open. The
	 * second opens a titled page directly, and the address starts nothing.
	 */
	@Test
	public void customMenuReplacesThePayButtonAndOpensItsLinks() throws Exception {
		Activity a = detail("glymbf");
		assertEquals(View.GONE, a.findViewById(R.id.btnExchange).getVisibility());
		assertEquals("还没有评论哦", text(a, R.id.tv_commentsubtitle));
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.layout_custommenu);
		assertEquals("面包单\n关于我们\n", texts(menu));
		menu.getChildAt(0).performClick();
		assertEquals("欧包\n蛋糕\n", menu(R.id.popmenus_list));
		pick(R.id.popmenus_list, 0);
		assertTrue(nextStarted().getStringExtra("url").endsWith("show=bread&mttoken="));
		menu.getChildAt(0).performClick();
		pick(R.id.popmenus_list, 1);
		assertEquals("服务尚未开通", toast());
		menu.getChildAt(1).performClick();
		assertEquals("关于我们", nextStarted().getStringExtra("pagetitle"));
		click(a, R.id.layout_bizaddress);
		assertNull(nextStarted());
	}

	/**
	 * User 1 pays at the merchant. The amount field keeps six characters at most, a leading-zero
	 * entry is rejected and cleared, an empty one is refused, and 30 closes the panel and opens
	 * the confirm screen with the extras below. Confirming charges once, and a second confirmation
	 * from the consume list changes nothing.
	 */
	@Test
	public void payingAtAMerchantChecksTheAmountAndChargesTheConfirmedPaymentOnce() throws Exception {
		login("1", "13800000001");
		Activity a = detail("mjcg");
		click(a, R.id.btnExchange);
		PopupWindow pay = popup();
		assertTrue(pay.isShowing());
		waitUntil(() -> ((TextView) pay.getContentView().findViewById(R.id.pop_point_count)).getText().toString().equals("500"));
		EditText amount = (EditText) pay.getContentView().findViewById(R.id.pop_exchange_num);
		amount.setText("1234567");
		// Seven digits typed keep only the first six, e.g. 1234567 becomes 123456.
		assertEquals("123456", amount.getText().toString());
		amount.setText("05");
		pay.getContentView().findViewById(R.id.pop_exchange_btn_ok).performClick();
		// 05 has a leading zero, so it is rejected and the field is emptied.
		assertEquals("输入不合法哦", toast());
		assertEquals("", amount.getText().toString());
		pay.getContentView().findViewById(R.id.pop_exchange_btn_ok).performClick();
		assertEquals("消费金额不能为空哦", toast());
		amount.setText("30");
		pay.getContentView().findViewById(R.id.pop_exchange_btn_ok).performClick();
		assertFalse(pay.isShowing());
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals(Consume_Biz_Comment_Post_activity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("ISWHATPAGE"));
		assertEquals("30", next.getStringExtra(Consume_Biz_DetailActivity.PARAMS_BIZPOINTUM));
		assertEquals("200", next.getStringExtra(Consume_Biz_DetailActivity.PARAMS_BIZPOINT));
		assertEquals("10.00", next.getStringExtra(Consume_Biz_DetailActivity.PARAMS_BIZZFB));
		assertEquals("1", next.getStringExtra(Consume_Biz_DetailActivity.PARAMS_ISZHI));
		assertEquals("500", next.getStringExtra(Consume_Biz_DetailActivity.PARAMS_UPOINT));
		assertEquals("mjcg", next.getStringExtra(Consume_Biz_DetailActivity.PARAMS_BIZTAG));
		assertEquals("闽江茶馆", next.getStringExtra(Consume_Biz_DetailActivity.PARAMS_NAME));
		Activity confirm = open(next);
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("闽江茶馆"));
		click(confirm, R.id.btn_change_confirm);
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(PaySuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
		// After confirming, the first stub user holds 300 points, 200 fewer than the 500 the panel
		// showed.
		assertEquals("300", StubServer.data.getJSONArray("users").getJSONObject(0).getString("point"));

		// 我的 → 消费记录：这笔已确认，商家密码再确认也不再扣
		Activity list = open(link("User_ConsumeListActivity"));
		waitUntil(() -> count(list, R.id.userconsume_list) == 2);
		((ListView) list.findViewById(R.id.userconsume_list)).performItemClick(null, 0, 0);
		Activity record = open(nextStarted());
		waitUntil(() -> text(record, R.id.tv_state).equals("已确认"));
		// The second confirmation, through OrdersTest's helper with the merchant password, expects
		// the already-confirmed message, and the points must stay at 300.
		OrdersTest.confirm(record, "8888", "该记录已确认过了");
		assertEquals("300", StubServer.data.getJSONArray("users").getJSONObject(0).getString("point"));
		Activity logs = open(new Intent(app(), User_PointListActivity.class));
		waitUntil(() -> count(logs, R.id.userpoint_list) > 0);
		// The point log's first row names this merchant's consumption.
		assertTrue(rows(logs, R.id.userpoint_list).startsWith("闽江茶馆消费 "));
	}

	@Test
	public void payingWithoutALoginGoesToTheLoginScreen() throws Exception {
		Activity a = detail("mjcg");
		click(a, R.id.btnExchange);
		assertEquals("找不到您的登录信息，请重新登录", toast());
		assertEquals("com.sellatec.usersapp.activity.User_LoginActivity", nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/**
	 * The admin toggles review. After each confirm, the right title flips between review and
	 * withdraw, and the pending badge hides once reviewed. The stub's bizstatus reads 0 after
	 * review and 1 after withdrawing. Once admins is emptied, the server refuses and the title
	 * stays as it was.
	 */
	@Test
	public void merchantAdminAuditsAndWithdrawsTheMerchant() throws Exception {
		login("1", "13800000001");
		Activity a = detail("mjcg");
		assertEquals("审核", text(a, R.id.right_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.Img_shenghe_biz).getVisibility());
		click(a, R.id.right_title);
		assertEquals("确认此商圈审核么", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		confirm();
		waitUntil(() -> text(a, R.id.right_title).equals("撤审"));
		assertEquals("审核成功", toast());
		assertEquals(View.GONE, a.findViewById(R.id.Img_shenghe_biz).getVisibility());
		assertEquals("0", merchant("mjcg").getString("bizstatus"));
		click(a, R.id.right_title);
		confirm();
		waitUntil(() -> text(a, R.id.right_title).equals("审核"));
		assertEquals("1", merchant("mjcg").getString("bizstatus"));

		// 不是管理员时服务端不改状态，只提示
		merchant("mjcg").put("admins", new org.json.JSONArray());
		click(a, R.id.right_title);
		confirm();
		waitUntil(() -> "没有审核权限".equals(toast()));
		assertEquals("审核", text(a, R.id.right_title));
	}

	/**
	 * The web detail page loads the merchant's link into its WebView. Paying zero is refused, and
	 * 25 opens the consume detail screen with tag and amount. An unknown tag toasts and loads
	 * nothing.
	 */
	@Test
	public void scannedMerchantLinkShowsItsPageAndPaysThroughTheConsumeScreen() throws Exception {
		login("1", "13800000001");
		Intent scan = new Intent(app(), Consume_Biz_DetailWebActivity.class).putExtra("tag", "mjcg");
		Activity a = open(scan);
		waitUntil(() -> text(a, R.id.title_tv).equals("闽江茶馆"));
		assertEquals(merchant("mjcg").getString("linkurl"), shadowOf((WebView) a.findViewById(R.id.webdetail_view)).getLastLoadedUrl());
		click(a, R.id.btnExchange);
		PopupWindow pay = popup();
		EditText amount = (EditText) pay.getContentView().findViewById(R.id.pop_exchange_num);
		amount.setText("0");
		pay.getContentView().findViewById(R.id.pop_exchange_btn_ok).performClick();
		assertEquals("消费金额不能为零哦", toast());
		amount.setText("25");
		pay.getContentView().findViewById(R.id.pop_exchange_btn_ok).performClick();
		Intent next = nextStarted();
		assertEquals(User_ConsumeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mjcg", next.getStringExtra("biztag"));
		assertEquals("25", next.getStringExtra("moneytotal"));
		assertFalse(pay.isShowing());

		Activity unknown = open(new Intent(app(), Consume_Biz_DetailWebActivity.class).putExtra("tag", "nosuch"));
		waitUntil(() -> "商家不存在".equals(toast()));
		assertNull(shadowOf((WebView) unknown.findViewById(R.id.webdetail_view)).getLastLoadedUrl());

		// 页面还没取到就返回（服务器答复前）
		ActivityController<Consume_Biz_DetailWebActivity> left = Robolectric.buildActivity(Consume_Biz_DetailWebActivity.class, scan);
		// title is assigned once inside the block, so it is effectively final and the lambda below
		// may read it.
		TextView title;
		// Setup, finish and pause run inside a lock on the StubServer class. If the stub server
		// answers under the same lock, the reply arrives only after the page has left, and the
		// title is still expected to update from it.
		synchronized (StubServer.class) {
			title = (TextView) left.setup().get().findViewById(R.id.title_tv);
			left.get().finish();
			left.pause();
		}
		waitUntil(() -> title.getText().toString().equals("闽江茶馆"));
	}

	/**
	 * With a network location set on the shadow location manager, the map opened from the detail
	 * address centres on the merchant at zoom 16, and dragging its marker reports the new
	 * position. App navigation falls back to a market search after a confirm, web navigation opens
	 * a geo URI, and the right image dials the merchant.
	 */
	@Test
	public void mapCentresOnTheMerchantAndNavigates() throws Exception {
		login("1", "13800000001");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(26.1);
		here.setLongitude(119.2);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Activity d = detail("mjcg");
		click(d, R.id.layout_bizaddress);
		Intent next = nextStarted();
		assertEquals(Consume_Biz_MapActivity.class.getName(), next.getComponent().getClassName());
		Activity a = open(next);
		assertEquals("闽江茶馆", text(a, R.id.title_tv));
		assertEquals("福州市台江区", text(a, R.id.tv_bizaddress));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		assertEquals(16f, map.getZoom(), 0);
		// The centre must match within 1e-9, so it is the merchant's point and not the device
		// location 26.1, 119.2 set above.
		assertEquals(26.06, map.getTarget().latitude, 1e-9);
		assertEquals(119.31, map.getTarget().longitude, 1e-9);
		// The first overlay on the map is the merchant's marker.
		Marker marker = (Marker) map.getOverlays().get(0);
		assertTrue(map.dragMarker(marker, new LatLng(26.07, 119.33)));
		assertEquals("拖拽结束，新位置：26.07, 119.33", toast());

		click(a, R.id.layout_appnav);
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// Confirming the install prompt is expected to open a market search.
		confirm();
		assertTrue(nextStarted().getDataString().startsWith("market://search?q="));
		click(a, R.id.layout_webnav);
		assertTrue(nextStarted().getDataString().startsWith("geo:26.06,119.31?q="));
		click(a, R.id.right_img);
		assertEquals("tel:059188880002", nextStarted().getDataString());
	}

	/**
	 * Builds a PopMenuSearch directly on a bare activity with one class holding one sub-class. It
	 * shows the right list for class 0, then checks that tapping the sub row reports that
	 * sub-class's id through getItemSubTitleValue.
	 */
	@Test
	public void theSearchMenuShowsTheChosenClassesSubListAndTakesItsTaps() throws Exception {
		org.json.JSONArray classes = new org.json.JSONArray("[{\"id\":\"1\",\"title\":\"美食\",\"sub\":[{\"id\":\"11\",\"title\":\"茶馆\",\"parentid\":\"1\"}]}]");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PopMenuSearch menu = new PopMenuSearch(a, "list", classes, new View(a));
		// A one-element array lets the lambda record a value, since locals it captures must be
		// effectively final.
		String[] tapped = new String[1];
		menu.setOnSubItemClickListener((parent, row, position, id) -> tapped[0] = menu.getItemSubTitleValue(position));
		// The right list is made visible for class 0 before the menu is shown at the decor view's
		// origin.
		menu.setRightListVisible(0, View.VISIBLE);
		menu.showAtLocation(a.getWindow().getDecorView(), 0, 0, 0);
		ListView sub = (ListView) popup().getContentView().findViewById(R.id.pop_listview_right);
		assertEquals(View.VISIBLE, sub.getVisibility());
		assertEquals(1, sub.getAdapter().getCount());
		shadowOf(sub).performItemClick(0);
		assertEquals("11", tapped[0]);
	}
}
