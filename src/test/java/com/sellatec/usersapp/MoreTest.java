/*
 * Robolectric tests for the More tab and the screens it opens: update check, cache clearing,
 * sharing, the FAQ, feedback and the in-app browser. They run against the in-process stub server,
 * whose JSON data the tests change directly. Each test builds its activity fresh, clicks views,
 * and checks text, visibility, started intents, toasts, dialogs or the stored stub data. Results
 * that arrive asynchronously are awaited with waitUntil instead of being asserted at once. The
 * paging tests share one pattern: remove a collection from StubServer.data and press load more,
 * expecting the failure toast with the button still shown; then put the collection back and expect
 * the next page.
 */
package com.sellatec.usersapp;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.Tab_MoreActivity;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.ApiConfig;
import com.sellatec.usersapp.common.SharePreferenceUtils;
import com.sellatec.usersapp.common.Utils;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab, the FAQ, feedback and the in-app browser. */
public class MoreTest extends AccountTestCase {

	/**
	 * Casts the found view to TextView, so an id that names some other kind of view fails with a
	 * ClassCastException instead of returning text.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Passing null as convertView makes the adapter bind a fresh row for the position, so this
	 * reads adapter state even when the ListView has not laid out that child.
	 */
	private static String row(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static Tab_MoreActivity more() {
		// setup() runs create, start, resume and makes the activity visible, so the screen's
		// startup work has begun before any assertion.
		return Robolectric.buildActivity(Tab_MoreActivity.class).setup().get();
	}

	@Test
	public void moreTabShowsTheDownloadCodeAndVersionAndStoresTheSwitches() throws Exception {
		Tab_MoreActivity more = more();
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_qrdown).getVisibility());
		assertEquals(Utils.getAppDownUrl(app()), qr((ImageView) more.findViewById(R.id.img_qrdown)));
		assertEquals("用户端（official） v1 1.0", text(more.getWindow().getDecorView(), R.id.tv_appinfo));
		CheckBox dm = (CheckBox) more.findViewById(R.id.check_receive_dm);
		// The DM switch starts checked, and one click must both uncheck it and store "0" under
		// receive_dm.
		assertTrue(dm.isChecked());
		dm.performClick();
		assertEquals("0", SharePreferenceUtils.getInstance(app()).getValue("receive_dm"));
		// The collection switch's starting state is not checked; only the value stored after one
		// click is.
		more.findViewById(R.id.check_receive_collection).performClick();
		assertEquals("0", SharePreferenceUtils.getInstance(app()).getValue("receive_collection"));
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheNewRelease() throws Exception {
		Tab_MoreActivity more = more();
		// The first check, with no release published, must end in the up-to-date toast. After
		// release 1.1 is published, the same click must raise an AlertDialog instead. Both results
		// arrive asynchronously, hence the waits.
		more.findViewById(R.id.app_checkverstion_layout).performClick();
		waitUntil(() -> "当前已经是最新的版本了".equals(toast()));
		UmengUpdateAgent.publishRelease("1.1", "修复问题", "http://www.appservice.example/download/usersapp.apk");
		more.findViewById(R.id.app_checkverstion_layout).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clearCacheRecommendAboutUsAndCommunity() throws Exception {
		Tab_MoreActivity more = more();
		more.findViewById(R.id.clear_cache_layout).performClick();
		// Clearing asks for confirmation, so the success toast is only awaited after confirm()
		// answers the dialog.
		confirm();
		waitUntil(() -> "清除缓存成功！".equals(toast()));

		more.findViewById(R.id.recommond_to_frient_layout).performClick();
		Intent share = nextStarted();
		// The recommendation goes through a chooser, so the shared text is read from the wrapped
		// EXTRA_INTENT; it must end with the download URL.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith(Utils.getAppDownUrl(app())));

		more.findViewById(R.id.about_us_layout).performClick();
		assertEquals(ApiConfig.urlAboutme, nextStarted().getStringExtra("url"));

		more.findViewById(R.id.appinfo_layout).performClick();
		// One tap on the app info row must open the community screen exactly once, counted by the
		// SDK's open counter.
		assertEquals(1, CommunityFactory.getCommSDK(app()).getOpenCount());
	}

	@Test
	public void faqGoesFromClassesToAPagedListToTheAnswerPage() throws Exception {
		// The FAQ, feedback and browser tests log in as user 1 first, because these screens read
		// the logged-in account.
		login("1", "13800000001");
		more().findViewById(R.id.faq_layout).performClick();
		Activity classes = open(nextStarted());
		ListView classList = (ListView) classes.findViewById(R.id.faq_list);
		waitUntil(() -> classList.getAdapter().getCount() == 4);
		assertEquals("账号与登录", row(classList, 0, R.id.tv_newstitle));
		// Row 0 shows the new-tip icon until it is clicked. Rebinding the row after the click
		// shows whether the adapter itself changed, not only the old row view.
		assertEquals(View.VISIBLE, classList.getAdapter().getView(0, null, classList).findViewById(R.id.iv_newtip).getVisibility());
		shadowOf(classList).performItemClick(0);
		assertEquals(View.GONE, classList.getAdapter().getView(0, null, classList).findViewById(R.id.iv_newtip).getVisibility());

		Activity faqs = open(nextStarted());
		ListView list = (ListView) faqs.findViewById(R.id.faq_list);
		// The adapter is captured once, so the later count checks prove that new pages grow this
		// same adapter rather than replacing it.
		ListAdapter items = list.getAdapter();
		waitUntil(() -> items.getCount() == 6);
		assertEquals("账号与登录", text(faqs.getWindow().getDecorView(), R.id.title_tv));
		assertEquals("如何注销登录？", row(list, 0, R.id.tv_newstitle));
		View more = faqs.findViewById(R.id.btn_loadmore);
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.remove("faqs");
		// With "faqs" removed from the stub data, the request fails; the button must stay visible
		// so the page can be asked for again.
		more.performClick();
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, more.getVisibility());
		StubServer.data.put("faqs", stored);
		more.performClick();
		// After the data is restored, the retry brings the list from 6 to 7 rows. The next press
		// then finds nothing: its toast is asserted without waiting, and the button is hidden.
		waitUntil(() -> items.getCount() == 7);
		more.performClick();
		assertEquals("没有更多数据了", toast());
		assertEquals(View.GONE, more.getVisibility());

		// Position 5 is the last row of the first page; its answer page must load faq_detail with
		// newsid=3.
		shadowOf(list).performItemClick(5);
		Activity answer = open(nextStarted());
		assertEquals("http://www.appservice.example/app_service/webapp/faq_detail.aspx?newsid=3",
				shadowOf((WebView) answer.findViewById(R.id.webdetail_view)).getLastLoadedUrl());
	}

	@Test
	public void feedbackListsTheUsersMessagesAndPostsANewOne() throws Exception {
		login("1", "13800000001");
		more().findViewById(R.id.feedback_layout).performClick();
		Activity feedback = open(nextStarted());
		ListView list = (ListView) feedback.findViewById(R.id.feedback_list);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("希望增加更多商家", row(list, 0, R.id.tv_content));
		// Row 0 has no reply, so its reply area is hidden, while row 1 shows its reply text. The
		// mobile field is filled in from the logged-in account.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.layout_replycontent).getVisibility());
		assertEquals("付款后三个工作日内发货", row(list, 1, R.id.tv_replycontent));
		assertEquals("13800000001", text(feedback.getWindow().getDecorView(), R.id.mobile_number_edit));

		View send = feedback.findViewById(R.id.right_img);
		// Sending with empty content posts nothing; the only sign of this is an animation set on
		// the content field.
		send.performClick();
		assertTrue(feedback.findViewById(R.id.content_edit).getAnimation() != null);
		((EditText) feedback.findViewById(R.id.content_edit)).setText("能否支持夜间模式？");
		send.performClick();
		waitUntil(() -> "感谢您的反馈，我们会尽快回复".equals(toast()));
		// After a successful post, the account's stored feedbacks array must hold 3 entries and
		// the content field must be cleared.
		assertEquals(3, StubServer.data.getJSONObject("account").getJSONArray("feedbacks").length());
		assertEquals("", text(feedback.getWindow().getDecorView(), R.id.content_edit));
	}

	@Test
	public void aFailedFeedbackPageSaysSoAndCanBeAskedForAgain() throws Exception {
		login("1", "13800000001");
		// Copies the feedback at index 1 four times with ids "3" to "6" (3 + i for i = 0..3) and
		// new contents, so the first page fills to 6 rows and load more has a further page to
		// fetch.
		JSONArray all = StubServer.data.getJSONObject("account").getJSONArray("feedbacks");
		for (int i = 0; i < 4; i++) {
			all.put(new JSONObject(all.getJSONObject(1).toString()).put("id", String.valueOf(3 + i)).put("content", "第" + i + "条"));
		}
		more().findViewById(R.id.feedback_layout).performClick();
		Activity feedback = open(nextStarted());
		ListView list = (ListView) feedback.findViewById(R.id.feedback_list);
		waitUntil(() -> list.getAdapter().getCount() == 6);
		View more = feedback.findViewById(R.id.btn_loadmore);
		// Removing "feedbacks" from the account object makes the next page request fail.
		Object stored = StubServer.data.getJSONObject("account").remove("feedbacks");
		more.performClick();
		waitUntil(() -> "数据加载失败".equals(toast()));
		assertEquals(View.VISIBLE, more.getVisibility());
		StubServer.data.getJSONObject("account").put("feedbacks", stored);
		more.performClick();
		waitUntil(() -> list.getAdapter().getCount() == 7);
		// Row 5 is checked after the retry to pin where the seventh row lands in the list order.
		assertEquals("兑换的商品什么时候发货？", row(list, 5, R.id.tv_content));
	}

	/**
	 * Logs in and starts the browser with a fixed page URL. The extras passed in are merged over
	 * that URL, so each test sets only the title, share and admin extras it needs.
	 */
	private static WebBroswerActivity browser(Intent extras) throws Exception {
		login("1", "13800000001");
		Intent intent = new Intent(app(), WebBroswerActivity.class).putExtra("url", "http://www.appservice.example/page.aspx")
				.putExtras(extras);
		return Robolectric.buildActivity(WebBroswerActivity.class, intent).setup().get();
	}

	@Test
	public void browserShowsTheTitleSharesWithoutTheTokenAndGoesBackFromVideoThenThroughHistory() throws Exception {
		WebBroswerActivity web = browser(new Intent().putExtra("pagetitle", "活动").putExtra("title", "春节活动")
				.putExtra("zhaiyao", "送铜板").putExtra("shareurl", "http://www.appservice.example/a.aspx?id=5&token=abc"));
		assertEquals("活动", text(web.getWindow().getDecorView(), R.id.title_tv));
		WebView page = (WebView) web.findViewById(R.id.webdetail_view);
		assertEquals("http://www.appservice.example/page.aspx", shadowOf(page).getLastLoadedUrl());
		web.findViewById(R.id.right_img).performClick();
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the summary, a space, then the share URL with its token parameter
		// removed: ...a.aspx?id=5&token=abc becomes ...a.aspx?id=5.
		assertEquals("送铜板 http://www.appservice.example/a.aspx?id=5", share.getStringExtra(Intent.EXTRA_TEXT));

		// Back follows a fixed order. The first press, while a custom (video) view is shown, only
		// hides the video view and does not call goBack. The second press steps back through
		// history once. With no history left, the third press finishes the activity.
		shadowOf(page).setCanGoBack(true);
		shadowOf(page).getWebChromeClient().onShowCustomView(new View(app()), () -> { });
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, web.findViewById(R.id.video_fullView).getVisibility());
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		shadowOf(page).setCanGoBack(false);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void browserWithoutATitleHidesTheBarAndAnAdminPageOffersTheReview() throws Exception {
		// Without a pagetitle extra, the title bar is hidden.
		assertEquals(View.GONE, browser(new Intent()).findViewById(R.id.title_bar).getVisibility());
		// With ispageadmin "1" and newsstatus "1", the review badge and the review button appear,
		// and the button asks for confirmation in a dialog.
		WebBroswerActivity web = browser(new Intent().putExtra("pagetitle", "商家资讯").putExtra("ispageadmin", "1")
				.putExtra("newsstatus", "1").putExtra("id", "5"));
		assertEquals(View.VISIBLE, web.findViewById(R.id.Img_shenghe).getVisibility());
		TextView review = (TextView) web.findViewById(R.id.right_title);
		assertEquals(View.VISIBLE, review.getVisibility());
		review.performClick();
		assertEquals("确认此物品审核么", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}
}
