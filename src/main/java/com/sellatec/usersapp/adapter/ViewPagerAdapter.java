/*
 * Serves a fixed list of WebViews as pages and loads each page's URL at most once, the first time
 * the pager asks for that page.
 */
package com.sellatec.usersapp.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 每页一个WebView；页第一次出现时打开它的网址
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<WebView> mViews;
	private String[] mUrls;
	/**
	 * One flag per view, sized from views. A page that is dropped and shown again keeps its loaded
	 * content.
	 */
	private boolean[] loaded;

	public ViewPagerAdapter(Context context, ArrayList<WebView> views, String[] urls) {
		mViews = views;
		mUrls = urls;
		loaded = new boolean[views.size()];
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView webView = mViews.get(position);
		// Positions past the end of mUrls are never loaded. Example: 3 views with 2 URLs leave the
		// third page blank.
		if (!loaded[position] && position < mUrls.length) {
			webView.loadUrl(mUrls[position]);
			loaded[position] = true;
		}
		container.addView(webView);
		return webView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
