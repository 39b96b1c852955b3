package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.ADGetActivity;
import com.sellatec.usersapp.activity.CollectionDMActivity;
import com.sellatec.usersapp.activity.Collection_InActivity;
import com.sellatec.usersapp.activity.Collection_GameListActivity;
import com.sellatec.usersapp.activity.Collection_PhoneActivity;
import com.sellatec.usersapp.activity.Collection_ResearchListActivity;
import com.sellatec.usersapp.activity.Collection_ShakeActivity;
import com.sellatec.usersapp.activity.Collection_fuwutiaokuanActivity;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.activity.Collection_OutActivity;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.viewholder.CollectionInViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EarnTest extends AppTestCase {

	@Before
	public void sounds() {
		// the device plays any sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	static JSONObject user(String id) throws Exception {
		return StubServer.find(StubServer.data.getJSONArray("users"), "id", id);
	}

	static JSONObject earn() throws Exception {
		return StubServer.data.getJSONObject("earn");
	}

	/** A call-end ad logged on the phone, as the call service logs it. */
	static int logAd(String adid, String action) throws Exception {
		JSONObject ad = StubServer.find(StubServer.data.getJSONArray("dmads"), "adid", adid);
		return DbHelper.getInstance(app()).DMLoginsert(adid, ad.getString("adpic"), action, ad.toString());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theAdPointsNotificationOpensThePagerWhoseClaimCreditsTheAd() throws Exception {
		login("1", "13800000001");
		logAd("2", "out");
		logAd("1", "out");
		Utils.showNotification(app(), "您有2条广告积分尚未收取", "dm", false);
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		CollectionDMActivity dm = open(shadowOf(n.contentIntent).getSavedIntent());
		ViewPager pager = (ViewPager) dm.findViewById(R.id.viewpagerLayout);
		waitUntil(() -> pager.getChildCount() == 2);
		assertEquals("1/2", text(dm, R.id.txtPager));
		View page = pager.getChildAt(0);
		assertEquals("查看详情\n拨打电话\n收取\n3\n铜板\n", texts(page));

		page.findViewById(R.id.ll_getadpoint).performClick();
		waitUntil(() -> StubServer.data.getJSONArray("adlogs").length() == 2);
		assertEquals("503", user("1").getString("point"));
		assertEquals("+3", text(dm, R.id.tv_pointadd));
		assertEquals("2/2", text(dm, R.id.txtPager));
		assertEquals(1, DbHelper.getInstance(app()).DMLogCount());
		JSONArray logs = StubServer.data.getJSONArray("adlogs");
		assertEquals("1", logs.getJSONObject(0).getString("credited"));
		assertEquals("0", logs.getJSONObject(1).getString("credited"));
	}

	@Test
	public void anAdLogIsCreditedOnceAndOnlyWithinTheDailyLimit() throws Exception {
		login("1", "13800000001");
		String logid = ApiHelper.DM_LogSave(app(), "1").getString("logid");
		assertEquals("1", ApiHelper.UserPointAdd(app(), 1, Integer.parseInt(logid), 3, 1).getString("status"));
		assertEquals("这条广告的铜板已经收取过了", ApiHelper.UserPointAdd(app(), 1, Integer.parseInt(logid), 3, 1).getString("msg"));
		assertEquals("铜板数不对", ApiHelper.UserPointAdd(app(), 1, 0, 30, 1).getString("msg"));

		earn().getJSONObject("limits").put("inout", 1);
		logAd("1", "in");
		CollectionDMActivity dm = open(new Intent(app(), CollectionDMActivity.class));
		ViewPager pager = (ViewPager) dm.findViewById(R.id.viewpagerLayout);
		waitUntil(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).findViewById(R.id.ll_getadpoint).performClick();
		waitUntil(() -> DbHelper.getInstance(app()).DMLogCount() == 0);
		assertEquals("铜板已经没有了，明天再试试", ShadowToast.getTextOfLatestToast());
		assertEquals("503", user("1").getString("point"));
	}

	@Test
	public void collectionRulesShowTheDaysLimitsAndHideUsedUpRows() throws Exception {
		login("1", "13800000001");
		earn().getJSONObject("limits").put("newscheck", 0);
		Collection_OutActivity out = open(new Intent(app(), Collection_OutActivity.class));
		waitUntil(() -> text(out, R.id.txt_tel_count).equals("5"));
		String shown = texts(out.getWindow().getDecorView());
		assertTrue(shown, shown.contains("赚铜板\n您现有500铜板，今天还可以收取5次电话广告铜板\n打电话3个铜板，接电话2个铜板\n5\n每天签到5个铜板\n1\n玩游戏每天获取铜板"));
		assertEquals(View.GONE, out.findViewById(R.id.news_layout).getVisibility());
	}

	@Test
	public void theListVersionOpensTheAdAndItsCoinFliesIntoTheBadge() throws Exception {
		login("1", "13800000001");
		logAd("1", "in");
		Collection_InActivity in = open(new Intent(app(), Collection_InActivity.class));
		ListView list = (ListView) in.findViewById(R.id.mydm_list);
		waitUntil(() -> list.getChildCount() == 1);
		assertTrue(texts(list).startsWith("福州家电节\n"));
		((CollectionInViewHolder) list.getChildAt(0).getTag()).buyBtn.performClick();
		Intent ask = nextStarted();
		assertEquals("2", ask.getStringExtra("adpoint"));
		assertEquals("拨打电话", ask.getStringExtra("adtelname"));

		ADGetActivity get = open(ask);
		assertEquals("查看详情\n拨打电话\n收取\n2\n铜板\n", texts(get.getWindow().getDecorView()));
		get.findViewById(R.id.ll_getadpoint).performClick();
		assertTrue(get.isFinishing());
		shadowOf(in).receiveResult(ask, shadowOf(get).getResultCode(), shadowOf(get).getResultIntent());
		waitUntil(() -> "收取铜板成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("502", user("1").getString("point"));
		idle(3);
		assertEquals(Collection_OutActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(in.isFinishing());
	}

	@Test
	public void earnByPhoneShowsItsPageTips() throws Exception {
		login("1", "13800000001");
		Collection_PhoneActivity phone = open(new Intent(app(), Collection_PhoneActivity.class));
		waitUntil(() -> text(phone, R.id.tv_page_tips).equals("接打电话看广告，每天最多收取5次铜板"));
		assertEquals("接打电话赚铜板", text(phone, R.id.title_tv));
	}

	@Test
	public void gamesArePagedAndARowOpensItsGame() throws Exception {
		login("1", "13800000001");
		Collection_GameListActivity games = open(new Intent(app(), Collection_GameListActivity.class));
		ListView list = (ListView) games.findViewById(R.id.game_list);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, games.findViewById(R.id.layout_gamebanner).getVisibility());
		games.findViewById(R.id.btn_loadmore).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 5);
		games.findViewById(R.id.btn_loadmore).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, games.findViewById(R.id.btn_loadmore).getVisibility());

		list.performItemClick(null, 3, 0);
		Intent game = nextStarted();
		assertEquals(WebBroswerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://www.appservice.example/app_service/webapp/game.aspx?id=3", game.getStringExtra("url"));
		assertEquals("跳一跳", game.getStringExtra("title"));
	}

	@Test
	public void aGameWithTipsAsksFirstAndTheBannerCarriesTheToken() throws Exception {
		login("1", "13800000001");
		Collection_GameListActivity games = open(new Intent(app(), Collection_GameListActivity.class));
		ListView list = (ListView) games.findViewById(R.id.game_list);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(null, 2, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("每局消耗1铜板，确定开始吗？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		assertEquals(null, nextStarted());
		ask.findViewById(R.id.positiveButton).performClick();
		assertEquals("http://www.appservice.example/app_service/webapp/game.aspx?id=2", nextStarted().getStringExtra("url"));

		games.findViewById(R.id.layout_gamebanner).performClick();
		assertEquals("http://www.appservice.example/app_service/webapp/game_event.aspx?token=" + Utils.getToken(app()),
				nextStarted().getStringExtra("url"));
	}

	@Test
	public void surveysLoadTheSurveyPageWithTheUsersToken() throws Exception {
		login("1", "13800000001");
		Collection_ResearchListActivity research = open(new Intent(app(), Collection_ResearchListActivity.class));
		WebView web = (WebView) research.findViewById(R.id.webdetail_view);
		assertEquals("http://www.appservice.example/app_service/webapp/research_list.aspx?token=" + Utils.getToken(app()),
				shadowOf(web).getLastLoadedUrl());
		waitUntil(() -> text(research, R.id.tv_page_tips).equals("认真答完问卷即可获得铜板"));
		assertEquals("有奖调查", text(research, R.id.title_tv));
	}

	@Test
	public void theAgreementLoadsItsPageWithItsOwnTips() throws Exception {
		StubServer.data.getJSONObject("pagetips").put("Collection_fuwutiaokuanActivity", "请仔细阅读协议");
		Collection_fuwutiaokuanActivity terms = open(new Intent(app(), Collection_fuwutiaokuanActivity.class));
		WebView web = (WebView) terms.findViewById(R.id.webdetail_view);
		assertEquals("http://www.shop-app.example/app_service/webapp/faq_detail.aspx?newsid=838", shadowOf(web).getLastLoadedUrl());
		assertEquals("用户协议", text(terms, R.id.title_tv));
		waitUntil(() -> text(terms, R.id.tv_page_tips).length() > 0);
		assertEquals("请仔细阅读协议", text(terms, R.id.tv_page_tips));
	}

	@Test
	public void aShakeSignsInOncePerDayWithAnAdAndItsPoints() throws Exception {
		login("1", "13800000001");
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Collection_ShakeActivity shake = open(new Intent(app(), Collection_ShakeActivity.class));
		shakePhone(sensors);
		idle(2);
		waitUntil(() -> "签到成功，获得5铜板".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("505", user("1").getString("point"));
		assertEquals("+5", text(shake, R.id.tv_pointadd));
		assertEquals(View.VISIBLE, shake.findViewById(R.id.ll_adpic).getVisibility());
		assertEquals("看看活动", text(shake, R.id.tv_weburl));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		Collection_ShakeActivity later = open(new Intent(app(), Collection_ShakeActivity.class));
		shakePhone(sensors);
		idle(2);
		waitUntil(() -> "今天已经签到过了，明天再来摇一摇吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("505", user("1").getString("point"));
		assertEquals(View.GONE, later.findViewById(R.id.ll_adpic).getVisibility());
	}

	private static void shakePhone(SensorManager sensors) {
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 25f, 0, 9.8f }).build());
	}
}
