/*
 * WebView with a thin horizontal progress bar added as a child view. A WebChromeClient shows and
 * fills the bar while a page loads and hides it once progress reaches 100, and onScrollChanged
 * moves the bar with the scroll so it stays at the top of the visible area.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.sellatec.usersapp.R;

/**
 * 顶部带一条细进度条的WebView，页面加载完进度条隐藏
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Three density-independent pixels high, for example 9 px at density 3.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
		progressbar.setMax(100);
		// WebView positions its children with AbsoluteLayout params, which is what lets x and y
		// place the bar.
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Values of 100 or more hide the bar; the next load below 100 shows it again.
				if (newProgress >= 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条跟着滚动，始终在可见区的顶上
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		// Children scroll with the page content, so the bar's position is reset to the current
		// scroll offset on every scroll.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
