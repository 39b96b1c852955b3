/*
 * Robolectric tests for two paths. The first takes the version check's update dialog through to
 * UpdateService and ends at the install intent and the finished download notification. The other
 * two give URLs straight to webViewClient.shouldOverrideUrlLoading and onReceivedError and check
 * the intent, toast or page load that each scheme produces. The tests share the inherited app(),
 * nextStarted() and waitUntil helpers with the stub server's static data.
 */
package com.sellatec.usersapp;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatec.usersapp.activity.SearchsActivity;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.service.UpdateService;
import com.sellatec.usersapp.service.webViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.zip.ZipFile;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The APK update download and the web-page link bridge. Left out of the test build (pom testExcludes) until
 * UpdateService (needs MainActivity) and WebViewService (needs WebBroswerActivity and
 * CollectionMagazineDetailActivity) compile.
 */
public class UpdateAndLinkTest extends AppTestCase {

	@Test
	public void aNewerVersionIsDownloadedWithProgressAndOpenedForInstall() throws Exception {
		// The served app record is given a higher version and update log, so the check below has
		// an update to offer and shows its dialog.
		StubServer.data.getJSONObject("app").put("appver", "1.1").put("appvercode", "2").put("appupdatelog", "修复若干问题");
		SearchsActivity page = Robolectric.buildActivity(SearchsActivity.class).setup().get();
		page.checkVesion(page, page.getNetVersionJson(), false);
		// Confirming the dialog is what starts the download service. Robolectric only records the
		// start, so the intent is read back from the shadow application.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals("http://www.appservice.example/download/usersapp.apk", start.getStringExtra("down_url"));

		// The service is built from the recorded intent and started by hand, because a recorded
		// start never runs the service.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// The download runs off the test thread, so the test polls until the finished download
		// starts the install activity.
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file path. The file is opened as a zip to prove it is the served
		// APK and not an empty or partial file.
		ZipFile apk = new ZipFile(new File(install.getData().getPath()));
		// The "\\A" delimiter makes next() return the whole entry as one token.
		assertTrue(new Scanner(apk.getInputStream(apk.getEntry("version.txt"))).useDelimiter("\\A").next().contains("appver=1.1"));
		apk.close();

		// Notification id 0 carries RemoteViews. apply() inflates them so the label and bar can be
		// read like ordinary views.
		View bar = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0).contentView.apply(app(), null);
		assertEquals("下载完成，点击安装", ((TextView) bar.findViewById(R.id.loading_text)).getText().toString());
		assertEquals(100, ((ProgressBar) bar.findViewById(R.id.loading_bar)).getProgress());
	}

	@Test
	public void pageLinksDialTextToastOpenScreensAndLoadTheRest() throws Exception {
		WebView web = new WebView(app());
		webViewClient client = new webViewClient(app());
		// A true return means the client handled the link and the WebView loads nothing. The
		// expected URI shows that the slashes after tel: are dropped.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel://059188880001"));
		assertEquals(Uri.parse("tel:059188880001"), nextStarted().getData());

		// The body is URL-encoded in the link and must arrive decoded in the sms_body extra.
		client.shouldOverrideUrlLoading(web, "sms:?body=" + URLEncoder.encode("快来赚铜板", "UTF-8"));
		assertEquals("快来赚铜板", nextStarted().getStringExtra("sms_body"));

		client.shouldOverrideUrlLoading(web, "toast://" + URLEncoder.encode("签到成功", "UTF-8"));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		// The host names a class in the app's activity package, and each query parameter becomes a
		// string extra, so ptype=2 arrives as "2".
		client.shouldOverrideUrlLoading(web, "activity://News_ListActivity?ptype=2");
		Intent screen = nextStarted();
		assertEquals("com.sellatec.usersapp.activity.News_ListActivity", screen.getComponent().getClassName());
		assertEquals("2", screen.getStringExtra("ptype"));

		ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(shop);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(shop, launcher);
		client.shouldOverrideUrlLoading(web, "app://com.example.shop|http://www.appservice.example/download/shop.apk");
		assertEquals(shop, nextStarted().getComponent());

		String page = "http://www.appservice.example/app_service/webapp/faq_detail.aspx?newsid=1";
		// An ordinary http link is loaded into the same WebView instead of starting an intent.
		client.shouldOverrideUrlLoading(web, page);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void missingScreensAndAppsFallBackAndLoadErrorsShowTheErrorPage() throws Exception {
		WebView web = new WebView(app());
		webViewClient client = new webViewClient(app());
		// With activity checking on, starting an unresolvable intent throws
		// ActivityNotFoundException. The client turns that into a toast instead of a screen.
		shadowOf(app()).checkActivities(true);
		client.shouldOverrideUrlLoading(web, "activity://NoSuchActivity");
		assertEquals("无法找到该APP的安装信息", ShadowToast.getTextOfLatestToast());

		String download = "http://www.appservice.example/download/shop.apk";
		// The shop package is not registered in this test, so the link falls back to opening its
		// download URL in the in-app browser.
		client.shouldOverrideUrlLoading(web, "app://com.example.shop|" + download);
		Intent browser = nextStarted();
		assertEquals(WebBroswerActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(download, browser.getStringExtra("url"));
		// The toast is cleared so the next check cannot pass on the earlier toast with the same
		// text.
		ShadowToast.reset();
		client.shouldOverrideUrlLoading(web, "app://com.example.shop");
		assertEquals("无法找到该APP的安装信息", ShadowToast.getTextOfLatestToast());

		// The error code and description mean a host lookup failure; the WebView is then pointed
		// at the bundled error page.
		client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://www.appservice.example/none.aspx");
		assertEquals("file:///android_asset/404/404.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(new Scanner(app().getAssets().open("404/404.html"), "UTF-8").useDelimiter("\\A").next().contains("页面无法打开"));
	}
}
