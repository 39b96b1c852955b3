/*
 * Robolectric tests that drive the app's point-earning screens against the stub server's JSON
 * data. They cover call-end ads, phone and game rules, surveys, the shake sign-in, magazines and
 * red packets. Each test usually logs in, edits StubServer.data in place, opens a screen and waits
 * for its background load with waitUntil. It then clicks views and checks toasts, the next started
 * intent, the local DbHelper tables and the stub's stored balances. Because a screen reads the
 * stub data when it loads, each edit is made before the screen is opened or before the request it
 * is meant to affect.
 */
package com.sellatec.usersapp;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.ADGetActivity;
import com.sellatec.usersapp.activity.CollectionDMActivity;
import com.sellatec.usersapp.activity.CollectionMagazineDetailActivity;
import com.sellatec.usersapp.activity.CollectionMagazineListActivity;
import com.sellatec.usersapp.activity.CollectionMagazineViewActivity;
import com.sellatec.usersapp.activity.Collection_GameListActivity;
import com.sellatec.usersapp.activity.Collection_InActivity;
import com.sellatec.usersapp.activity.Collection_OutActivity;
import com.sellatec.usersapp.activity.Collection_PhoneActivity;
import com.sellatec.usersapp.activity.Collection_ResearchListActivity;
import com.sellatec.usersapp.activity.Collection_ShakeActivity;
import com.sellatec.usersapp.activity.Collection_fuwutiaokuanActivity;
import com.sellatec.usersapp.activity.HongbaoActivity;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.viewholder.CollectionInViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on the inherited helpers login, open, waitUntil, texts, toast, nextStarted and app, which
 * every test below uses.
 */
public class EarnTest extends AppTestCase {

	/**
	 * Runs before each test so that any media source the screens play reports a 500 ms clip with a
	 * zero preparation delay, rather than lacking media info in ShadowMediaPlayer.
	 */
	@Before
	public void sounds() {
		// the device plays any sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/**
	 * Reads the live user record from the stub's users array; tests compare its point string
	 * before and after a credit, for example 500 then 503 after a 3-point ad.
	 */
	static JSONObject user(String id) throws Exception {
		return StubServer.find(StubServer.data.getJSONArray("users"), "id", id);
	}

	/**
	 * Returns the live earn object, not a copy, so put and remove calls on it change what the stub
	 * serves on the next request.
	 */
	static JSONObject earn() throws Exception {
		return StubServer.data.getJSONObject("earn");
	}

	/** A call-end ad logged on the phone, as the call service logs it. */
	static int logAd(String adid, String action) throws Exception {
		// Takes the ad's picture and full JSON from the stub's dmads entry, so the local row
		// matches what the screens later show for that adid.
		JSONObject ad = StubServer.find(StubServer.data.getJSONArray("dmads"), "adid", adid);
		// The action is stored with the row; in these tests an "out" ad is worth 3 points and an
		// "in" ad 2.
		return DbHelper.getInstance(app()).DMLoginsert(adid, ad.getString("adpic"), action, ad.toString());
	}

	static String text(Dialog d, int id) {
		// Throws if the id is missing from the dialog or is not a TextView.
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The message dialog on screen (not the loading one). */
	static Dialog shown() {
		// Scans every dialog shown so far, because the loading dialog and the message dialog can
		// both be present.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only the message dialog has a positive button, so this skips closed dialogs and the
			// loading dialog.
			if (d.isShowing() && d.findViewById(R.id.positiveButton) != null) {
				return d;
			}
		}
		// Callers use the result directly, so a test fails with a NullPointerException when no
		// message dialog is showing.
		return null;
	}

	static void idle(int seconds) {
		// Moves the main looper's clock forward and runs the tasks that fall due, which drives
		// countdowns and delayed navigation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theAdPointsNotificationOpensThePagerWhoseClaimCreditsTheAd() throws Exception {
		// Two ads are logged in the order 2, 1, yet the pager is expected to hold two pages, with
		// the first page claimable for 3 points.
		login("1", "13800000001");
		logAd("2", "out");
		logAd("1", "out");
		Utils.showNotification(app(), "您有2条广告积分尚未收取", "dm", false);
		// Takes the first posted notification and replays its saved content intent, so opening it
		// checks where the notification really leads.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		CollectionDMActivity dm = open(shadowOf(n.contentIntent).getSavedIntent());
		ViewPager pager = (ViewPager) dm.findViewById(R.id.viewpagerLayout);
		waitUntil(() -> pager.getChildCount() == 2);
		assertEquals("1/2", text(dm, R.id.txtPager));
		View page = pager.getChildAt(0);
		assertEquals("查看详情\n拨打电话\n收取\n3\n铜板\n", texts(page));

		page.findViewById(R.id.ll_getadpoint).performClick();
		// Claiming one page uploads both local logs to the server, and two adlogs entries mark
		// that the upload finished.
		waitUntil(() -> StubServer.data.getJSONArray("adlogs").length() == 2);
		// Only the claimed ad is credited: 500 + 3 = 503, while the second server log keeps
		// credited "0".
		assertEquals("503", user("1").getString("point"));
		assertEquals("+3", text(dm, R.id.tv_pointadd));
		assertEquals("2/2", text(dm, R.id.txtPager));
		// The claimed row leaves the local table and the pager advances to the remaining ad.
		assertEquals(1, DbHelper.getInstance(app()).DMLogCount());
		JSONArray logs = StubServer.data.getJSONArray("adlogs");
		assertEquals("1", logs.getJSONObject(0).getString("credited"));
		assertEquals("0", logs.getJSONObject(1).getString("credited"));
	}

	@Test
	public void anAdLogIsCreditedOnceAndOnlyWithinTheDailyLimit() throws Exception {
		login("1", "13800000001");
		// Calls the API directly to get a server log id and credit it, which uses up one of
		// today's phone-ad claims.
		String logid = ApiHelper.DM_LogSave(app(), "1").getString("logid");
		assertEquals("1", ApiHelper.UserPointAdd(app(), 1, Integer.parseInt(logid), 3, 1).getString("status"));
		// A second credit for the same log id is refused with a message and not counted twice.
		assertEquals("这条广告的铜板已经收取过了", ApiHelper.UserPointAdd(app(), 1, Integer.parseInt(logid), 3, 1).getString("msg"));
		// A log id of 0 with 30 points is rejected as a wrong point count.
		assertEquals("铜板数不对", ApiHelper.UserPointAdd(app(), 1, 0, 30, 1).getString("msg"));

		// Setting the daily limit to 1 means the credit above already used today's quota, so the
		// pager claim below must be refused.
		earn().getJSONObject("limits").put("inout", 1);
		logAd("1", "in");
		CollectionDMActivity dm = open(new Intent(app(), CollectionDMActivity.class));
		ViewPager pager = (ViewPager) dm.findViewById(R.id.viewpagerLayout);
		waitUntil(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).findViewById(R.id.ll_getadpoint).performClick();
		// Even a refused claim removes the local row, so the count falls to 0 while the balance
		// stays at 503.
		waitUntil(() -> DbHelper.getInstance(app()).DMLogCount() == 0);
		assertEquals("铜板已经没有了，明天再试试", ShadowToast.getTextOfLatestToast());
		assertEquals("503", user("1").getString("point"));
	}

	@Test
	public void collectionRulesShowTheDaysLimitsAndHideUsedUpRows() throws Exception {
		login("1", "13800000001");
		// A limit of 0 is what hides the news row checked at the end.
		earn().getJSONObject("limits").put("newscheck", 0);
		Collection_OutActivity out = open(new Intent(app(), Collection_OutActivity.class));
		waitUntil(() -> text(out, R.id.txt_tel_count).equals("5"));
		String shown = texts(out.getWindow().getDecorView());
		// The rules text shows the balance of 500, the 5 phone claims left, the call and answer
		// rates, and the sign-in and game rows.
		assertTrue(shown, shown.contains("赚铜板\n您现有500铜板，今天还可以收取5次电话广告铜板\n打电话3个铜板，接电话2个铜板\n5\n每天签到5个铜板\n1\n玩游戏每天获取铜板"));
		assertEquals(View.GONE, out.findViewById(R.id.news_layout).getVisibility());
	}

	@Test
	public void theListVersionOpensTheAdAndItsCoinFliesIntoTheBadge() throws Exception {
		login("1", "13800000001");
		logAd("1", "in");
		Collection_InActivity in = open(new Intent(app(), Collection_InActivity.class));
		ListView list = (ListView) in.findViewById(R.id.mydm_list);
		// An "in" ad gives the list one row, whose text starts with the ad title.
		waitUntil(() -> list.getChildCount() == 1);
		assertTrue(texts(list).startsWith("福州家电节\n"));
		((CollectionInViewHolder) list.getChildAt(0).getTag()).buyBtn.performClick();
		// The row's button does not credit anything itself; it starts ADGetActivity with the ad's
		// points and button label as extras.
		Intent ask = nextStarted();
		assertEquals("2", ask.getStringExtra("adpoint"));
		assertEquals("拨打电话", ask.getStringExtra("adtelname"));

		ADGetActivity get = open(ask);
		assertEquals("查看详情\n拨打电话\n收取\n2\n铜板\n", texts(get.getWindow().getDecorView()));
		get.findViewById(R.id.ll_getadpoint).performClick();
		// Claiming in ADGetActivity only finishes it with a result; the list screen does the
		// crediting.
		assertTrue(get.isFinishing());
		// Robolectric does not pass results between activities, so the test hands the finished
		// activity's result to the list screen.
		shadowOf(in).receiveResult(ask, shadowOf(get).getResultCode(), shadowOf(get).getResultIntent());
		waitUntil(() -> "收取铜板成功".equals(ShadowToast.getTextOfLatestToast()));
		// The "in" ad adds 2 points, giving 502.
		assertEquals("502", user("1").getString("point"));
		// After 3 seconds the list screen opens the rules screen and finishes itself.
		idle(3);
		assertEquals(Collection_OutActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(in.isFinishing());
	}

	@Test
	public void earnByPhoneShowsItsPageTips() throws Exception {
		login("1", "13800000001");
		Collection_PhoneActivity phone = open(new Intent(app(), Collection_PhoneActivity.class));
		// The tips line comes from the stub's page tips, so the test waits for it after the screen
		// opens.
		waitUntil(() -> text(phone, R.id.tv_page_tips).equals("接打电话看广告，每天最多收取5次铜板"));
		assertEquals("接打电话赚铜板", text(phone, R.id.title_tv));
	}

	@Test
	public void gamesArePagedAndARowOpensItsGame() throws Exception {
		login("1", "13800000001");
		Collection_GameListActivity games = open(new Intent(app(), Collection_GameListActivity.class));
		ListView list = (ListView) games.findViewById(R.id.game_list);
		// The first page holds 4 games.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, games.findViewById(R.id.layout_gamebanner).getVisibility());
		// a failed page says so and can be asked for again
		Object stored = earn().remove("games");
		games.findViewById(R.id.btn_loadmore).performClick();
		waitUntil(() -> "数据加载失败".equals(toast()));
		// After a failure the load-more button stays visible, so the same page can be requested
		// again.
		assertEquals(View.VISIBLE, games.findViewById(R.id.btn_loadmore).getVisibility());
		earn().put("games", stored);
		games.findViewById(R.id.btn_loadmore).performClick();
		// The retried page adds one game, making 5, and the next click finds no more data and
		// hides the button.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		games.findViewById(R.id.btn_loadmore).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, games.findViewById(R.id.btn_loadmore).getVisibility());

		// Passing a null view at position 3 opens that game in the web browser screen, with its id
		// in the url and its title as an extra.
		list.performItemClick(null, 3, 0);
		Intent game = nextStarted();
		assertEquals(WebBroswerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://www.appservice.example/app_service/webapp/game.aspx?id=3", game.getStringExtra("url"));
		assertEquals("跳一跳", game.getStringExtra("title"));
		games.findViewById(R.id.right_img).performClick();
		// The share button starts a chooser, and the actual send intent is the one wrapped in its
		// EXTRA_INTENT extra.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("精彩休闲小游戏，有奖赚铜板，你停不下来了吧 ", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aGameWithTipsAsksFirstAndTheBannerCarriesTheToken() throws Exception {
		login("1", "13800000001");
		Collection_GameListActivity games = open(new Intent(app(), Collection_GameListActivity.class));
		ListView list = (ListView) games.findViewById(R.id.game_list);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		// The game at position 2 has tips, so a tap first shows a confirm dialog and starts
		// nothing until it is accepted.
		list.performItemClick(null, 2, 0);
		Dialog ask = shown();
		assertEquals("每局消耗1铜板，确定开始吗？", text(ask, R.id.message));
		assertEquals(null, nextStarted());
		ask.findViewById(R.id.positiveButton).performClick();
		assertEquals("http://www.appservice.example/app_service/webapp/game.aspx?id=2", nextStarted().getStringExtra("url"));

		games.findViewById(R.id.layout_gamebanner).performClick();
		// The banner link carries the logged-in user's token, read back through Utils.getToken for
		// the comparison.
		assertEquals("http://www.appservice.example/app_service/webapp/game_event.aspx?token=" + Utils.getToken(app()),
				nextStarted().getStringExtra("url"));
	}

	@Test
	public void aBannerWithoutALinkAndTheFooterIgnoreRowTaps() throws Exception {
		login("1", "13800000001");
		// An empty banner url must still leave the banner visible while making taps on it do
		// nothing.
		earn().getJSONObject("gamebanner").put("url", "");
		Collection_GameListActivity games = open(new Intent(app(), Collection_GameListActivity.class));
		ListView list = (ListView) games.findViewById(R.id.game_list);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, games.findViewById(R.id.layout_gamebanner).getVisibility());
		// Unlike the earlier test, these taps pass the row views themselves, and with the emptied
		// banner url neither tap starts an activity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(3), 3, 0);
		assertEquals(null, nextStarted());
	}

	@Test
	public void surveysLoadTheSurveyPageWithTheUsersToken() throws Exception {
		login("1", "13800000001");
		Collection_ResearchListActivity research = open(new Intent(app(), Collection_ResearchListActivity.class));
		WebView web = (WebView) research.findViewById(R.id.webdetail_view);
		// The survey page is loaded as soon as the screen opens and includes the user's token; the
		// tips arrive later from the stub.
		assertEquals("http://www.appservice.example/app_service/webapp/research_list.aspx?token=" + Utils.getToken(app()),
				shadowOf(web).getLastLoadedUrl());
		waitUntil(() -> text(research, R.id.tv_page_tips).equals("认真答完问卷即可获得铜板"));
		assertEquals("有奖调查", text(research, R.id.title_tv));
	}

	@Test
	public void theAgreementLoadsItsPageWithItsOwnTips() throws Exception {
		// Page tips are keyed by the screen's simple class name; this screen needs no login to
		// load them.
		StubServer.data.getJSONObject("pagetips").put("Collection_fuwutiaokuanActivity", "请仔细阅读协议");
		Collection_fuwutiaokuanActivity terms = open(new Intent(app(), Collection_fuwutiaokuanActivity.class));
		WebView web = (WebView) terms.findViewById(R.id.webdetail_view);
		// The agreement page address is fixed and does not depend on the stub data.
		assertEquals("http://www.shop-app.example/app_service/webapp/faq_detail.aspx?newsid=838", shadowOf(web).getLastLoadedUrl());
		assertEquals("用户协议", text(terms, R.id.title_tv));
		waitUntil(() -> text(terms, R.id.tv_page_tips).length() > 0);
		assertEquals("请仔细阅读协议", text(terms, R.id.tv_page_tips));
	}

	@Test
	public void aShakeSignsInOncePerDayWithAnAdAndItsPoints() throws Exception {
		login("1", "13800000001");
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no accelerometer by default, so one is registered before the shake
		// screen asks for it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Collection_ShakeActivity shake = open(new Intent(app(), Collection_ShakeActivity.class));
		shakePhone(sensors);
		// Sign-in runs a delay after the shake, so the clock is moved 2 seconds forward before
		// waiting for the toast.
		idle(2);
		waitUntil(() -> "签到成功，获得5铜板".equals(ShadowToast.getTextOfLatestToast()));
		// The first shake of the day adds 5 points, shows the ad picture and its link text.
		assertEquals("505", user("1").getString("point"));
		assertEquals("+5", text(shake, R.id.tv_pointadd));
		assertEquals(View.VISIBLE, shake.findViewById(R.id.ll_adpic).getVisibility());
		assertEquals("看看活动", text(shake, R.id.tv_weburl));
		// After a successful sign-in the screen unregisters its sensor listener, so further events
		// reach nothing.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// A second screen on the same day gets the already-signed-in message, the balance stays
		// 505 and no ad is shown.
		Collection_ShakeActivity later = open(new Intent(app(), Collection_ShakeActivity.class));
		shakePhone(sensors);
		idle(2);
		waitUntil(() -> "今天已经签到过了，明天再来摇一摇吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("505", user("1").getString("point"));
		assertEquals(View.GONE, later.findViewById(R.id.ll_adpic).getVisibility());
	}

	/**
	 * Sends a resting reading with only gravity on z, then one with 25 on x, so the listener sees
	 * a sudden jump between two consecutive events.
	 */
	private static void shakePhone(SensorManager sensors) {
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 25f, 0, 9.8f }).build());
	}

	@Test
	public void aMagazineCoverOpensItsPagesAndAPageLinkGivesItsPointsOnce() throws Exception {
		login("1", "13800000001");
		// Stores a new-issue message for magazine 1, which is what makes the first row show its
		// badge.
		DbHelper.getInstance(app()).MessageInsert("home", "magazine", 1, 0, "新刊");
		CollectionMagazineListActivity mags = open(new Intent(app(), CollectionMagazineListActivity.class));
		ListView list = (ListView) mags.findViewById(R.id.magazine_list);
		waitUntil(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_badgeview1).getVisibility());
		assertEquals("更新到1刊\n", texts(row));
		row.findViewById(R.id.img_logo1).performClick();
		// Tapping the cover clears that message from the local table before the detail screen
		// starts.
		assertTrue(!DbHelper.getInstance(app()).MessageSelectAll("home", "magazine", 1));
		Intent read = nextStarted();
		assertEquals("1", read.getStringExtra("magazineid"));

		CollectionMagazineDetailActivity detail = open(read);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpagerLayout);
		waitUntil(() -> pager.getChildCount() > 0);
		assertEquals("1/3", text(detail, R.id.txtPager));
		// Opening the detail screen records a read on the server, shown by readcount appearing on
		// the stub's magazine.
		waitUntil(() -> earn().getJSONArray("magazines").getJSONObject(0).has("readcount"));
		WebView page = (WebView) pager.getChildAt(0);
		assertEquals("http://www.appservice.example/app_service/webapp/magazine_page.aspx?id=1&page=1", shadowOf(page).getLastLoadedUrl());
		// The test gives the page's WebViewClient a link in the app's point scheme, as a page
		// would, to trigger the reading reward.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "getmagazinepoint://1|2|0");
		waitUntil(() -> "阅读奖励4铜板".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+4", text(detail, R.id.tv_pointadd));
		// The same link again is refused as already claimed, so the balance is 500 + 4 = 504.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "getmagazinepoint://1|2|0");
		waitUntil(() -> "这一页的铜板已经领过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("504", user("1").getString("point"));

		pager.setCurrentItem(2);
		// Leaving on the third page saves the position, so the reopened screen asks whether to
		// continue and jumps to 3/3 when accepted.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		CollectionMagazineDetailActivity again = open(read);
		assertEquals("是否继续上次浏览？", text(shown(), R.id.message));
		shown().findViewById(R.id.positiveButton).performClick();
		assertEquals("3/3", text(again, R.id.txtPager));
	}

	@Test
	public void aMagazineWithIssuesListsThemAndALinkedOneOpensItsPage() throws Exception {
		login("1", "13800000001");
		CollectionMagazineListActivity mags = open(new Intent(app(), CollectionMagazineListActivity.class));
		ListView list = (ListView) mags.findViewById(R.id.magazine_list);
		waitUntil(() -> list.getChildCount() == 2);
		// The third cover in the row is a plain link and opens its page in the web browser screen.
		list.getChildAt(0).findViewById(R.id.img_logo3).performClick();
		assertEquals("http://www.appservice.example/app_service/webapp/guide.aspx", nextStarted().getStringExtra("url"));
		// The second cover is a magazine with issues and opens the magazine view screen.
		list.getChildAt(0).findViewById(R.id.img_logo2).performClick();

		CollectionMagazineViewActivity view = open(nextStarted());
		waitUntil(() -> text(view, R.id.title_tv).equals("鹭岛旅游"));
		assertEquals("鹭岛旅游\n鹭岛旅游\n厦门玩全攻略\n鹭岛旅游每月一期\n鹭岛旅游·春季刊\n", texts(view.getWindow().getDecorView()));
		assertEquals(View.GONE, view.findViewById(R.id.btnView).getVisibility());
		((ViewGroup) view.findViewById(R.id.layout_subcontainer)).getChildAt(0).performClick();
		Intent issue = nextStarted();
		assertEquals("3", issue.getStringExtra("magazineid"));
		assertEquals(2, issue.getStringExtra("pagesurl").split(",").length);
	}

	@Test
	public void aFailedMagazinePageSaysSoAndCanBePulledForAgain() throws Exception {
		// Runs without logging in, since loading the list needs no user.
		JSONArray all = earn().getJSONArray("magazines");
		for (int i = 0; i < 3; i++) {
			// Each of the three entries is a new copy of magazines[3] with ids 6, 7 and 8, so the
			// data reaches past the first page.
			all.put(new JSONObject(all.getJSONObject(3).toString()).put("id", String.valueOf(6 + i)).put("title", "第" + i + "刊"));
		}
		CollectionMagazineListActivity mags = open(new Intent(app(), CollectionMagazineListActivity.class));
		ListView list = (ListView) mags.findViewById(R.id.magazine_list);
		// The first page gives two rows; each row holds several covers, so the count is of rows,
		// not magazines.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Removing the magazines makes the pull-up request fail; restoring them lets the second
		// pull add one more row.
		Object stored = earn().remove("magazines");
		ExchangeTest.pullUp(mags, list);
		waitUntil(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		earn().put("magazines", stored);
		ExchangeTest.pullUp(mags, list);
		waitUntil(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void aMissingMagazineSaysSoAndItsShareDoesNothing() throws Exception {
		login("1", "13800000001");
		// Id 99 has no stub entry, so the screen reports it as missing.
		CollectionMagazineViewActivity view = open(new Intent(app(), CollectionMagazineViewActivity.class).putExtra("id", "99"));
		waitUntil(() -> "杂志不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Without a loaded magazine the share button starts nothing.
		view.findViewById(R.id.right_img).performClick();
		assertEquals(null, nextStarted());
	}

	@Test
	public void aGuestIsSentToLoginFromAnyMagazineCover() throws Exception {
		// No login here, so any cover tap sends the guest to the login screen and closes the list.
		CollectionMagazineListActivity mags = open(new Intent(app(), CollectionMagazineListActivity.class));
		ListView list = (ListView) mags.findViewById(R.id.magazine_list);
		waitUntil(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.img_logo1).performClick();
		assertEquals("com.sellatec.usersapp.activity.User_LoginActivity", nextStarted().getComponent().getClassName());
		assertTrue(mags.isFinishing());
	}

	@Test
	public void redPacketsShowTheBagAndAGrabTakesOneAfterTheCountdown() throws Exception {
		login("1", "13800000001");
		HongbaoActivity bags = open(new Intent(app(), HongbaoActivity.class));
		ListView grabbed = (ListView) bags.findViewById(R.id.List_user);
		waitUntil(() -> grabbed.getChildCount() == 1);
		// The grabbed list shows the phone number masked, the time and the points of each grab
		// already made.
		assertEquals("138****0002\n2026-03-01 10:00\n+8\n", texts(grabbed.getChildAt(0)));
		assertEquals("10个", text(bags, R.id.Txt_totle));
		assertEquals("9个", text(bags, R.id.Txt_remain));
		assertEquals("来自闽江茶馆\n闽江茶馆开业大吉\n", texts(((ViewGroup) bags.findViewById(R.id.viewpager)).getChildAt(0)));

		// A grab opens an alert dialog whose countdown view appears first; the three 1-second
		// idles run that countdown out before the grab is sent.
		bags.findViewById(R.id.Rel_qiang).performClick();
		TextView countdown = (TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.Txt_se);
		waitUntil(() -> countdown.getVisibility() == View.VISIBLE);
		idle(1);
		idle(1);
		idle(1);
		waitUntil(() -> "恭喜您抢到8铜板".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> text(bags, R.id.Txt_remain).equals("8个"));
		// The grab credits 8 points, giving 508, and the remaining count falls from 9 to 8.
		assertEquals("508", user("1").getString("point"));
	}

	@Test
	public void aFailedRedPacketLoadClosesTheLoadingWithoutACrash() throws Exception {
		login("1", "13800000001");
		// An empty bag list is what the loading step must cope with.
		earn().put("redbags", new JSONArray());
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects uncaught exceptions from any thread so a crash in the background load fails the
		// assertion below instead of stopping the run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			HongbaoActivity bags = open(new Intent(app(), HongbaoActivity.class));
			// Waits until the loading dialog closes or a crash is recorded, so the test cannot
			// wait forever after a crash.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || !crashes.isEmpty());
			assertEquals("[]", crashes.toString());
			// With no bag loaded the remaining count stays empty.
			assertEquals("", text(bags, R.id.Txt_remain));
			// with no bag a grab has nothing to take
			bags.findViewById(R.id.Rel_qiang).performClick();
			assertEquals("红包已经被抢光了", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restores the previous handler so later tests keep the normal crash handling.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
