/*
 * Opens app screens whose WebViews load pages from the stub server. Each page is fetched again
 * from its last loaded URL, because the WebView itself renders nothing to read. Links are taken
 * from that page text and given to the screen's own WebViewClient. The helpers chain as web()
 * finds the view, page() reads it, tap() follows a link, and opens() checks that the link starts
 * and keeps the right screen.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.sellatec.usersapp.activity.MainActivity;
import com.sellatec.usersapp.activity.User_LoginActivity;
import com.sellatec.usersapp.common.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages that the screens load from the server, and the screens that only their links open. */
public class WebPagesTest extends AppTestCase {
	private static final String WEBAPP = "http://www.appservice.example/app_service/webapp/";

	/** The screen's WebView (a pager's first page once it is shown). */
	private static WebView web(Activity a) throws Exception {
		// The one-element array lets the polled lambda hand out the view it found. Polling is
		// needed because a pager adds its pages after setup.
		WebView[] web = new WebView[1];
		waitUntil(() -> (web[0] = find(a.getWindow().getDecorView())) != null);
		return web[0];
	}

	private static WebView find(View v) {
		// The search is depth-first and stops descending at a WebView or a leaf, so it returns the
		// first WebView in child order, or null.
		for (int i = 0; !(v instanceof WebView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return v instanceof WebView ? (WebView) v : null;
	}

	/** The page that the WebView loaded, read from the server. */
	private static String page(WebView web) throws Exception {
		return new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Taps the page's link that starts with the text: the screen's own WebViewClient handles it, as a tap would. */
	private static void tap(WebView web, String link) throws Exception {
		Matcher m = Pattern.compile("href=[\"'](" + Pattern.quote(link) + "[^\"']*)").matcher(page(web));
		assertTrue(link, m.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
	}

	/** Taps the page's activity:// link to the screen and opens the screen that it starts. */
	private static void opens(WebView web, String screen) throws Exception {
		tap(web, "activity://" + screen);
		Intent next = nextStarted();
		// The short class name is package-relative (".activity.User_RegActivity"), so removing
		// ".activity." leaves the bare screen name.
		assertEquals(screen, next.getComponent().getShortClassName().replace(".activity.", ""));
		// The screen must still be running after it opens, not close itself at once.
		assertTrue(screen, !open(next).isFinishing());
	}

	@Test
	public void eachPageShowsItsOwnRecordAndAnUnknownIdIsNotFound() throws Exception {
		login("1", "13800000001");
		ListView news = (ListView) NewsTest.newsOf("1").findViewById(R.id.news_list);
		waitUntil(() -> news.getChildCount() > 0);
		news.performItemClick(null, 0, 0);
		assertTrue(page(web(open(nextStarted()))).contains("<h1>西湖公园花展开幕</h1><p>西湖公园春季花展今天开幕"));
		// Each row gives a screen, its url extra and text its page must contain. An empty url
		// leaves the screen to choose its own page, and the last row expects the server's
		// not-found page for an unknown id.
		String[][] pages = { { "More_FaqDetailActivity", WEBAPP + "faq_detail.aspx?newsid=49", "24小时内到账" },
				{ "Collection_fuwutiaokuanActivity", "", "<h1>用户协议</h1>" },
				{ "WebBroswerActivity", WEBAPP + "game.aspx?id=2", "<h1>打地鼠</h1><p>看谁手快</p>" },
				{ "WebBroswerActivity", "http://www.appservice.example/content/about.html", "<h1>关于我们</h1>" },
				{ "Collection_ResearchListActivity", "", "市民出行方式调查（答完得10铜板）" },
				{ "User_ProfileActivity", "", "<h1>张三</h1><p>手机：13800000001</p>" },
				{ "WebBroswerActivity", WEBAPP + "news_detail.aspx?id=999", "<h1>页面不存在</h1>" } };
		for (String[] p : pages) {
			String page = page(web(open(link(p[0]).putExtra("url", p[1]))));
			assertTrue(p[2] + " in " + page, page.contains(p[2]));
		}
		// pagesurl holds the pages joined by '|'. The first page is shown, hence "1/2".
		String album = WEBAPP + "ichange_pic.aspx?id=1&page=1|" + WEBAPP + "ichange_pic.aspx?id=1&page=2";
		assertTrue(page(web(open(link("Consume_Exchange_PicShowActivity").putExtra("pagesurl", album)))).contains("<h1>保温杯</h1><p>1/2</p>"));

		Activity magazine = open(link("CollectionMagazineDetailActivity").putExtra("magazineid", "1")
				.putExtra("pagesurl", WEBAPP + "magazine_page.aspx?id=1&page=1"));
		WebView first = web(magazine);
		assertTrue(page(first).contains("<p>鱼丸：福州人的早餐</p>"));
		// The reading reward arrives as a toast after a server round trip, so it is polled for
		// rather than checked once.
		tap(first, "getmagazinepoint://");
		waitUntil(() -> "阅读奖励2铜板".equals(toast()));
	}

	@Test
	public void theLinkOnlyScreensAreReachedFromHomeThroughServedPages() throws Exception {
		// a new user (home → 我的 leads to the login screen): 《用户协议》 → 同意并注册
		Robolectric.buildActivity(User_LoginActivity.class).setup().get().findViewById(R.id.txt_tiaokuan).performClick();
		opens(web(open(nextStarted())), "User_RegActivity");

		login("1", "13800000001");
		SharePreferenceUtils.getInstance(app()).setValue("subsiteid", "1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banners = (ViewPager) home.findViewById(R.id.viewpager);
		// The banner pages appear only after the home screen's request returns.
		waitUntil(() -> banners.getChildCount() > 0);
		banners.getChildAt(0).performClick();
		WebView banner = web(open(nextStarted()));
		// Every screen is reached from the one banner page. Each tap starts exactly one activity,
		// which opens() consumes.
		for (String screen : new String[] { "Tab_CollectionActivity", "Collection_PhoneActivity", "Collection_InActivity",
				"Collection_ShakeActivity", "Collection_ResearchListActivity", "HongbaoActivity", "SearchsActivity",
				"Page_NoneActivity", "Page_NoActivity" }) {
			opens(banner, screen);
		}
		// The http link loads into the same WebView, so the next two links are searched in that
		// FAQ page and not in the banner page.
		tap(banner, WEBAPP + "faq_detail.aspx?newsid=43");
		opens(banner, "User_PointToAmountActivity");
		opens(banner, "User_RechargeActivity");
	}
}
