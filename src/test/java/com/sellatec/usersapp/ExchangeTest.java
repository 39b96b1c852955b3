/*
 * Robolectric tests that drive the points-exchange screens against the in-process StubServer,
 * whose JSON data a test edits before a screen loads or between requests. Each test builds or
 * opens an activity, waits on a condition, taps views, then reads the next started Intent and
 * often opens it, following a user from the mall home through lists, product detail, the quantity
 * popup, confirmation and payment result. Afterwards the tests read StubServer data to check
 * points, stock, status and logs. The static helpers share the main looper and the AsyncTask
 * serial executor. Log in before opening a detail whenever the balance or the review button
 * matters.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellatec.usersapp.activity.Consume_Biz_Comment_Post_activity;
import com.sellatec.usersapp.activity.Consume_Exchange;
import com.sellatec.usersapp.activity.Consume_Exchange_ChangeDetailActivity;
import com.sellatec.usersapp.activity.Consume_Exchange_Comment_ListActivity;
import com.sellatec.usersapp.activity.Consume_Exchange_Comment_PostActivity;
import com.sellatec.usersapp.activity.Consume_Exchange_DetailActivity;
import com.sellatec.usersapp.activity.Consume_Exchange_ListActivity;
import com.sellatec.usersapp.activity.Consume_Exchange_PicShowActivity;
import com.sellatec.usersapp.activity.Consume_Exchange_Search_listActivity;
import com.sellatec.usersapp.activity.Consume_TelProduct_DetailActivity;
import com.sellatec.usersapp.activity.Consume_TelProduct_ListActivity;
import com.sellatec.usersapp.activity.PaySuccessActivity;
import com.sellatec.usersapp.activity.Tab_UserActivitys;
import com.sellatec.usersapp.activity.User_TelProductListActivity;
import com.sellatec.usersapp.model.ExchangeListDetail;
import com.sellatec.usersapp.model.searchModel;
import com.sellatec.usersapp.view.ScrollViewContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExchangeTest extends AppTestCase {

	/**
	 * Finds a product in the stub's products array by id, so a test can read what the server
	 * changed, such as stock or prostatus.
	 */
	static JSONObject product(String id) throws Exception {
		return StubServer.find(StubServer.data.getJSONArray("products"), "id", id);
	}

	/** Lets a frame pass: layout runs on the main looper's clock. */
	static boolean frame() {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// Returns true so the call can sit inside a waitUntil condition chained with &&, letting
		// layout run between polls.
		return true;
	}

	@Test
	public void mallHomeShowsTilesTopListAndCategoriesAndOpensThem() throws Exception {
		Consume_Exchange home = Robolectric.buildActivity(Consume_Exchange.class).setup().get();
		LinearLayout top = (LinearLayout) home.findViewById(R.id.layout_exchangecontent);
		// The home content arrives from the server, so the titles are only read once the top list
		// holds its three entries.
		waitUntil(() -> top.getChildCount() == 3);
		assertEquals("兑换", text(home, R.id.title_tv));
		assertEquals("保温杯", text(home, R.id.tv_exchangeclass_title_01));
		assertEquals("蓝牙耳机", text(home, R.id.tv_exchangeclass_title_04));
		assertTrue(texts(top).contains("电影票"));

		home.findViewById(R.id.layout_exchangeclass_02).performClick();
		Intent detail = nextStarted();
		assertEquals(Consume_Exchange_DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first element of PARAMS_PROINFO is the product id; the second tile maps to product
		// 2.
		assertEquals("2", detail.getStringArrayListExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO).get(0));

		ViewPager pages = (ViewPager) home.findViewById(R.id.viewpagerv);
		// ViewPager builds page views only during layout, so frame() must run before
		// findViewWithTag can see the Img_1/Txt_1 cell tags.
		waitUntil(() -> pages.getAdapter() != null && frame() && pages.findViewWithTag("Img_1") != null);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("生活用品", ((TextView) pages.findViewWithTag("Txt_1")).getText().toString());
		pages.findViewWithTag("Img_1").performClick();
		Intent list = nextStarted();
		assertEquals(Consume_Exchange_ListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("type"));
		assertEquals("生活用品", list.getStringExtra("typename"));

		home.findViewById(R.id.tv_exchange_more).performClick();
		assertEquals(Consume_Exchange_ListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aCategoryCellOnTheFourthPageOpensItsOwnCategory() throws Exception {
		JSONArray classes = StubServer.data.getJSONObject("exchange").getJSONArray("classes");
		for (int i = 40; i < 56; i++) {
			classes.put(new JSONObject().put("id", "" + i).put("parentid", "0").put("title", "分类" + i).put("iconimg_url", ""));
		}
		Consume_Exchange home = Robolectric.buildActivity(Consume_Exchange.class).setup().get();
		ViewPager pages = (ViewPager) home.findViewById(R.id.viewpagerv);
		waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 4);
		// ViewPager only keeps pages near the current item, so the test steps one page at a time
		// with a frame each until the fourth page exists.
		for (int i = 1; i <= 3; i++) {
			pages.setCurrentItem(i);
			frame();
		}
		// Of the pages in memory, only the one whose first cell reads 分类54 is tapped, so the
		// expected type "54" shows that the cell opens its own category rather than one chosen by
		// its position.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			if (((TextView) page.findViewWithTag("Txt_1")).getText().toString().equals("分类54")) {
				page.findViewWithTag("Img_1").performClick();
			}
		}
		assertEquals("54", nextStarted().getStringExtra("type"));
	}

	@Test
	public void anEmptyCategoryCellOpensNothing() throws Exception {
		JSONArray classes = StubServer.data.getJSONObject("exchange").getJSONArray("classes");
		// Only the first category is kept, so the second cell on the page has no category behind
		// it and tapping it must start nothing.
		while (classes.length() > 1) {
			classes.remove(1);
		}
		Consume_Exchange home = Robolectric.buildActivity(Consume_Exchange.class).setup().get();
		ViewPager pages = (ViewPager) home.findViewById(R.id.viewpagerv);
		waitUntil(() -> pages.getAdapter() != null && frame() && pages.findViewWithTag("Img_2") != null);
		pages.findViewWithTag("Img_2").performClick();
		assertNull(nextStarted());
	}

	@Test
	public void searchSuggestsKeepsHistoryAndListsResults() throws Exception {
		Consume_Exchange home = Robolectric.buildActivity(Consume_Exchange.class).setup().get();
		ListView suggest = (ListView) home.findViewById(R.id.Se_list);
		home.findViewById(R.id.Img_sc_logo).performClick();
		assertEquals(View.VISIBLE, suggest.getVisibility());
		// With no history, the only suggestion row is the placeholder.
		assertEquals("暂时没有搜索记录", ((searchModel) suggest.getAdapter().getItem(0)).title);

		((EditText) home.findViewById(R.id.auto_Text)).setText("杯");
		// After typing, row 0 is the search action (tapped at 155) and the rows after it are
		// matching products, such as 保温杯 at row 1.
		waitUntil(() -> suggest.getAdapter().getCount() == 3);
		assertEquals("保温杯", ((searchModel) suggest.getAdapter().getItem(1)).title);
		shadowOf(suggest).performItemClick(1);
		Intent detail = nextStarted();
		assertEquals(Arrays.asList("1", "保温杯"), detail.getStringArrayListExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO));
		shadowOf(suggest).performItemClick(0);
		Intent search = nextStarted();
		// Searching stores the term comma-terminated under "history" in the search_history
		// preferences, so "杯" is saved as "杯,".
		assertEquals("杯,", app().getSharedPreferences("search_history", 0).getString("history", ""));

		// Logging in before opening the results lets the balance of 500 appear next to them.
		login("1", "13800000001");
		Consume_Exchange_Search_listActivity results = open(search);
		ListView list = (ListView) results.findViewById(R.id.exchange_list);
		waitUntil(() -> list.getAdapter().getCount() == 1 && text(results, R.id.tv_home_point_count).equals("500"));
		assertEquals("搜索：杯", text(results, R.id.title_tv));
		shadowOf(list).performItemClick(0);
		assertEquals("保温杯", nextStarted().getStringArrayListExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO).get(1));

		// Tapping the dark overlay closes the suggestions. Reopening shows the saved term in row
		// 0, and row 1 is the clear action, which empties history and shows a toast while home
		// stays open.
		home.findViewById(R.id.main_darkview).performClick();
		home.findViewById(R.id.Img_sc_logo).performClick();
		assertEquals("杯", ((searchModel) suggest.getAdapter().getItem(0)).title);
		shadowOf(suggest).performItemClick(1);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", app().getSharedPreferences("search_history", 0).getString("history", ""));
		assertFalse(home.isFinishing());
	}

	@Test
	public void listPagesByPullingUpAndFiltersByClassPointsAndOrder() throws Exception {
		Consume_Exchange_ListActivity list = open(new Intent(app(), Consume_Exchange_ListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.exchange_list);
		ListView left = (ListView) list.findViewById(R.id.LeftList);
		// The first page holds 4 rows, and the category list has 11 entries.
		waitUntil(() -> rows.getAdapter().getCount() == 4 && left.getAdapter() != null);
		assertEquals(11, left.getAdapter().getCount());
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.remove("products");
		pullUp(list, rows);
		waitUntil(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.data.put("products", stored);
		pullUp(list, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 8);
		pullUp(list, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 9);
		pullUp(list, rows);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// Tapping row 1 enters a subcategory with 2 rows and shows the back arrow. Row 1 of the
		// new category list then narrows the list to 1 row.
		shadowOf(left).performItemClick(1);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("杯壶", text(list, R.id.title_tv));
		assertEquals(View.VISIBLE, list.findViewById(R.id.backsub_img).getVisibility());
		shadowOf(left).performItemClick(1);
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("雨具", text(list, R.id.title_tv));
		choose(list, R.id.layout_orderby_sel, 2);
		assertEquals("铜板降序", text(list, R.id.tv_orderby_sel));
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("雨伞", ((ExchangeListDetail) rows.getItemAtPosition(0)).title);
		// Row 3 of the points filter matches nothing, so the empty layout shows.
		choose(list, R.id.layout_point_sel, 3);
		waitUntil(() -> rows.getAdapter().getCount() == 0 && list.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);

		// The back arrow leaves the subcategory; the list then reloads 3 rows, with 蓝牙耳机 first.
		list.findViewById(R.id.backsub_img).performClick();
		waitUntil(() -> rows.getAdapter().getCount() == 3);
		assertEquals("蓝牙耳机", ((ExchangeListDetail) rows.getItemAtPosition(0)).title);
		shadowOf(rows).performItemClick(0);
		assertEquals("4", nextStarted().getStringArrayListExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO).get(0));
	}

	@Test
	public void aTapWhileTheFooterFoldsAwayLeavesPullingWorking() throws Exception {
		Consume_Exchange_ListActivity list = open(new Intent(app(), Consume_Exchange_ListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.exchange_list);
		waitUntil(() -> rows.getAdapter().getCount() == 4 && ((ListView) list.findViewById(R.id.LeftList)).getAdapter() != null);
		pullUp(list, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 8);
		// Waits 1010 ms so the loaded-page footer is still folding away when the tap arrives.
		ShadowLooper.idleMainLooper(1010, TimeUnit.MILLISECONDS);
		// A drag from 300 to 300 is a tap with no movement; the pull-up that follows must still
		// load the ninth row.
		drag(list.findViewById(R.id.refresh_view), 300, 300);
		pullUp(list, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 9);
	}

	@Test
	public void aPullUpAfterAFilterLoadsItsSecondPage() throws Exception {
		Consume_Exchange_ListActivity list = open(new Intent(app(), Consume_Exchange_ListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.exchange_list);
		waitUntil(() -> rows.getAdapter().getCount() == 4 && ((ListView) list.findViewById(R.id.LeftList)).getAdapter() != null);
		pullUp(list, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 8);
		// Changing the order resets the list to its first 4 rows. The next pull must then load
		// page two of the filtered list (8 rows), not continue from the earlier paging.
		choose(list, R.id.layout_orderby_sel, 2);
		waitUntil(() -> rows.getAdapter().getCount() == 4);
		pullUp(list, rows);
		waitUntil(() -> rows.getAdapter().getCount() == 8);
	}

	/** Lets the last pull's result fold away, scrolls the list to its end and drags the layout up past its footer. */
	static void pullUp(Activity a, ListView rows) throws Exception {
		// Two seconds let the previous pull's result footer finish before the next gesture.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Selecting the last row and laying out puts the list at its end when the drag starts.
		rows.setSelection(rows.getCount() - 1);
		frame();
		drag(a.findViewById(R.id.refresh_view), 300, 0);
	}

	/** A finger moved up or down over the view. */
	static void drag(View view, int fromY, int toY) {
		// All events share one timestamp. The 10 moves are evenly spaced by integer math, e.g. 300
		// to 0 gives 270, 240, …, 0, and the up event lands on toY.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Opens a filter's drop-down and picks a row. */
	static void choose(Activity a, int filter, int row) {
		a.findViewById(filter).performClick();
		// The popup opened by the click is taken as the app's latest one and must be showing
		// before a row in its pop_listView is clicked.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		shadowOf((ListView) pop.getContentView().findViewById(R.id.pop_listView)).performItemClick(row);
	}

	static Intent detail(String id, String title) {
		// PARAMS_PROINFO is [id, title, ""], the shape the detail screen receives from the lists.
		return new Intent(app(), Consume_Exchange_DetailActivity.class).putStringArrayListExtra(
				Consume_Exchange_DetailActivity.PARAMS_PROINFO, new ArrayList<String>(Arrays.asList(id, title, "")));
	}

	/** Waits for the background tasks started so far and delivers their results. */
	static void settle() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the posted countDown runs only
		// after every task queued before it. Idling the main looper then delivers their results. A
		// second round covers tasks that those results start, and the 10-second wait fails the
		// test if a task hangs.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens a product's detail and waits until it and the user's balance are loaded. */
	static Consume_Exchange_DetailActivity openDetail(String id, String title) throws Exception {
		Consume_Exchange_DetailActivity d = open(detail(id, title));
		settle();
		return d;
	}

	/** Taps redeem; the quantity popup's view when it opens, else null. */
	static View redeem(Activity d) {
		// The previous popup is dismissed first. If the tap opens no new popup, the latest one is
		// then the dismissed one, it is not showing, and null is returned.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		if (pop != null) {
			pop.dismiss();
		}
		d.findViewById(R.id.tv_exchange).performClick();
		pop = shadowOf(app()).getLatestPopupWindow();
		return pop != null && pop.isShowing() ? pop.getContentView() : null;
	}

	@Test
	public void redeemGoesThroughTheConfirmationToThePaymentSummary() throws Exception {
		login("1", "13800000001");
		Consume_Exchange_DetailActivity d = openDetail("2", "电影票");
		// Product 2 costs 150 points plus 5.00 in cash each.
		assertEquals("150", text(d, R.id.tv_needpoint));
		assertEquals("5.00", text(d, R.id.tv_needZFB));
		assertEquals("鼓浪屿面包坊", text(d, R.id.tv_exchange_bizname));
		assertEquals("还没有评论哦", text(d, R.id.tv_commentsubtitle));

		View pop = redeem(d);
		// One tap on the right arrow raises the quantity to 2, so the points shown double to 300.
		pop.findViewById(R.id.pop_exchange_right).performClick();
		assertEquals("2", ((TextView) pop.findViewById(R.id.pop_exchange_num)).getText().toString());
		assertEquals("300", ((TextView) pop.findViewById(R.id.tv_point)).getText().toString());
		pop.findViewById(R.id.pop_exchange_btn_ok).performClick();
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent confirm = nextStarted();
		assertEquals(Consume_Biz_Comment_Post_activity.class.getName(), confirm.getComponent().getClassName());
		// ISWHATPAGE "1" marks the confirmation as coming from an exchange.
		assertEquals("1", confirm.getStringExtra("ISWHATPAGE"));

		Consume_Exchange_ChangeDetailActivity c = open(confirm);
		assertEquals("电影票", text(c, R.id.tv_change_name));
		assertEquals("2张", text(c, R.id.tv_change_num));
		// The total is 2 × 150 = 300 points and 2 × 5.00 = 10.00 cash.
		assertEquals("300铜板+10.00元", text(c, R.id.tv_change_amount));
		assertEquals("500", text(c, R.id.tv_change_userpoint));
		c.findViewById(R.id.btn_change_confirm).performClick();
		waitUntil(c::isFinishing);
		PaySuccessActivity paid = open(nextStarted());
		assertEquals("电影票", text(paid, R.id.TxtName));
		assertEquals("300", text(paid, R.id.Tv_tongban_Result));
		assertEquals("10.00", text(paid, R.id.Tv_zhifubao_Result));
		assertEquals("300铜板+10.00元", text(paid, R.id.Tv_zongjia));
		assertEquals(View.GONE, paid.findViewById(R.id.Rel_fanhutongban).getVisibility());
		paid.findViewById(R.id.back_img).performClick();
		assertEquals(Tab_UserActivitys.class.getName(), nextStarted().getComponent().getClassName());
		// The user's 500 points drop by 300 to 200. Stock and the last exchange log also show the
		// purchase of product 2.
		assertEquals("200", StubServer.find(StubServer.data.getJSONArray("users"), "id", "1").getString("point"));
		assertEquals("18", product("2").getString("stock"));
		JSONArray logs = StubServer.data.getJSONObject("points").getJSONArray("exchangelogs");
		assertEquals("2", logs.getJSONObject(logs.length() - 1).getString("goodsid"));
	}

	@Test
	public void redeemChecksLoginStockLimitsBalanceAndAttribute() throws Exception {
		// A guest tapping redeem gets no popup and a toast. The screen finishes and opens the
		// login activity.
		Consume_Exchange_DetailActivity guest = openDetail("2", "电影票");
		assertEquals(null, redeem(guest));
		assertEquals("找不到您的登录信息，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(guest.isFinishing());
		assertEquals("com.sellatec.usersapp.activity.User_LoginActivity", nextStarted().getComponent().getClassName());

		login("1", "13800000001");
		assertEquals(null, redeem(openDetail("3", "雨伞")));
		assertEquals("库存不足，无法兑换", ShadowToast.getTextOfLatestToast());
		// Products 8, 7 and 6 hit the stock limit, the per-user limit and the balance check. Each
		// is tapped up twice: the second tap is refused with the listed toast, so the quantity
		// stays 2.
		String[][] steps = { { "8", "兑换数量超出可用库存量了" }, { "7", "兑换数量超出限兑数量了" }, { "6", "铜板支出超出您的可用数量了" } };
		for (String[] step : steps) {
			View pop = redeem(openDetail(step[0], ""));
			pop.findViewById(R.id.pop_exchange_right).performClick();
			pop.findViewById(R.id.pop_exchange_right).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
			assertEquals("2", ((TextView) pop.findViewById(R.id.pop_exchange_num)).getText().toString());
		}

		View pop = redeem(openDetail("1", "保温杯"));
		pop.findViewById(R.id.pop_exchange_btn_ok).performClick();
		assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
		// The first attribute checkbox is tapped twice, so it ends unchecked, and confirming must
		// still ask for an attribute and start nothing.
		CheckBox red = (CheckBox) pop.findViewById(R.id.ssc_attribute).findViewWithTag(0);
		red.performClick();
		red.performClick();
		ShadowToast.reset();
		pop.findViewById(R.id.pop_exchange_btn_ok).performClick();
		settle();
		assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// User 2 has too few points for product 2 and does not see the review button that user 1
		// gets.
		login("2", "13800000002");
		Consume_Exchange_DetailActivity poor = openDetail("2", "电影票");
		assertEquals(null, redeem(poor));
		assertEquals("您的铜板数不够哦，继续努力", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, poor.findViewById(R.id.right_title).getVisibility());
	}

	@Test
	public void aProductThatIsGoneLeavesItsPageInert() throws Exception {
		login("1", "13800000001");
		// Id 99 is not in the stub data, so the share, comment and redeem taps must all do
		// nothing.
		Consume_Exchange_DetailActivity d = openDetail("99", "雨伞");
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.right_img).performClick();
		d.findViewById(R.id.layout_comment).performClick();
		assertEquals(null, redeem(d));
		assertNull(nextStarted());
	}

	@Test
	public void detailShowsPicturesMerchantAndCommentsAndLetsTheAdminReview() throws Exception {
		login("1", "13800000001");
		Consume_Exchange_DetailActivity d = openDetail("1", "保温杯");
		assertEquals(View.VISIBLE, d.findViewById(R.id.home_ad_view).getVisibility());
		assertEquals("闽江茶馆", text(d, R.id.tv_exchange_bizname));
		assertEquals("2评论", text(d, R.id.tv_commentsubtitle));
		assertEquals("颜色好看", text(d, R.id.tv_commenttitle));

		d.findViewById(R.id.layout_exchange_bizinfo).performClick();
		assertEquals("mjcg", nextStarted().getStringExtra("tag"));
		d.findViewById(R.id.layout_phone).performClick();
		assertEquals("tel:059188880002", nextStarted().getDataString());
		// Sharing starts a system chooser.
		d.findViewById(R.id.right_img).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

		// With the inner scroll at its bottom, an upward drag on the container switches to the
		// second page. That page loads the product's picture page in the WebView and shows the
		// back-to-top button.
		d.findViewById(R.id.layout_details_scroll).scrollTo(0, 10000);
		drag(d.findViewById(R.id.Scroll_container), 300, 100);
		assertEquals(View.VISIBLE, d.findViewById(R.id.Btn_toTop).getVisibility());
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview_magazine)).getLastLoadedUrl().contains("ichange_pic.aspx?id=1"));
		d.findViewById(R.id.Btn_toTop).performClick();
		// Back to top puts the container in state 1 and resets the inner scroll to 0.
		assertEquals(1, ((ScrollViewContainer) d.findViewById(R.id.Scroll_container)).getState());
		assertEquals(0, d.findViewById(R.id.layout_details_scroll).getScrollY());
		d.findViewById(R.id.layout_exchange_content).performClick();
		Consume_Exchange_PicShowActivity pics = open(nextStarted());
		ViewPager pager = (ViewPager) pics.findViewById(R.id.viewpagerLayout);
		assertEquals("保温杯", text(pics, R.id.title_tv));
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1/2", text(pics, R.id.txtPager));
		pager.setCurrentItem(1);
		assertEquals("2/2", text(pics, R.id.txtPager));
		pics.findViewById(R.id.back_img).performClick();
		// Leaving the picture viewer sets result code 1.
		assertEquals(1, shadowOf(pics).getResultCode());
		assertTrue(pics.isFinishing());

		TextView review = (TextView) d.findViewById(R.id.right_title);
		assertEquals("审核", review.getText().toString());
		// The review button belongs to user 1. Confirming its dialog sets prostatus to "0" on the
		// server and turns the button into the withdraw action.
		review.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> review.getText().toString().equals("撤审"));
		assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, d.findViewById(R.id.Img_shenghe).getVisibility());
		assertEquals("0", product("1").getString("prostatus"));

		d.findViewById(R.id.layout_comment).performClick();
		Intent comments = nextStarted();
		assertEquals("1", comments.getStringExtra(Consume_Exchange_Comment_ListActivity.PARAMS_BIZID));
		assertEquals("保温杯", comments.getStringExtra(Consume_Exchange_Comment_ListActivity.PARAMS_BIZNAME));
	}

	static int rows(ListView list) {
		// The comment list wraps its adapter with header and footer views, so only the wrapped
		// adapter counts real comments.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void commentsArePagedAndANewOneIsPostedAndShown() throws Exception {
		login("1", "13800000001");
		JSONArray all = StubServer.data.getJSONObject("exchange").getJSONArray("comments");
		// Ten copies of the second comment, ids 3 to 12, raise the stub to 12 comments, so the
		// first page shows 10 and load-more adds the last 2.
		for (int i = 0; i < 10; i++) {
			all.put(new JSONObject(all.getJSONObject(1).toString()).put("id", String.valueOf(3 + i)).put("content", "第" + i + "条"));
		}
		ActivityController<Consume_Exchange_Comment_ListActivity> controller = Robolectric.buildActivity(
				Consume_Exchange_Comment_ListActivity.class, new Intent().putExtra("bizid", "1").putExtra("bizname", "保温杯")).setup();
		Consume_Exchange_Comment_ListActivity list = controller.get();
		ListView comments = (ListView) list.findViewById(R.id.comment_list);
		waitUntil(() -> rows(comments) == 10);
		assertEquals("保温杯评论", text(list, R.id.title_tv));
		View more = list.findViewById(R.id.btn_loadmore);
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.getJSONObject("exchange").remove("comments");
		more.performClick();
		waitUntil(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, more.getVisibility());
		StubServer.data.getJSONObject("exchange").put("comments", stored);
		more.performClick();
		waitUntil(() -> rows(comments) == 12);
		assertTrue(texts(comments).contains("杯子很保温"));

		list.findViewById(R.id.layout_float_info).performClick();
		Consume_Exchange_Comment_PostActivity post = open(nextStarted());
		EditText content = (EditText) post.findViewById(R.id.et_content);
		// Posting with empty content must not close the screen.
		post.findViewById(R.id.tv_post).performClick();
		settle();
		assertFalse(post.isFinishing());
		content.setText("很好用");
		post.findViewById(R.id.right_img).performClick();
		waitUntil(post::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new comment makes 13.
		assertEquals(13, all.length());

		// Pausing and resuming reloads the first page. Scrolling to the top with a frame lays out
		// the rows that hold the new comment.
		controller.pause().resume();
		waitUntil(() -> rows(comments) == 10);
		comments.setSelection(0);
		frame();
		assertTrue(texts(comments).contains("很好用"));
	}

	@Test
	public void aProductsFirstCommentShowsAfterAnEmptyList() throws Exception {
		login("1", "13800000001");
		ActivityController<Consume_Exchange_Comment_ListActivity> controller = Robolectric.buildActivity(
				Consume_Exchange_Comment_ListActivity.class, new Intent().putExtra("bizid", "2").putExtra("bizname", "电影票")).setup();
		Consume_Exchange_Comment_ListActivity list = controller.get();
		ListView comments = (ListView) list.findViewById(R.id.comment_list);
		// Product 2 has no comments, so the empty layout shows first.
		waitUntil(() -> list.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.layout_float_info).performClick();
		Consume_Exchange_Comment_PostActivity post = open(nextStarted());
		((EditText) post.findViewById(R.id.et_content)).setText("第一条");
		post.findViewById(R.id.tv_addpic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photoselect_gallery).performClick();
		// Two results are fed back: first a gallery image Uri, then a 250×250 bitmap in the "data"
		// extra. The picture then goes with the comment.
		shadowOf(post).receiveResult(BizCommentTest.forResult(post), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(post).receiveResult(BizCommentTest.forResult(post), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		post.findViewById(R.id.right_img).performClick();
		waitUntil(post::isFinishing);
		// the picture goes with the comment
		JSONArray all = StubServer.data.getJSONObject("exchange").getJSONArray("comments");
		// The stored pic field is MIME Base64 and must decode to bytes starting with 0xff.
		assertEquals((byte) 0xff, Base64.getMimeDecoder().decode(all.getJSONObject(all.length() - 1).getString("pic"))[0]);
		controller.pause().resume();
		waitUntil(() -> rows(comments) == 1);
		assertEquals(View.GONE, list.findViewById(R.id.layout_none).getVisibility());
		assertTrue(texts(comments).contains("第一条"));
	}

	@Test
	public void phoneCreditIsGrabbedBySharingAndThenShownAsBought() throws Exception {
		login("1", "13800000001");
		Consume_TelProduct_ListActivity list = open(new Intent(app(), Consume_TelProduct_ListActivity.class));
		ListView goods = (ListView) list.findViewById(R.id.telproduct_list);
		// The third product is already bought and shows the bought badge, and the second is sold
		// out.
		waitUntil(() -> rows(goods) == 3 && frame());
		assertEquals("话费充值", text(list, R.id.title_tv));
		assertEquals(View.VISIBLE, goods.getChildAt(2).findViewById(R.id.img_buyed).getVisibility());
		shadowOf(goods).performItemClick(1);
		Consume_TelProduct_DetailActivity soldOut = open(nextStarted());
		settle();
		soldOut.findViewById(R.id.tv_exchange).performClick();
		assertEquals("库存不足，无法兑换", ShadowToast.getTextOfLatestToast());

		shadowOf(goods).performItemClick(0);
		Consume_TelProduct_DetailActivity d = open(nextStarted());
		TextView grab = (TextView) d.findViewById(R.id.tv_exchange);
		settle();
		assertEquals("立即抢", grab.getText().toString());
		grab.performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("分享成功后可抢购", ((TextView) share.findViewById(R.id.title)).getText().toString());
		// Grabbing needs a share first. Confirming the share dialog completes the grab: the
		// remaining stock reads 4, user 1 drops to 200 points, and the button then opens the
		// user's grabbed list.
		share.findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> grab.getText().toString().equals("查看我抢到的"));
		assertEquals("抢购成功，话费将充值到您的手机", ShadowToast.getTextOfLatestToast());
		assertEquals("4", text(d, R.id.tv_stock_remain));
		assertEquals("200", StubServer.find(StubServer.data.getJSONArray("users"), "id", "1").getString("point"));
		grab.performClick();
		assertEquals(User_TelProductListActivity.class.getName(), nextStarted().getComponent().getClassName());

		login("2", "13800000002");
		shadowOf(goods).performItemClick(0);
		Consume_TelProduct_DetailActivity poor = open(nextStarted());
		settle();
		poor.findViewById(R.id.tv_exchange).performClick();
		assertEquals("您的铜板数不够哦，继续努力", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneCreditListPagesOnAndAFailedPageCanBeAskedForAgain() throws Exception {
		login("1", "13800000001");
		JSONObject exchange = StubServer.data.getJSONObject("exchange");
		JSONArray all = exchange.getJSONArray("telproducts");
		for (int i = 0; i < 2; i++) {
			// Two copies of the third product, ids 4 and 5, make five, so the first page holds 4
			// and load-more brings the fifth.
			all.put(new JSONObject(all.getJSONObject(2).toString()).put("id", String.valueOf(4 + i)));
		}
		Consume_TelProduct_ListActivity list = open(new Intent(app(), Consume_TelProduct_ListActivity.class));
		ListView goods = (ListView) list.findViewById(R.id.telproduct_list);
		waitUntil(() -> rows(goods) == 4);
		View more = list.findViewById(R.id.btn_loadmore);
		// a failed page says so and can be asked for again
		Object stored = exchange.remove("telproducts");
		more.performClick();
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, more.getVisibility());
		exchange.put("telproducts", stored);
		more.performClick();
		waitUntil(() -> rows(goods) == 5);
	}

	@Test
	public void merchantPaymentIsConfirmedOnTheSameScreenUnlessTheServerRefuses() throws Exception {
		login("1", "13800000001");
		// The two payments share these extras and differ only in the merchant tag. ISWHATPAGE "2"
		// marks a merchant payment.
		Intent pay = new Intent(app(), Consume_Biz_Comment_Post_activity.class)
				.putExtra("PARAMS_BIZPOINT", "200").putExtra("PARAMS_BIZZFB", "10.00").putExtra("PARAMS_BIZPOINTUM", "30")
				.putExtra("PARAMS_ISZHI", "1").putExtra("PARAMS_UPOINT", "500").putExtra("canconsume", "1")
				.putExtra("PARAMS_NAME", "闽江茶馆").putExtra("ISWHATPAGE", "2");
		Consume_Biz_Comment_Post_activity refused = open(new Intent(pay).putExtra("PARAMS_BIZTAG", "glymbf"));
		refused.findViewById(R.id.btn_change_confirm).performClick();
		// A refused payment enables the button again, shows the server's message, and keeps the
		// screen open.
		waitUntil(() -> refused.findViewById(R.id.btn_change_confirm).isEnabled());
		assertEquals("该商家暂不支持铜板消费", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());

		Consume_Biz_Comment_Post_activity c = open(new Intent(pay).putExtra("PARAMS_BIZTAG", "mjcg"));
		assertEquals("30", text(c, R.id.tv_change_amount));
		assertEquals("10.00", text(c, R.id.tv_change_cash));
		c.findViewById(R.id.btn_change_confirm).performClick();
		waitUntil(c::isFinishing);
		PaySuccessActivity paid = open(nextStarted());
		assertEquals("闽江茶馆", text(paid, R.id.Txt_Private_biz_name));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.Rel_Shangquan_Layout).getVisibility());
		assertEquals("200", text(paid, R.id.Tv_tongban_Result));
		// Paying 200 points leaves user 1 with 300 of the 500.
		assertEquals("300", StubServer.find(StubServer.data.getJSONArray("users"), "id", "1").getString("point"));
	}
}
