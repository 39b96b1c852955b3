/*
 * Two-screen container: both children are laid out one above the other and shifted together by
 * mMoveLen. dispatchTouchEvent drags them when the top child cannot scroll further down or the
 * bottom child cannot scroll further up. On release the pair settles through moveTask on one
 * screen, chosen by how far it was dragged, and backToTop animates back to the first screen. A
 * listener set with setOnTouchListener is called afterwards with every event.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 上下两屏的容器：上屏(第一个子视图)滚到底后继续上拉，翻到下屏(第二个子视图)；
 * 下屏在顶部时下拉，回到上屏。两个子视图都占满容器。
 * getState()：0 = 显示下屏，1 = 显示上屏。
 * 触摸监听在容器处理完这次事件后才调用，所以翻到下屏的那次松手时getState()已经是0。
 */
public class ScrollViewContainer extends RelativeLayout {
	private static final int STATE_BOTTOM = 0;
	private static final int STATE_TOP = 1;
	private int state = STATE_TOP;

	private View topView;
	private View bottomView;
	// 两屏一起移动的距离：0 显示上屏，-高度 显示下屏
	private float mMoveLen = 0;
	/**
	 * Destination of moveTask; mMoveLen approaches it step by step.
	 */
	private float targetLen = 0;
	private float lastY;
	/**
	 * Offset at ACTION_DOWN; moving more than 4 dp away from it marks a screen drag.
	 */
	private float downLen;
	private boolean moving = false;
	private float density;
	private OnTouchListener mTouchListener;

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public int getState() {
		return state;
	}

	/**
	 * 回到上屏
	 */
	public void backToTop() {
		state = STATE_TOP;
		moveTo(0);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Kept here and called from dispatchTouchEvent instead of being installed as the view's
		// own touch listener.
		mTouchListener = l;
	}

	private void moveTo(float target) {
		targetLen = target;
		removeCallbacks(moveTask);
		post(moveTask);
	}

	private Runnable moveTask = new Runnable() {
		@Override
		public void run() {
			// Moves a fifth of the remaining distance each 10 ms step, at least 8 dp, never
			// overshooting.
			float step = Math.max(8 * density, Math.abs(mMoveLen - targetLen) / 5);
			if (mMoveLen > targetLen) {
				mMoveLen = Math.max(targetLen, mMoveLen - step);
			} else {
				mMoveLen = Math.min(targetLen, mMoveLen + step);
			}
			requestLayout();
			if (mMoveLen != targetLen) {
				postDelayed(this, 10);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int height = getMeasuredHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running slide at its current offset.
			removeCallbacks(moveTask);
			lastY = ev.getY();
			downLen = mMoveLen;
			moving = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// On the top screen, continues a drag already under way, or starts one on an upward
			// move when the top child cannot scroll down any further.
			boolean pullUp = state == STATE_TOP
					&& (mMoveLen < 0 || (dy < 0 && !topView.canScrollVertically(1)));
			// On the bottom screen, the same with a downward move when the bottom child is at its
			// top.
			boolean pullDown = state == STATE_BOTTOM
					&& (mMoveLen > -height || (dy > 0 && !bottomView.canScrollVertically(-1)));
			if (pullUp || pullDown) {
				// Kept within -height..0, the two screen positions.
				mMoveLen = Math.max(-height, Math.min(0, mMoveLen + dy));
				requestLayout();
				// 移动几个像素以上才算在翻屏，点一下时手指的抖动不算
				if (Math.abs(mMoveLen - downLen) > 4 * density) {
					moving = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles only when the drag has left the resting offset of the current screen.
			if (mMoveLen != (state == STATE_TOP ? 0 : -height)) {
				// 拉过四分之一屏就翻过去，否则退回
				if (state == STATE_TOP) {
					// Example with height 800: from the top screen an offset of -200 or lower
					// switches to the bottom; from the bottom an offset of -600 or higher returns
					// to the top.
					if (mMoveLen <= -height / 4) {
						state = STATE_BOTTOM;
					}
				} else if (mMoveLen >= -height * 3 / 4) {
					state = STATE_TOP;
				}
				moveTo(state == STATE_TOP ? 0 : -height);
			}
			break;
		}
		if (moving) {
			// 在翻屏：子视图不滚动也不响应点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.dispatchTouchEvent(ev);
		}
		// Called after the state has changed, with the original event even when the children
		// received a cancel.
		if (mTouchListener != null) {
			mTouchListener.onTouch(this, ev);
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are taken once, at the first layout: the first is the top screen and the second
		// the bottom.
		if (topView == null) {
			topView = getChildAt(0);
			bottomView = getChildAt(1);
		}
		// The bottom child starts right under the top child, so at mMoveLen equal to minus the top
		// height it fills the container.
		int top = (int) mMoveLen;
		topView.layout(0, top, topView.getMeasuredWidth(), top + topView.getMeasuredHeight());
		top += topView.getMeasuredHeight();
		bottomView.layout(0, top, bottomView.getMeasuredWidth(), top + bottomView.getMeasuredHeight());
	}
}
