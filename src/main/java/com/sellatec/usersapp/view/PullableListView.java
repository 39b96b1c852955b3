/*
 * ListView that reports to PullToRefreshLayout whether it rests at its top or bottom edge.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在PullToRefreshLayout里的列表：到顶可下拉，到底可上拉
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// An empty list allows both pulls; otherwise the first item must be visible with its top
		// not above the list's top edge.
		if (getCount() == 0) {
			// 没有条目也可以下拉刷新
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildCount() > 0
				&& getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		// The last item must be visible with its bottom within the list's height.
		return getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0
				&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
	}
}
