/*
 * Horizontal pager: children are laid out side by side at their measured widths, and horizontal
 * drags scroll the content directly. On release, a fling faster than SNAP_VELOCITY steps one page
 * back or forward from mCurScreen, otherwise the page nearest to the scroll position is chosen.
 * snapToScreen starts a Scroller animation toward that page, which computeScroll advances frame by
 * frame, and reports the page number to the listener.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子视图一页，手指滑动后停在最近的一页，并报告页码
 */
public class MyScrollLayout extends ViewGroup {
	/**
	 * Pixels per second a release must exceed to count as a fling.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Page last passed to snapToScreen; flings step from this value.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the container's own measure specs, so with exact specs every page is
			// the container's size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space, so the following pages move left.
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
	}

	/**
	 * 滑到第whichScreen页；越过最后一页时也报告该页码（等于子视图个数）
	 */
	public void snapToScreen(int whichScreen) {
		// Clamped to 0..childCount, one past the last page, while the scroll target itself stops
		// at the last page. Example with 3 pages 400 px wide and whichScreen 3: the scroll ends at
		// 2 * 400 = 800, but mCurScreen and the listener get 3.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount()));
		int delta = Math.min(whichScreen, getChildCount() - 1) * getWidth() - getScrollX();
		// The duration equals the distance in pixels, so longer jumps animate longer.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		mCurScreen = whichScreen;
		// The redraw calls computeScroll, which runs the animation.
		invalidate();
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		// While the scroller is still running, each frame scrolls to its current position and asks
		// for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
		}
		// Takes over the gesture only once a move drifts more than 10 px horizontally from the
		// down point, so taps and small moves still reach the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastMotionX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker per gesture, recycled on ACTION_UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right scrolls the content left: from x 300 to 280 scrolls by +20.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward swipe toward the previous page; on page 0 it
			// falls through to the nearest-page rule.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Rounds the scroll position to the nearest page: width 400 and scrollX 620 give
				// (620 + 200) / 400 = 2. Math.max keeps the divisor above zero before the first
				// layout.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Every event is consumed, so the rest of the gesture keeps coming here.
		return true;
	}
}
