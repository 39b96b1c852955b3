/*
 * A ScrollView whose content is a ViewGroup with two stacked children, deciding for each touch
 * event whether it goes to the ScrollView, the first child or the second child. On the first
 * global layout it stores those children, removes its layout listener and reports its own height
 * once to an optional listener. Routing only applies while the second child is visible and a
 * first-child-on-top listener is set. Otherwise it acts as a plain ScrollView. ACTION_DOWN records
 * the start point and two flags that the ACTION_MOVE branch then reads.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class IUScrollView extends ScrollView {

	public interface OnGetHeightListener {

		/**
		 *  获取高度 
		 * @param _height 高度 
		 */
		public void onGetHeight(int _height);
	}

	public interface OnFirstChildOnTopListener {

		/**
		 *  第一个子View位于顶端
		 */
		public boolean onFirstChildOnTop();
	}

	/**
	 * The listener removes itself on the first layout and this field is then set to null, so the
	 * children are looked up and the height reported only once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;

	private OnGetHeightListener onGetHeightListener;

	public OnFirstChildOnTopListener onFirstChildOnTopListener;

	private ViewGroup contentView;

	private View firstView;

	private View secondView;

	private float startX;

	private float startY;

	/**
	 * Set on ACTION_DOWN: true only when the view is not scrolled and the touch starts at or below
	 * the second child's top.
	 */
	private boolean canPullDown;

	/**
	 * Set on ACTION_DOWN: true when the touch starts above the second child's top.
	 */
	private boolean whetherToDispatchHorizontalMoveEventToFirstView;

	public IUScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Child 0 must be a ViewGroup holding at least two children, which become the
				// first and second views used by the touch routing.
				contentView = (ViewGroup) getChildAt(0);
				firstView = contentView.getChildAt(0);
				secondView = contentView.getChildAt(1);
				if (onGlobalLayoutListener != null) {
					getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
					onGlobalLayoutListener = null;
					if (onGetHeightListener != null) {
						onGetHeightListener.onGetHeight(getHeight());
					}
				}
			}
		};
		getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	/**
	 * Returning 0 stops the ScrollView from scrolling by itself to bring a focused child's
	 * rectangle on screen.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		/*
		 * 禁止ScrollView自身的与rect的自动适应 
		 */
		return 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent _event) {
		if (secondView.getVisibility() != View.VISIBLE || onFirstChildOnTopListener == null) {
			return ignorScrollViewTouchEvent(_event);
		}

		int action = _event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			return completeActionUP(_event);
		} else if (action == MotionEvent.ACTION_DOWN) {
			return completeActionDown(_event);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float nowX = _event.getX();
			float dX = nowX - startX;
			float nowY = _event.getY();
			float dY = nowY - startY;
			// The y of the down point plus scrollY gives its content position. Example: startY
			// 100, scrollY 50 and second top 400 give 150 < 400, so a mostly horizontal move goes
			// to the first child.
			if (whetherToDispatchHorizontalMoveEventToFirstView && Math.abs(dX) > Math.abs(dY) && startY + getScrollY() < secondView.getTop()) {
				/*
				 * 分发水平 move事件给第一个子View
				 */

				_event.setLocation(_event.getX(), _event.getY() + getScrollY());
				// The event's y was shifted by scrollY, from view coordinates into content
				// coordinates, before it is handed to the first child.
				firstView.dispatchTouchEvent(_event);
				return true;
			}
			// Finger moving up: once the scroll offset reaches the second child's top, the second
			// child takes the move instead of the ScrollView.
			if (dY < 0) {
				/* 
				 * 手指向上移动
				 */
				if (getScrollY() >= secondView.getTop()) {

					/*
					 * 高度超过第一个子View
					 */
					secondView.dispatchTouchEvent(_event);
					return true;
				}

			} else {
				// Finger moving down, or not at all vertically (dY 0 also lands here).
				if (getScrollY() == 0) {

					/*
					 * 处于顶端
					 */
					if (canPullDown) {

						/*
						 * 可以下拉的缩放
						 */
						float tempY = _event.getY() - firstView.getBottom();
						// Makes y relative to the first child's bottom. Example: y 500 with bottom
						// 400 gives 100. A negative result leaves the event's location unchanged.
						if (tempY >= 0) {
							_event.setLocation(_event.getX(), tempY);
						}
						secondView.dispatchTouchEvent(_event);
						return true;
					}
				} else {
					// When the listener reports the first child at the top, nothing is dispatched
					// here and the event falls through to normal ScrollView scrolling.
					if (onFirstChildOnTopListener.onFirstChildOnTop()) {

						/*
						 * 第一个子View处于顶端
						 */
					} else {
						// The y is only rebased while the scroll offset is still above the second
						// child's top.
						if (getScrollY() < secondView.getTop()) {
							float tempY = _event.getY() - firstView.getBottom();
							if (tempY >= 0) {
								_event.setLocation(_event.getX(), tempY);
							}
						}
						secondView.dispatchTouchEvent(_event);
						return true;
					}
				}
			}
		}
		// Every case not consumed above gets the ScrollView's own handling.
		return super.dispatchTouchEvent(_event);
	}

	private boolean ignorScrollViewTouchEvent(MotionEvent _event) {
		return super.dispatchTouchEvent(_event);
	}

	private boolean completeActionUP(MotionEvent _event) {
		return super.dispatchTouchEvent(_event);
	}

	private boolean completeActionDown(MotionEvent _event) {
		startX = _event.getX();
		startY = _event.getY();
		// Example: scrollY 0, startY 450 and second top 400 give true. Any nonzero scroll gives
		// false.
		canPullDown = getScrollY() == 0 ? (startY >= secondView.getTop() ? true : false) : false;
		whetherToDispatchHorizontalMoveEventToFirstView = startY < secondView.getTop() ? true : false;
		return super.dispatchTouchEvent(_event);
	}

	/**
	 *  传递GetHeightListener; 调用该方法会覆盖掉已经设置的getHeightListener;
	 * 调用 setOnGetHeightListener(null),将清除已设置的getHeightListener 
	 * @param _listener _listener GetHeightListener
	 */
	public void setOnGetHeightListener(OnGetHeightListener _listener) {
		onGetHeightListener = _listener;
	}

	public void setOnFirstChildOnTopListener(OnFirstChildOnTopListener _listener) {
		onFirstChildOnTopListener = _listener;
	}
}
