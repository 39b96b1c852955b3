/*
 * A small TextView that marks a target view: the constructor wraps the target in a FrameLayout
 * placed where the target was and stacks the badge on top, hidden until show. The red rounded
 * background is one GradientDrawable kept in a field, so colour changes keep the shape. Position
 * and margins are stored, and each change rebuilds the badge's FrameLayout params through
 * applyPosition.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标视图的一角，没有文字时是一个小红点
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private GradientDrawable background = new GradientDrawable();
	private int badgePosition = POSITION_TOP_RIGHT;
	private int marginHorizontal = 0;
	private int marginVertical = 0;

	/**
	 * 目标视图连同角标放进一个同位置的FrameLayout中，目标的点击事件不变
	 */
	public BadgeView(Context context, View target) {
		super(context);
		// 10 dp in pixels sets the minimum size and the corner radius, and a third of it the side
		// padding, so a badge without text is a round dot and longer text a pill.
		int dot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		background.setCornerRadius(dot);
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setMinWidth(dot);
		setMinHeight(dot);
		setPadding(dot / 3, 0, dot / 3, 0);
		setVisibility(View.GONE);

		// The target must already have a parent; the container takes its index and layout params
		// so the surrounding layout is unchanged, and the target fills the container.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		// The badge was added with default params; this replaces them with the corner gravity and
		// margins.
		applyPosition();
	}

	@Override
	public void setBackgroundColor(int color) {
		// Recolours the rounded drawable instead of setting a plain colour background, which would
		// drop the rounded shape.
		background.setColor(color);
		invalidate();
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginHorizontal = horizontal;
		marginVertical = vertical;
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyPosition() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins apply to the two sides touching the chosen corner: POSITION_BOTTOM_LEFT with
		// margins (4, 6) sets left 4 and bottom 6. Centre ignores margins; top-right and any
		// unknown value share the default branch.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(marginHorizontal, marginVertical, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(marginHorizontal, 0, 0, marginVertical);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, marginHorizontal, marginVertical);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, marginVertical, marginHorizontal, 0);
			break;
		}
		setLayoutParams(lp);
	}
}
