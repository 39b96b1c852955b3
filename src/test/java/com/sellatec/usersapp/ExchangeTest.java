package com.sellatec.usersapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.activity.Consume_Exchange;
import com.sellatec.usersapp.activity.Consume_Exchange_DetailActivity;
import com.sellatec.usersapp.activity.Consume_Exchange_ListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExchangeTest extends AppTestCase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static JSONObject product(String id) throws Exception {
		return StubServer.find(StubServer.data.getJSONArray("products"), "id", id);
	}

	/** Lets a frame pass (layout runs on the main looper's clock), then tells whether the view exists. */
	static boolean laidOut(View view) {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return view != null;
	}

	static String clicked(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void mallHomeShowsTilesTopListAndCategoriesAndOpensThem() throws Exception {
		Consume_Exchange home = Robolectric.buildActivity(Consume_Exchange.class).setup().get();
		LinearLayout top = (LinearLayout) home.findViewById(R.id.layout_exchangecontent);
		waitUntil(() -> top.getChildCount() == 3);
		assertEquals("兑换", text(home, R.id.title_tv));
		assertEquals("保温杯", text(home, R.id.tv_exchangeclass_title_01));
		assertEquals("蓝牙耳机", text(home, R.id.tv_exchangeclass_title_04));
		assertTrue(texts(top).contains("电影票"));

		home.findViewById(R.id.layout_exchangeclass_02).performClick();
		Intent detail = nextStarted();
		assertEquals(Consume_Exchange_DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringArrayListExtra(Consume_Exchange_DetailActivity.PARAMS_PROINFO).get(0));

		ViewPager pages = (ViewPager) home.findViewById(R.id.viewpagerv);
		waitUntil(() -> pages.getAdapter() != null && laidOut(pages.findViewWithTag("Img_1")));
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("生活用品", ((TextView) pages.findViewWithTag("Txt_1")).getText().toString());
		pages.findViewWithTag("Img_1").performClick();
		Intent list = nextStarted();
		assertEquals(Consume_Exchange_ListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("type"));
		assertEquals("生活用品", list.getStringExtra("typename"));

		home.findViewById(R.id.tv_exchange_more).performClick();
		assertEquals(Consume_Exchange_ListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
