/*
 * Robolectric tests of the main home screen against the StubServer. home() stores a subsite,
 * builds MainActivity through a kept controller so a test can pause and resume it, and waits until
 * the product grid, merchant list and news classes each hold two entries. The tests cover loading
 * sections and points, hiding empty sections, stopping at an unreadable merchant, badges from
 * stored push messages, navigation from tiles and list items, reloading news classes on return,
 * and lunar date names. started() reduces the next started Intent to a bare class name so
 * navigation checks can compare plain strings.
 */
package com.sellatec.usersapp;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.MainActivity;
import com.sellatec.usersapp.common.CalendarUtil;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

	/**
	 * Kept so tests can pause and resume the same home screen to make it reload.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity home() throws Exception {
		// The subsite id chooses what home loads, and the name is shown in tv_subname.
		SharePreferenceUtils.getInstance(app()).setValue("subsiteid", "1");
		SharePreferenceUtils.getInstance(app()).setValue("subsitename", "福州市");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		GridView grid = (GridView) home.findViewById(R.id.Grid_Commodity);
		ListView biz = (ListView) home.findViewById(R.id.biz_list);
		GridView news = (GridView) home.findViewById(R.id.news_classlist);
		waitUntil(() -> grid.getAdapter().getCount() == 2 && biz.getAdapter().getCount() == 2 && news.getAdapter().getCount() == 2);
		return home;
	}

	private static String started() {
		Intent next = nextStarted();
		// The short class name has the form ".activity.X", so removing ".activity." leaves "X",
		// e.g. "Consume_Exchange".
		return next.getComponent().getShortClassName().replace(".activity.", "");
	}

	@Test
	public void homeLoadsTheServersSectionsAndTheUsersPoints() throws Exception {
		login("1", "13800000001");
		MainActivity home = home();
		TextView points = (TextView) home.findViewById(R.id.tv_home_point_count);
		// User 1 has 500 points in the stub, and the first login of the day adds the 5 announced
		// by the toast, giving 505.
		waitUntil(() -> points.getText().toString().equals("505"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.LL_User_manager).getVisibility());
		assertEquals("今日首次登录，奖励5铜板", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText());
		assertEquals("福州市", ((TextView) home.findViewById(R.id.tv_subname)).getText().toString());
		assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
		// the call-end ads are stored for the phone service
		waitUntil(() -> DbHelper.getInstance(app()).getDMIds().size() == 2);
		// The user's phone number is registered as the push alias of type "mtuser".
		waitUntil(() -> "13800000001".equals(PushAgent.getInstance(app()).getAlias("mtuser")));
	}

	@Test
	public void guestsSeeNoPointsAndEmptySectionsAreHidden() throws Exception {
		// Empty focus pictures and products hide the product section and the ad pager. With no
		// login, the user manager stays hidden too.
		StubServer.data.put("focuspics", new org.json.JSONArray());
		StubServer.data.put("products", new org.json.JSONArray());
		SharePreferenceUtils.getInstance(app()).setValue("subsiteid", "1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.LL_Commodity).getVisibility() == View.GONE
				&& home.findViewById(R.id.home_ad_view).getVisibility() == View.GONE);
		assertEquals(View.GONE, home.findViewById(R.id.Grid_Commodity).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.LL_User_manager).getVisibility());
	}

	@Test
	public void aMerchantThatCannotBeReadLeavesTheOnesBeforeItShown() throws Exception {
		// Without its zhaiyao field the merchant at index 3 cannot be read, and the list keeps
		// only what was read before it: one merchant, mjcg.
		StubServer.data.getJSONArray("merchants").getJSONObject(3).remove("zhaiyao");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView biz = (ListView) home.findViewById(R.id.biz_list);
		waitUntil(() -> biz.getCount() == 1);
		assertEquals("mjcg", ((com.sellatec.usersapp.model.BizListDetail) biz.getAdapter().getItem(0)).tag);
	}

	@Test
	public void storedPushMessagesMarkTheirTilesWithBadges() throws Exception {
		login("1", "13800000001");
		// A stored message for home/game and one for my/prize give those tiles badges. Each badge
		// is the second child of its tile's parent, and the mall tile stays unbadged.
		DbHelper.getInstance(app()).MessageInsert("home", "game", 1, 1, "新游戏");
		DbHelper.getInstance(app()).MessageInsert("my", "prize", 1, 1, "新奖品");
		MainActivity home = home();
		View game = (View) home.findViewById(R.id.feature_earn_game).getParent();
		View mall = (View) home.findViewById(R.id.feature_consume_mall).getParent();
		View user = (View) home.findViewById(R.id.layout_user).getParent();
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) game).getChildAt(1).getVisibility());
		assertEquals(View.GONE, ((android.view.ViewGroup) mall).getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) user).getChildAt(1).getVisibility());
	}

	@Test
	public void tilesTabsAndButtonsOpenTheirScreens() throws Exception {
		MainActivity home = home();
		// ids and screens are matched by index, so each click must start the screen at the same
		// position.
		int[] ids = { R.id.feature_consume_mall, R.id.feature_consume_fee, R.id.feature_consume_coin, R.id.feature_earn_game,
				R.id.feature_earn_news, R.id.layout_consume, R.id.layout_user, R.id.layout_more, R.id.tv_scan, R.id.img_collection };
		String[] screens = { "Consume_Exchange", "Consume_TelProduct_ListActivity", "Consume_Biz_ListActivity",
				"Collection_GameListActivity", "CollectionMagazineListActivity", "Tab_ConsumeActivity", "Tab_UserActivitys",
				"Tab_MoreActivity", "ScanChartActivity", "Collection_OutActivity" };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(screens[i], started());
		}
		// logged call-end ads wait: the collect button opens them
		DbHelper.getInstance(app()).DMLoginsert("1", "http://www.appservice.example/upload/dm1.png", "in", "{}");
		// After a call-end ad is logged, a pause and resume makes home read it, and the collect
		// button then opens the ad screen instead.
		controller.pause().resume();
		home.findViewById(R.id.img_collection).performClick();
		assertEquals("CollectionDMActivity", started());
		home.findViewById(R.id.tv_subname).performClick();
		assertEquals("SubSiteListActivity", started());
		// Picking another subsite finishes home.
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeItemsOpenTheirDetails() throws Exception {
		MainActivity home = home();
		// News class 0 opens the list with ptype 1, class 1 opens a web page whose url ends in
		// newsid=11, and the view tagged "0" opens ptype 0.
		shadowOf((android.widget.AdapterView<?>) home.findViewById(R.id.news_classlist)).performItemClick(0);
		Intent news = nextStarted();
		assertEquals("1", news.getStringExtra("ptype"));
		shadowOf((android.widget.AdapterView<?>) home.findViewById(R.id.news_classlist)).performItemClick(1);
		assertTrue(nextStarted().getStringExtra("url").endsWith("newsid=11"));
		home.news_Click(home.findViewById(R.id.news_classlist).getRootView().findViewWithTag("0"));
		assertEquals("0", nextStarted().getStringExtra("ptype"));

		shadowOf((android.widget.AdapterView<?>) home.findViewById(R.id.Grid_Commodity)).performItemClick(1);
		ArrayList<String> proinfo = nextStarted().getStringArrayListExtra("proinfo");
		assertEquals("2", proinfo.get(0));
		assertEquals("电影票", proinfo.get(1));
		shadowOf((android.widget.AdapterView<?>) home.findViewById(R.id.biz_list)).performItemClick(0);
		Intent biz = nextStarted();
		assertEquals("mjcg", biz.getStringExtra("tag"));
		assertEquals("闽江茶馆", biz.getStringExtra("title"));

		((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		Intent banner = nextStarted();
		assertEquals("WebBroswerActivity", banner.getComponent().getShortClassName().replace(".activity.", ""));
		assertEquals("焦点图详情", banner.getStringExtra("pagetitle"));

		// back from the news list the classes reload; an empty answer empties the grid
		StubServer.data.put("newsclasses", new org.json.JSONArray());
		// Returning with result code NewsListCode reloads the news classes. The emptied stub list
		// then clears the grid.
		shadowOf(home).callOnActivityResult(0, Keys.NewsListCode, null);
		GridView classes = (GridView) home.findViewById(R.id.news_classlist);
		waitUntil(() -> classes.getCount() == 0);
	}

	@Test
	public void lunarDatesAreNamedTheChineseWay() {
		// One Calendar is reused through set. The first date is the first day of the first lunar
		// month, and the second falls nineteen days later, so it is named the twentieth.
		Calendar newYear = Calendar.getInstance();
		newYear.set(2026, Calendar.FEBRUARY, 17);
		assertEquals("正月初一", new CalendarUtil(newYear).getDay());
		assertEquals("星期二", CalendarUtil.getWeek(newYear));
		newYear.set(2026, Calendar.MARCH, 8);
		assertEquals("正月二十", new CalendarUtil(newYear).getDay());
	}
}
