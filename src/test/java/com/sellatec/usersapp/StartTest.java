/*
 * Follows the app from launch: splash, guide, city choice and the location lookup, then the
 * consume tab, the login gate and the cached-reply fallback. Runs share state through FileService
 * config, SharePreferenceUtils, the DbHelper database and StubServer data. The splash decides
 * where to go from that state. On a first run it opens the guide, and once the database version
 * has been recorded it opens city choice. A stored city id then leads to the main screen.
 */
package com.sellatec.usersapp;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.LogoActivity;
import com.sellatec.usersapp.activity.Page_NoActivity;
import com.sellatec.usersapp.activity.SearchsActivity;
import com.sellatec.usersapp.activity.SubSiteListActivity;
import com.sellatec.usersapp.activity.Tab_ConsumeActivity;
import com.sellatec.usersapp.activity.WhatsNewActivity;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.HttpHelp;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.MyScrollLayout;
import com.sellatec.usersapp.service.ServiceCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	private static String extra(Intent intent, String key) {
		return intent.getStringExtra(key);
	}

	@Test
	public void splashSavesAppInfoCountsDownAndOpensTheGuideOnFirstRun() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The splash starts the callback service as soon as it is set up.
		assertEquals(ServiceCallBack.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals("用户端 v1.0", ((TextView) logo.findViewById(R.id.versionNumber)).getText().toString());
		// The countdown starts at 3 seconds.
		assertEquals("3", ((TextView) logo.findViewById(R.id.txtCounter)).getText().toString());
		// App info is fetched asynchronously and saved to config before the countdown matters.
		waitUntil(() -> !FileService.readConfig(app(), FileService.appinfofileName, "appdataver").isEmpty());
		// Idling 4 seconds lets the 3-second countdown end.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent next = nextStarted();
		assertEquals(WhatsNewActivity.class.getName(), next.getComponent().getClassName());
		// isrepeat "0" marks the guide as shown on a first run.
		assertEquals("0", extra(next, "isrepeat"));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void laterStartsGoToTheCityChoiceUntilACityIsChosenThenHome() throws Exception {
		// Recording the database version makes the next start a later start, so the guide is
		// skipped.
		DbHelper.getInstance(app()).AddDbVerison();
		Robolectric.buildActivity(LogoActivity.class).setup();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// No city is stored yet, so the splash opens city choice.
		assertEquals(SubSiteListActivity.class.getName(), nextStarted().getComponent().getClassName());

		SharePreferenceUtils.getInstance(app()).setValue("subsiteid", "1");
		// With a city id stored, the same selection step goes to the main screen.
		Utils.selectSubSite(app());
		assertEquals("com.sellatec.usersapp.activity.MainActivity", nextStarted().getComponent().getClassName());
	}

	@Test
	public void guideShowsEachPictureWithItsIndicatorAndLeavesFromTheLastPage() throws Exception {
		WhatsNewActivity guide = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
		MyScrollLayout pages = (MyScrollLayout) guide.findViewById(R.id.ScrollLayout);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.layoutpage_indicator);
		// The guide has five pages. The dot of the current page is the one disabled.
		assertEquals(5, pages.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		// Moving to page 1 re-enables dot 0 and disables dot 1; changing pages starts nothing.
		guide.OnViewChange(1);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		assertNull(nextStarted());

		long now = SystemClock.uptimeMillis();
		// A press on the fifth and last page leaves the guide for city choice.
		pages.getChildAt(4).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(SubSiteListActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void cityChoiceListsTheServersCitiesAndStoresTheChoice() throws Exception {
		SubSiteListActivity cities = Robolectric.buildActivity(SubSiteListActivity.class).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.subsite_list);
		// The city list holds the server's two cities once it has loaded.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, cities.findViewById(R.id.back_img).getVisibility());
		assertEquals("选择城市", ((TextView) cities.findViewById(R.id.title_tv)).getText().toString());
		// Choosing the second row stores city id 2 and its name, then opens the main screen.
		shadowOf(list).performItemClick(1);
		assertEquals("2", SharePreferenceUtils.getInstance(app()).getValue("subsiteid"));
		assertEquals("厦门市", SharePreferenceUtils.getInstance(app()).getValue("subsitename"));
		assertEquals("com.sellatec.usersapp.activity.MainActivity", nextStarted().getComponent().getClassName());
		assertTrue(cities.isFinishing());
	}

	@Test
	public void theCurrentPositionPicksTheNearestCityForAdsAndShowsIt() throws Exception {
		Location xiamen = new Location(LocationManager.NETWORK_PROVIDER);
		xiamen.setLatitude(24.5);
		xiamen.setLongitude(118.1);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The network provider reports a last known position of 24.5, 118.1.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, xiamen);
		SubSiteListActivity cities = Robolectric.buildActivity(SubSiteListActivity.class).setup().get();
		TextView tips = (TextView) cities.findViewById(R.id.tv_page_tips);
		waitUntil(() -> tips.getText().toString().equals("当前位置：厦门市"));
		// The nearest city's id is stored under its own key, apart from the chosen city, and the
		// latitude is stored as text.
		assertEquals("2", SharePreferenceUtils.getInstance(app()).getValue("subsiteidlocataion"));
		assertEquals("24.5", SharePreferenceUtils.getInstance(app()).getValue("location_lat"));
	}

	@Test
	public void consumeTabShowsTheUsersConsumeLimit() throws Exception {
		login("1", "13800000001");
		Tab_ConsumeActivity tab = Robolectric.buildActivity(Tab_ConsumeActivity.class).setup().get();
		TextView ad = (TextView) tab.findViewById(R.id.txt_collection_ad);
		// The tab loads the user's 500 points and the daily limit of 200 into one message.
		waitUntil(() -> ad.getText().toString().equals("您有500铜板，每日最多可消费200铜板"));
		assertEquals("花铜板", ((TextView) tab.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void placeholderScreensShowTheirTitlesAndTheLoginGateSendsGuestsToLogin() throws Exception {
		// The search screen opens without a login.
		SearchsActivity search = Robolectric.buildActivity(SearchsActivity.class).setup().get();
		assertEquals("搜索", ((TextView) search.findViewById(R.id.title_tv)).getText().toString());

		login("1", "13800000001");
		Page_NoActivity page = Robolectric.buildActivity(Page_NoActivity.class).setup().get();
		assertEquals("程序猿们很努力", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
		// A logged-in user stays on the screen.
		assertFalse(page.isFinishing());

		// With login config cleared, the same screen finishes itself and opens login.
		FileService.clearLoginConfig(page);
		Page_NoActivity guest = Robolectric.buildActivity(Page_NoActivity.class).setup().get();
		assertTrue(guest.isFinishing());
		assertEquals("com.sellatec.usersapp.activity.User_LoginActivity", nextStarted().getComponent().getClassName());
	}

	@Test
	public void cachedRequestsFallBackToTheStoredReplyWhenTheServerFails() throws Exception {
		JSONObject first = ApiHelper.DM_GetAll(app());
		// The first call reaches the server and gets two ads.
		assertEquals(2, first.getJSONArray("list").length());
		StubServer.data.remove("dmads");
		// With the ads removed the server fails, and the stored reply from the first call is
		// returned unchanged.
		JSONObject offline = ApiHelper.DM_GetAll(app());
		assertEquals(first.toString(), offline.toString());
		// a reply that is no JSON (a web page) leaves the stored reply as it was
		HttpHelp help = HttpHelp.getInstance(app());
		// Seeds the cache for this url, so the network form has a stored reply to fall back on.
		DbHelper.getInstance(app()).insert(ApiConfig.urlAboutme, first.toString().getBytes());
		assertEquals(first.toString(), help.commonGetUrlRequest(ApiConfig.urlAboutme, HttpHelp.TYPE_NETWORK).toString());
		// The one-argument form returns the cached reply.
		assertEquals(first.toString(), help.commonGetUrlRequest(ApiConfig.urlAboutme).toString());
		// the one-argument form only reads the cache
		assertNull(HttpHelp.getInstance(app()).commonGetUrlRequest(ApiConfig.urlAppUseCount + "?appid=1"));
	}
}
