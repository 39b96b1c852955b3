/*
 * FrameLayout that adds no behaviour of its own and declares a ViewSwitchListener callback taking
 * a view and its position.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FlowIndicator 所指示的视图容器
 */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
