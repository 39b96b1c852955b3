/*
 * Shows a title and a swipeable series of pages, one web view per URL taken from a "|"-separated
 * intent string. Each ProgressWebView is inflated, given UTF-8 text, JavaScript and a
 * webViewClient, and passed with the URL array to ViewPagerAdapter. The page listener updates an
 * "n/total" counter and shows a toast when the user drags past the last page.
 */
package com.sellatec.usersapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.ViewPagerAdapter;
import com.sellatec.usersapp.common.Keys;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.service.webViewClient;
import com.sellatec.usersapp.view.ProgressWebView;

import java.util.ArrayList;

/**
 * 商家图片，浏览图片
 */

public class Consume_Exchange_PicShowActivity extends FragmentActivity {
	public static final String LOGTAG = "Consume_Exchange_PicShowActivity";
	public static int PARAMS_RESULTCODE = 20;

	public static String PARAMS_PAGESURL = "pagesurl";
	public static String PARAMS_PAGETITLE = "pagetitle";

	private TextView mTitleTv,txtPager;

	private ViewPager mViewPager;
	private ArrayList<WebView> mPageViews;
	private LayoutInflater mInflater;
	WebSettings settings;
	boolean misScrolled;
	String[] arrPagesUrl;

	private String pagesurl="";
	private String pagetitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_consume_exchange_picshow);
		pagetitle = getIntentValue(PARAMS_PAGETITLE);
		pagesurl = getIntentValue(PARAMS_PAGESURL);

		// The pipe is escaped because split takes a regex; "a|b|c" gives three pages, and an empty
		// string gives one empty entry and therefore one page.
		arrPagesUrl = pagesurl.split("\\|");

		mInflater = getLayoutInflater();
		mTitleTv = (TextView) this.findViewById(R.id.title_tv);
		mTitleTv.setText(pagetitle);

		mPageViews = new ArrayList<WebView>();
		// Views are built in the same order as arrPagesUrl, so view i pairs with URL i in the
		// adapter; settings ends up holding only the last view's settings.
		for(int i = 0 ;i < arrPagesUrl.length;i ++){
			ProgressWebView webview = (ProgressWebView) mInflater.inflate(R.layout.item_exchange_picshow, null);
			settings = webview.getSettings();
			settings.setDefaultTextEncodingName("utf-8");
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(true);

			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webview.setWebViewClient(new webViewClient(this.getApplicationContext()));

			mPageViews.add(webview);
		}

		mViewPager = (ViewPager)findViewById(R.id.viewpagerLayout);
		mViewPager.setAdapter(new ViewPagerAdapter(getApplicationContext(),mPageViews,arrPagesUrl));
		mViewPager.setOnPageChangeListener(new OnPageChange());


		txtPager = (TextView)findViewById(R.id.txtPager);
		// With a single page the counter is hidden rather than showing "1/1".
		if (arrPagesUrl.length>1){
			txtPager.setText("1/"+mPageViews.size());
		}else{
			txtPager.setVisibility(View.GONE);
		}
	}

	public void back_Click(View v) {
		// Returns Keys.NewsListCode to the caller as the result code before closing.
		setResult(Keys.NewsListCode);
		finish();
	}

	private String getIntentValue(String paramName) {
		String defValue = "";
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data != null) {
			defValue = data.getString(paramName);
		}
		return defValue;
	}



	class OnPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			// The pager index starts at 0 but the counter starts at 1, so index 2 of 5 pages shows
			// "3/5".
			index++;
			txtPager.setText(index+"/"+mPageViews.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.d(LOGTAG, "arg0:==================" + arg0);
			Log.d(LOGTAG, "arg1:==================" + arg1);
			Log.d(LOGTAG, "arg2:==================" + arg2);
			// 尾页继续滑动时提示
			if(arg0 == mViewPager.getAdapter().getCount()-1 && arg2 > 300){
				Utils.toast(getApplicationContext(), "已经是最后一页了");
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}


}
