package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server with fresh data, the app's singletons cleared, and helpers
 * that wait for background work and follow the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Singletons that would otherwise keep the previous test's context or state. Not PushAgent: MyApplication,
	 * created before each test, has just set its handlers on it (and its context).
	 */
	private static final String[][] SINGLETONS = {
			{ "com.sellatec.usersapp.common.DbHelper", "instance" },
			{ "com.sellatec.usersapp.common.DbHelper", "mDbHelper" },
			{ "com.sellatec.usersapp.common.HttpHelp", "mHelp" },
			{ "com.umeng.message.UTrack", "instance" },
			{ "com.umeng.update.UmengUpdateAgent", "updateListener" },
			{ "com.umeng.update.UmengUpdateAgent", "release" },
	};

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** No password travels in an address, where logs and proxies keep it. */
	@After
	public void noPasswordInAnAddress() {
		for (String address : StubServer.addresses) {
			assertFalse(address, address.matches(".*[?&](pass|upass|userpass|bizpass)=.*"));
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Logs in as a user of the stand-in server's data, the way the login screen stores it. */
	protected static void login(String uid, String mobile) throws Exception {
		OutputStream out = app().openFileOutput("config.ini", Context.MODE_PRIVATE);
		out.write(("{\"uid\":\"" + uid + "\",\"uname\":\"" + mobile + "\",\"upass\":\"\",\"autologin\":\"true\"}").getBytes());
		out.close();
	}

	/** The next screen that the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Builds the activity that the intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of an activity:// link (WebViewService.activity), a tile or a row that opens a screen by name. */
	protected static Intent link(String name) {
		return new Intent().setClassName(app(), "com.sellatec.usersapp.activity." + name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The texts of each row of a list, footer left out, rows joined by '|'. */
	protected static String rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(texts(adapter.getView(i, null, list)).trim().replace('\n', ' ')).append('|');
		}
		return sb.toString();
	}

	protected static int count(Activity a, int listId) {
		return rows(a, listId).split("\\|", -1).length - 1;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All the texts that are shown in a view tree. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
