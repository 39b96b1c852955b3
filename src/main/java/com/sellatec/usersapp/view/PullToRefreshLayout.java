/*
 * Pull-down-to-refresh and pull-up-to-load container around one Pullable content view, with a
 * header above it and a footer below. dispatchTouchEvent sees every touch first, turns vertical
 * drags at the content's ends into the pullDownY or pullUpY offset with growing resistance, and
 * moves the state machine to release, refreshing or loading; onLayout places the three children
 * from these offsets. On release backTask eases the offsets toward their resting point in 10 ms
 * steps. A refresh or load must be ended with refreshFinish or loadmoreFinish, which shows the
 * result for a second before the header or footer slides away.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;

/**
 * 下拉刷新、上拉加载更多的容器
 * 子视图：头(refresh_head)、可拉的内容(实现Pullable)、尾(load_more)；
 * 布局里只放可拉的内容时，头和尾由这里加上
 */
public class PullToRefreshLayout extends RelativeLayout {
	// 刷新/加载的结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	/**
	 * REFRESHING and LOADING last until the matching finish call, and DONE lasts until the result
	 * has been hidden.
	 */
	private int state = INIT;

	private OnRefreshListener mListener;

	// 头往下拉出的距离，尾往上拉出的距离（负数）
	private float pullDownY = 0;
	/**
	 * A pull in one direction only starts while the other offset is zero, so during a drag one of
	 * the two offsets is nonzero at a time.
	 */
	private float pullUpY = 0;
	// 拉过这个距离松手才刷新/加载
	private float refreshDist;
	/**
	 * Both thresholds start at 60 dp and are replaced in onLayout by the measured header and
	 * footer heights once those are known.
	 */
	private float loadmoreDist;
	private float lastY;
	/**
	 * Combined offset at ACTION_DOWN, so pulling is judged only by movement within the current
	 * gesture.
	 */
	private float downOffset;
	// 本次手势是否在拉（拉了就不把事件交给列表）
	private boolean pulling = false;
	private float density;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;

	private ImageView pullView;
	private ImageView refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;
	private ImageView pullUpView;
	private ImageView loadingView;
	private ImageView loadStateImageView;
	private TextView loadStateTextView;

	private RotateAnimation rotateAnimation;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		refreshDist = 60 * density;
		loadmoreDist = 60 * density;
		// One full turn per second, repeated without end, shared by the refreshing and loading
		// icons.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are read by index below, so a layout that supplies all three must order them
		// header, content, footer.
		if (getChildCount() == 1) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		refreshView = getChildAt(0);
		// Must implement Pullable, because canPullDown and canPullUp cast it.
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = (ImageView) refreshView.findViewById(R.id.pull_icon);
		refreshingView = (ImageView) refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpView = (ImageView) loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = (ImageView) loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
	}

	/**
	 * 刷新完成：显示结果，稍后收起头
	 */
	public void refreshFinish(int refreshResult) {
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		// Any result other than SUCCEED is shown as failure.
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		finish();
	}

	/**
	 * 加载完成：显示结果，稍后收起尾
	 */
	public void loadmoreFinish(int loadResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.load_failed);
		}
		finish();
	}

	private void finish() {
		removeCallbacks(backTask);
		// With nothing pulled out the result could not be seen, so the layout goes straight back
		// to INIT.
		if (pullDownY == 0 && pullUpY == 0) {
			changeState(INIT);
			return;
		}
		// 结果停留1秒再收起
		state = DONE;
		// Rescheduling replaces any pending hide, so the one-second display starts over.
		removeCallbacks(hideTask);
		postDelayed(hideTask, 1000);
	}

	/**
	 * Runs one second after finish, or after a release during DONE, and starts the slide back.
	 */
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private void hide() {
		// Removing first keeps a single backTask chain running.
		removeCallbacks(backTask);
		post(backTask);
	}

	// 回弹：刷新/加载中停在头/尾刚好露出的位置，否则收到0
	private Runnable backTask = new Runnable() {
		@Override
		public void run() {
			// While REFRESHING the header rests at most refreshDist out, so a deeper pull slides
			// back to exactly the header height; in every other state, DONE included, both offsets
			// go to 0. LOADING does the same for the footer.
			float targetDown = state == REFRESHING ? Math.min(pullDownY, refreshDist) : 0;
			float targetUp = state == LOADING ? Math.max(pullUpY, -loadmoreDist) : 0;
			pullDownY = approach(pullDownY, targetDown);
			pullUpY = approach(pullUpY, targetUp);
			requestLayout();
			// Stops once both targets are reached; it returns to INIT only when fully closed and
			// not refreshing or loading, which is how a finished DONE resets.
			if (pullDownY == targetDown && pullUpY == targetUp) {
				if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
					changeState(INIT);
				}
				return;
			}
			// Repeats about every 10 ms until both targets are reached.
			postDelayed(this, 10);
		}
	};

	private float approach(float from, float to) {
		// Moves a fifth of the remaining gap, at least 4 dp, never past the target. Example at
		// density 2 from 200 to 0: 160, 128, 102.4 and so on until the gap is under 40 px, then
		// steps of 8 px.
		float step = Math.max(4 * density, Math.abs(from - to) / 5);
		if (from > to) {
			return Math.max(to, from - step);
		}
		return Math.min(to, from + step);
	}

	private void changeState(int to) {
		state = to;
		// Each state updates only the views it changes; INIT resets both the header and the footer
		// to their idle arrows and texts.
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			pullView.setVisibility(View.VISIBLE);
			pullView.setRotation(0);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			loadStateImageView.setVisibility(View.GONE);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			pullUpView.setVisibility(View.VISIBLE);
			pullUpView.setRotation(0);
			loadStateTextView.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			// The arrow turns over once the pull passes the threshold.
			pullView.setRotation(180);
			refreshStateTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(rotateAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			pullUpView.setRotation(180);
			loadStateTextView.setText(R.string.release_to_load);
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(rotateAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		}
	}

	private boolean canPullDown() {
		// A pull down may start only when idle or already refreshing, and only when the content
		// reports being at its top.
		return (state == INIT || state == REFRESHING) && ((Pullable) pullableView).canPullDown();
	}

	private boolean canPullUp() {
		// A pull up likewise needs INIT or LOADING and the content at its bottom.
		return (state == INIT || state == LOADING) && ((Pullable) pullableView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Offsets left open by a running refresh or load count as the gesture's starting
			// point.
			downOffset = pullDownY + pullUpY;
			pulling = false;
			// A touch stops any slide back, so the finger takes over from the current position.
			removeCallbacks(backTask);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// 拉得越远越难拉
			float radio = 2 + 2 * Math.abs(pullDownY + pullUpY) / Math.max(getMeasuredHeight(), 1);
			// Continues a pull down already under way, or starts one on a downward move when
			// nothing is pulled up and the content allows it.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown())) {
				// Kept between 0 and the layout height, so pushing back up closes the header
				// without going negative.
				pullDownY = Math.max(0, Math.min(pullDownY + dy / radio, getMeasuredHeight()));
				if (state == INIT && pullDownY >= refreshDist) {
					changeState(RELEASE_TO_REFRESH);
				} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
					changeState(INIT);
				}
				requestLayout();
			} else if (pullUpY < 0 || (dy < 0 && pullDownY == 0 && canPullUp())) {
				// The same rule for the footer, with the offset kept between minus the layout
				// height and 0.
				pullUpY = Math.min(0, Math.max(pullUpY + dy / radio, -getMeasuredHeight()));
				if (state == INIT && -pullUpY >= loadmoreDist) {
					changeState(RELEASE_TO_LOAD);
				} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
					changeState(INIT);
				}
				requestLayout();
			}
			// 拉动几个像素以上才算在拉，点一下时手指的抖动不算
			if (Math.abs(pullDownY + pullUpY - downOffset) > 4 * density) {
				// Stays true until the next ACTION_DOWN, even if the finger returns to where it
				// started.
				pulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 先开始回弹，监听里马上调用finish时结果会停留一会再收起
			if (state == RELEASE_TO_REFRESH) {
				// REFRESHING makes backTask keep the header open while the listener works.
				changeState(REFRESHING);
				hide();
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				hide();
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state != DONE) {
				hide();
			} else {
				// In DONE the touch had stopped the slide back, so the result stays another second
				// before hiding.
				removeCallbacks(hideTask);
				postDelayed(hideTask, 1000);
			}
			break;
		}
		if (pulling) {
			// 正在拉：列表不滚动也不响应点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.dispatchTouchEvent(ev);
		}
		// Always consumed, so this layout keeps receiving the whole gesture even when the child
		// ignores it.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The thresholds follow the real header and footer heights once they are measured.
		if (refreshView.getMeasuredHeight() > 0) {
			refreshDist = refreshView.getMeasuredHeight();
		}
		if (loadmoreView.getMeasuredHeight() > 0) {
			loadmoreDist = loadmoreView.getMeasuredHeight();
		}
		// The content moves by the combined offset, with the header just above it and the footer
		// just below, so at offset 0 with content filling the layout neither is visible.
		int offset = (int) (pullDownY + pullUpY);
		int contentBottom = offset + pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), contentBottom);
		loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(),
				contentBottom + loadmoreView.getMeasuredHeight());
	}
}
