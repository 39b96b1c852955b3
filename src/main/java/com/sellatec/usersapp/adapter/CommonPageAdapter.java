/*
 * Serves a fixed list of ready-made views as ViewPager pages: a view is added to the container
 * when its page is shown and removed when the page is dropped.
 */
package com.sellatec.usersapp.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每页一个给定的View
 */
public class CommonPageAdapter extends PagerAdapter {
	private List<View> mViews;

	public CommonPageAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's own view as its key object, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
