/*
 * Checks the app's background work against StubServer's data under Robolectric. Push messages are
 * delivered through PushAgent. PhoneStatusService reacts to call states set on the shadow
 * TelephonyManager. ADActivity starts ADServer, which uploads ad logs. ServiceCallBack reminds the
 * user of uncollected points and reacts to unlock and screen-off. Boot starts the services and a
 * repeating alarm, and the splash screen counts an app open. Ads are first copied from the server
 * into DbHelper, the way the home screen stores them. Work posted by background tasks runs only
 * when a test idles or advances the main looper.
 */
package com.sellatec.usersapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sellatec.usersapp.activity.ADActivity;
import com.sellatec.usersapp.activity.LogoActivity;
import com.sellatec.usersapp.activity.User_MessageListActivity;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.ADServer;
import com.sellatec.usersapp.service.PhoneStatusService;
import com.sellatec.usersapp.service.ServiceCallBack;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, call-end ads, the points reminder, screen events, the ad-log upload and boot start. */
public class BackgroundTest extends AppTestCase {

	// ---- push messages ----

	@Test
	public void pushShowsToastsAndNotifiesTheUsersMessage() throws Exception {
		login("1", "13800000001");
		PushAgent push = PushAgent.getInstance(app());
		// Push messages reach the app's handlers only once the agent is enabled.
		push.enable(); // as MainActivity does
		assertTrue(push.deliverCustomMessage("toast://今天签到送铜板"));
		idle();
		assertEquals("今天签到送铜板", ShadowToast.getTextOfLatestToast());

		// The message is addressed to page "my", module "mymessage", content 7 and user 1. It is
		// stored locally and raises a notification that opens the message list.
		push.deliverCustomMessage(message("my", "mymessage", 7, 1, "您的兑换已发货"));
		idle();
		assertTrue(DbHelper.getInstance(app()).MessageSelectAll("my", "mymessage", 7));
		Notification n = notifications().get(0);
		assertEquals("您的兑换已发货", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(User_MessageListActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		push.clickNotification("toast://活动开始了");
		assertEquals("活动开始了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushKeepsMessagesForEveryoneAndForTheLoggedInUserOnly() throws Exception {
		login("1", "13800000001");
		PushAgent push = PushAgent.getInstance(app());
		push.enable();
		// The user ids are 0, 1 and 2 while uid 1 is logged in. Only the messages for 0 and 1 are
		// kept.
		push.deliverCustomMessage(message("home", "magazine", 3, 0, ""));
		push.deliverCustomMessage(message("home", "biz", 4, 1, ""));
		push.deliverCustomMessage(message("home", "exchange", 5, 2, ""));
		idle();
		DbHelper db = DbHelper.getInstance(app());
		assertTrue(db.MessageSelectAll("home", "magazine", 3));
		assertTrue(db.MessageSelectAll("home", "biz", 4));
		assertFalse(db.MessageSelectAll("home", "exchange", 5));
		// None of these three messages, all with an empty msg, raises a notification.
		assertTrue(notifications().isEmpty());
	}

	// ---- call-end ads ----

	@Test
	public void callEndShowsTheAdWithItsPointsAndLogsIt() throws Exception {
		seedAds();
		// Creating the service is what makes it watch the call state.
		Robolectric.buildService(PhoneStatusService.class).create();
		// Ringing, then off-hook, then idle is an answered incoming call. The ad shows when the
		// call ends.
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
		Intent shown = nextStarted();
		assertEquals("1", shown.getStringExtra("adid"));
		// adlogid "1" is the first local log row, also counted by DMLogCount.
		assertEquals("1", shown.getStringExtra("adlogid"));
		assertEquals(1, DbHelper.getInstance(app()).DMLogCount());
		ADActivity ad = open(shown);
		// The texts of the ad picture's tree, in view order and each ended by a newline, show the
		// ad's 2 points.
		assertEquals("15\n本次通话可收取\n2\n铜板\n", texts(ad.findViewById(R.id.ll_adpic)));
	}

	@Test
	public void onlyADirectionWithPointsLogsAndTheUserCanTurnTheAdScreenOff() throws Exception {
		// a site with no ads of its own gets the all-sites ad 2: no points in, 2 points out
		SharePreferenceUtils.getInstance(app()).setValue("subsiteidlocataion", "2");
		seedAds();
		Robolectric.buildService(PhoneStatusService.class).create();
		DbHelper db = DbHelper.getInstance(app());

		// For an incoming call ad 2 has no points, so adlogid is "0", no log is written and the
		// points tips stay hidden.
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
		Intent in = nextStarted();
		assertEquals("0", in.getStringExtra("adlogid"));
		assertEquals(0, db.DMLogCount());
		assertEquals(View.GONE, open(in).findViewById(R.id.layout_pointtips).getVisibility());

		// Off-hook then idle with no ringing is an outgoing call. Ad 2's 2 out-points are passed
		// and logged.
		call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
		assertEquals("2", nextStarted().getStringExtra("adpoint"));
		assertEquals(1, db.DMLogCount());

		SharePreferenceUtils.getInstance(app()).setValue("receive_dm", "0");
		// With receive_dm set to "0" no ad screen starts, yet the call is still logged and the
		// count goes to 2.
		call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE);
		assertNull(nextStarted());
		assertEquals(2, db.DMLogCount());
	}

	// ---- ad screen and log upload ----

	@Test
	public void tappingTheAdUploadsItsLogAndRemindsOfThePoints() throws Exception {
		// Logs ad 0 locally and opens its screen with 3 points, the way the call watch would.
		int logid = logAd(0, "out");
		ADActivity ad = open(adIntent(0, logid, "3"));
		ad.findViewById(R.id.ll_adpic).performClick();
		assertTrue(ad.isFinishing());
		// Tapping the ad closes it and raises the reminder for one uncollected ad.
		assertEquals("您有1条广告积分尚未收取", text(notifications().get(0)));

		Intent upload = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(ADServer.class, upload).create().startCommand(0, 1);
		// ADServer posts its upload with a delay, so the main looper is moved 3 seconds ahead
		// first.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		waitUntil(() -> uploaded(logid) != null);
		JSONArray serverLogs = StubServer.data.getJSONArray("adlogs");
		assertEquals(1, serverLogs.length());
		assertEquals("1", serverLogs.getJSONObject(0).getString("adid"));
		// Once uploaded, the local row is marked isupload=1 and keeps the server's logid.
		assertEquals(serverLogs.getJSONObject(0).getString("logid"), uploaded(logid));
	}

	@Test
	public void theAdClosesItselfAfterFifteenSecondsAndStartsOneUpload() throws Exception {
		ADActivity ad = open(adIntent(1, 0, null));
		// The ad must still be open after 14 seconds and closed after the 15th.
		ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
		assertFalse(ad.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(ad.isFinishing());
		assertEquals(ADServer.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		ad.findViewById(R.id.ll_adpic).performClick();
		// Tapping after the ad closed by itself starts no second upload.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void eachUploadMarksItsOwnLogWhenTwoAdsCloseWithinThreeSeconds() throws Exception {
		int first = logAd(0, "out"), second = logAd(1, "out");
		ServiceController<ADServer> server = Robolectric.buildService(ADServer.class, uploadIntent("1", first)).create();
		// Both starts go to one service instance, with start ids 1 and 2, before any delayed
		// upload runs. Each local log must still get its own server logid.
		server.startCommand(0, 1);
		server.withIntent(uploadIntent("2", second)).startCommand(0, 2);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		waitUntil(() -> uploaded(first) != null && uploaded(second) != null);
		JSONArray serverLogs = StubServer.data.getJSONArray("adlogs");
		assertEquals(2, serverLogs.length());
		// Each server log is matched by the logid its local row received, and its adid is checked.
		assertEquals("1", StubServer.find(serverLogs, "logid", uploaded(first)).getString("adid"));
		assertEquals("2", StubServer.find(serverLogs, "logid", uploaded(second)).getString("adid"));
	}

	// ---- reminder, screen events, boot ----

	@Test
	public void theTimerRemindsOfUncollectedAdPoints() throws Exception {
		// One incoming and one outgoing log wait, so the reminder counts 2. Its tap opens
		// CollectionDMActivity.
		logAd(0, "in");
		logAd(1, "out");
		Robolectric.buildService(ServiceCallBack.class).create();
		waitUntil(() -> !notifications().isEmpty());
		Notification n = notifications().get(0);
		assertEquals("您有2条广告积分尚未收取", text(n));
		assertEquals("com.sellatec.usersapp.activity.CollectionDMActivity",
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theReminderClearsWhenNothingWaitsAndStaysOffWhenTurnedOff() throws Exception {
		// The reminder is already showing while no log waits. The service clears it.
		Utils.showNotification(app(), "您有1条广告积分尚未收取", "dm", false);
		Robolectric.buildService(ServiceCallBack.class).create();
		waitUntil(() -> notifications().isEmpty());

		// With receive_collection set to "0" and one log waiting, the test waits for a
		// ServiceCallBack log line ending in "=0". It then checks that no reminder appeared.
		SharePreferenceUtils.getInstance(app()).setValue("receive_collection", "0");
		logAd(0, "in");
		Robolectric.buildService(ServiceCallBack.class).create();
		waitUntil(() -> ShadowLog.getLogsForTag(ServiceCallBack.LOGTAG).stream().anyMatch(l -> l.msg.endsWith("=0")));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void screenOffPrefetchesAnAdPictureAndUnlockStartsTheCallWatch() throws Exception {
		// a picture no earlier test has loaded, so that the loader's memory cache cannot answer for it
		String pic = "http://www.appservice.example/upload/dm1-screen.png";
		// Changing the first ad's picture URL before seedAds makes the stored ad point to the new
		// file.
		StubServer.data.getJSONArray("dmads").getJSONObject(0).put("adpic", pic);
		seedAds();
		Robolectric.buildService(ServiceCallBack.class).create();
		// Forgets the services started so far, so the next check sees only what unlocking starts.
		shadowOf(app()).clearStartedServices();

		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(PhoneStatusService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// The prefetched picture is cached under images/ in the cache dir, named by the URL's
		// String.hashCode.
		waitUntil(() -> new File(app().getCacheDir(), "images/" + pic.hashCode()).exists());
	}

	@Test
	public void bootStartsTheServicesAndTheKeepAliveAlarm() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Boot starts PhoneStatusService first, then ServiceCallBack.
		assertEquals(PhoneStatusService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(ServiceCallBack.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// The keep-alive alarm repeats every 60000 ms of elapsed time and restarts
		// ServiceCallBack.
		assertEquals(60 * 1000, alarm.getIntervalMs());
		assertEquals(ServiceCallBack.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	// ---- app start ----

	@Test
	public void theSplashCountsOneAppOpenOnTheServer() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		// appdataver is written once the splash screen's first request has answered.
		waitUntil(() -> !FileService.readConfig(app(), FileService.appinfofileName, "appdataver").isEmpty());
		AtomicBoolean earlierTasksDone = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in order. Once this marker has run, the
		// splash screen's tasks queued before it have finished, including the open count.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> earlierTasksDone.set(true));
		waitUntil(earlierTasksDone::get);
		assertEquals("1", StubServer.data.getJSONObject("app").getString("opencount"));
	}

	// ---- helpers ----

	private static void idle() {
		// Runs what is already posted to the main looper, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(String page, String module, int conid, int userid, String msg) throws Exception {
		// The content and user ids go into the JSON as strings, as the push handler reads them.
		return new JSONObject().put("pagename", page).put("module", module).put("conid", String.valueOf(conid))
				.put("userid", String.valueOf(userid)).put("msg", msg).toString();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Stores the server's ads the way the home screen does after DM_GetAll. */
	private static void seedAds() throws Exception {
		JSONArray list = ApiHelper.DM_GetAll(app()).getJSONArray("list");
		DbHelper db = DbHelper.getInstance(app());
		// Deletes the stored ads first, so that a second call in the same test does not add them
		// twice.
		db.DMdelAll();
		for (int i = 0; i < list.length(); i++) {
			JSONObject ad = list.getJSONObject(i);
			// adid is parsed to an int here. A non-numeric adid in the data would throw
			// NumberFormatException.
			db.DMinsert(Integer.parseInt(ad.getString("adid")), ad.getString("pointin"), ad.getString("pointout"),
					ad.getString("subsiteid"), ad.toString());
		}
	}

	private static void call(int... states) {
		TelephonyManager tm = app().getSystemService(TelephonyManager.class);
		for (int state : states) {
			// Each state is set in the given order, and each one reaches the registered phone
			// listener.
			shadowOf(tm).setCallState(state, "059188880001");
		}
	}

	/** Logs a seen ad of the server's data the way the call watch does; returns the local log id. */
	private static int logAd(int index, String direction) throws Exception {
		JSONObject ad = StubServer.data.getJSONArray("dmads").getJSONObject(index);
		// DMLoginsert returns the new row's local _id, which the upload extras and uploaded() use.
		return DbHelper.getInstance(app()).DMLoginsert(ad.getString("adid"), ad.getString("adpic"), direction, ad.toString());
	}

	/** The ad screen's intent as PhoneStatusService builds it. */
	private static Intent adIntent(int index, int logid, String point) throws Exception {
		JSONObject ad = StubServer.data.getJSONArray("dmads").getJSONObject(index);
		Intent intent = new Intent(app(), ADActivity.class).putExtra("adid", ad.getString("adid"))
				.putExtra("adpic", ad.getString("adpic")).putExtra("adlogid", String.valueOf(logid));
		// With a null point the adpoint extra is left out.
		return point == null ? intent : intent.putExtra("adpoint", point);
	}

	/** The upload's intent as ADActivity builds it. */
	private static Intent uploadIntent(String adid, int logid) {
		return new Intent(app(), ADServer.class).putExtra("params_adid", adid).putExtra("params_adlogid", String.valueOf(logid));
	}

	/** The server's log id of an uploaded local log, or null while it is not uploaded. */
	private static String uploaded(int logid) {
		// Scans every local log row for the given _id. The cursor is closed in finally even when a
		// column lookup throws.
		Cursor c = DbHelper.getInstance(app()).DMLogSelectAll();
		try {
			while (c.moveToNext()) {
				if (c.getInt(c.getColumnIndex("_id")) == logid && c.getInt(c.getColumnIndex("isupload")) == 1) {
					return c.getString(c.getColumnIndex("serverlogid"));
				}
			}
			return null;
		} finally {
			c.close();
		}
	}
}
