/*
 * Vertical ScrollView that leaves mostly horizontal drags to its children.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 里面有横向翻页(轮播图)的ScrollView：横向滑动不拦截，交给里面的翻页
 */
public class PagerScrollView extends ScrollView {
	private float downX;
	private float downY;

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once horizontal travel since the down point exceeds vertical travel, the scroll view
			// declines to intercept and a child pager keeps the swipe; ties and vertical moves go
			// to ScrollView's own logic.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
