/*
 * Robolectric tests for a news class's list and the news detail screen, run against the "earn"
 * part of the stub server. The list is opened the way home opens it, with the class id in the
 * ptype extra. Loading is awaited with waitUntil, and later pages are requested with synthetic
 * touch drags on the pull-to-refresh layout. The tests check the extras the list passes to the
 * detail screen, that sharing gives points only once per user and news item, and that only an
 * admin can review news, both in the UI and through the API.
 */
package com.sellatec.usersapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.News_DetailActivity;
import com.sellatec.usersapp.activity.News_ListActivity;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Keys;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestCase {

	/** The news list of a class, as home's news grid opens it. */
	static News_ListActivity newsOf(String classid) throws Exception {
		// The class id travels as the ptype extra; the list screen reads it from there.
		return open(new Intent(app(), News_ListActivity.class).putExtra("ptype", classid));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String point(String uid) throws Exception {
		// Reads the user's current points from the stub users array, as a string, so checks
		// compare the server's stored value.
		return StubServer.find(StubServer.data.getJSONArray("users"), "id", uid).getString("point");
	}

	/** Drags the pull-to-refresh layout up from its bottom, as pulling for the next page does. */
	static void pullUp(View pull) {
		// Every event reuses one timestamp. The drag starts at y=400, moves up in 20 steps from
		// 380 to 0, and lifts at 0: a 400-pixel upward drag, which the layout takes as a pull for
		// the next page.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	@Test
	public void aNewsClassListsItsNewsOnceWithFocusPicturesAndPagesOnPullUp() throws Exception {
		News_ListActivity news = newsOf("1");
		ListView list = (ListView) news.findViewById(R.id.news_list);
		// The focus pictures and the list load separately, so the wait needs both the ad view
		// shown and at least one list child.
		waitUntil(() -> news.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("本地新闻", text(news.findViewById(R.id.title_tv)));
		assertEquals("鼓楼区新添三座口袋公园\n2026-03-10\n", texts(list.getChildAt(0)));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ic_newstitle).getVisibility());

		View pull = news.findViewById(R.id.refresh_view);
		// a failed page says so and can be asked for again
		Object stored = StubServer.data.getJSONObject("earn").remove("news");
		// With "news" removed, the pull fails and shows the load-failure toast.
		pullUp(pull);
		waitUntil(() -> "数据加载失败".equals(toast()));
		StubServer.data.getJSONObject("earn").put("news", stored);
		// Runs 2 seconds of the main looper's delayed work left by the first pull before pulling
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pullUp(pull);
		waitUntil(() -> list.getAdapter().getCount() == 3);

		// Position 2 is the row the second page added. Its detail intent must carry that item's
		// url and id "104", and ISPAGEADMIN "0" because nobody is logged in.
		list.performItemClick(null, 2, 0);
		Intent read = shadowOf(app()).getNextStartedActivity();
		assertEquals(News_DetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("http://www.storefront.example/marathon.html", read.getStringExtra("url"));
		assertEquals("104", read.getStringExtra("id"));
		assertEquals("0", read.getStringExtra("ISPAGEADMIN"));
		news.back_Click(null);
		// back_Click with a null view must still set the result code Keys.NewsListCode for the
		// opener.
		assertEquals(Keys.NewsListCode, shadowOf(news).getResultCode());
	}

	@Test
	public void sharingANewsToMomentsGivesItsPointsOnce() throws Exception {
		// Any media the detail screen prepares reports 500 ms of duration and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		login("2", "13800000002");
		News_ListActivity news = newsOf("1");
		ListView list = (ListView) news.findViewById(R.id.news_list);
		waitUntil(() -> list.getChildCount() == 2);
		list.performItemClick(null, 0, 0);
		Intent read = shadowOf(app()).getNextStartedActivity();
		News_DetailActivity detail = open(read);
		assertEquals("http://www.appservice.example/app_service/webapp/news_detail.aspx?id=101",
				shadowOf((android.webkit.WebView) detail.findViewById(R.id.webdetail_view)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_btn).getVisibility());
		assertEquals("", text(detail.findViewById(R.id.right_title)));
		// User 2 is not an admin, so the review button is empty and hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.right_title).getVisibility());

		detail.findViewById(R.id.btnShareNews).performClick();
		// Sharing adds 3 points, leaving user 2 with 83 in the stub. The shared text starts with
		// the title and summary lines, and the button is disabled afterwards.
		waitUntil(() -> "+3".equals(text(detail.findViewById(R.id.tv_pointadd))));
		assertEquals("83", point("2"));
		assertTrue(UMSocialService.getLastSharedText().startsWith("鼓楼区新添三座口袋公园\n家门口多了休闲好去处\n"));
		assertTrue(!detail.findViewById(R.id.btnShareNews).isEnabled());

		// A fresh detail screen for the same news is refused with a toast, and the points stay at
		// 83, so the once-only rule is kept by the server and not only by the disabled button.
		open(read).findViewById(R.id.btnShareNews).performClick();
		waitUntil(() -> "您已经分享过这条资讯了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("83", point("2"));
	}

	@Test
	public void anAdminSeesUnreviewedNewsAndReviewsIt() throws Exception {
		login("1", "13800000001");
		News_ListActivity news = newsOf("1");
		ListView list = (ListView) news.findViewById(R.id.news_list);
		waitUntil(() -> list.getChildCount() == 2);
		// Admin user 1 sees the unreviewed badge on row 0.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.Img_sheng).getVisibility());
		list.performItemClick(null, 0, 0);
		News_DetailActivity detail = open(shadowOf(app()).getNextStartedActivity());
		TextView review = (TextView) detail.findViewById(R.id.right_title);
		assertEquals("审核", text(review));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Img_shenghe).getVisibility());

		review.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认此咨询审核么", text(ask.findViewById(R.id.message)));
		ask.findViewById(R.id.positiveButton).performClick();
		// Confirming the dialog turns the button into the withdraw label, hides the badge, and
		// stores newsstatus "0" for news 103.
		waitUntil(() -> "撤审".equals(text(review)));
		assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.Img_shenghe).getVisibility());
		assertEquals("0", StubServer.find(StubServer.data.getJSONObject("earn").getJSONArray("news"), "id", "103").getString("newsstatus"));

		login("2", "13800000002");
		// Calling the review API directly as user 2 is refused, so the permission is enforced by
		// the server and not only by the hidden button.
		assertEquals("您没有审核权限", ApiHelper.ExchangeAdmincheck(app(), "103").getString("msg"));
	}
}
