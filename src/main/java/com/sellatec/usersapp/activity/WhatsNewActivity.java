/*
 * Shows the feature-introduction pictures returned by Utils.GetWhatsNewPics as swipeable
 * full-screen pages in MyScrollLayout, with one indicator dot per page. The current page's dot is
 * disabled and all others are enabled. Touching the last page, or a view change reported one past
 * it, calls exit, which runs Utils.selectSubSite and finishes. With no pictures, an error layout
 * is shown instead and no listeners are set.
 */
package com.sellatec.usersapp.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.view.MyScrollLayout;

import java.util.List;

public class WhatsNewActivity extends baseMainActivity implements MyScrollLayout.OnViewChangeListener {
	public static final String LOGTAG = "WhatsNewActivity";
	public static final String PREFS_NAME = "shownav";
	public static final String PREFS_FieldNAME = "isnewfunction";
	public static final String DATA_KEY = "isrepeat";

	/********** 自定义滑动引导页，底部的小图标 ***********/
	private MyScrollLayout mScrollLayout;
	/**
	 * Indicator dots in page order; imgs[i] belongs to the page whose view id is i.
	 */
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	private List<Bitmap> listBitmaps;
	LinearLayout layouterror;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_whatsnew);

		// 初始化界面
		initView();
	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		// 分页数显示
		pointLLayout = (LinearLayout) findViewById(R.id.layoutpage_indicator);
		// 错误版面
		layouterror = (LinearLayout) findViewById(R.id.layouterror);

		// 获取本地版本新特性图片
		listBitmaps = Utils.GetWhatsNewPics(getApplicationContext());
		if (listBitmaps != null && listBitmaps.size() > 0) {
			mScrollLayout.removeAllViews();
			pointLLayout.removeAllViews();

			count = listBitmaps.size();
			// 循环插入到特性页面
			for (int i = 0; i < count; i++) {

				// 以代码创建版面，背景为特性图片
				RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
				relativeLayout.setBackgroundDrawable(new BitmapDrawable(listBitmaps.get(i)));
				// The page's view id is its index, which onTouch compares with count - 1 to
				// recognise the last page.
				relativeLayout.setId(i);
				relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				relativeLayout.setOnTouchListener(onTouch);

				mScrollLayout.addView(relativeLayout);

				// 显示页码
				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setImageResource(R.drawable.page_indicator_bg);
				imageView.setPadding(8, 8, 8, 8);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				pointLLayout.addView(imageView);
			}
			imgs = new ImageView[count];
			for (int i = 0; i < count; i++) {
				imgs[i] = (ImageView) pointLLayout.getChildAt(i);
				imgs[i].setEnabled(true);
				imgs[i].setTag(i);
			}
			currentItem = 0;
			// A disabled dot marks the current page, which starts at page 0.
			imgs[currentItem].setEnabled(false);
			mScrollLayout.SetOnViewChangeListener(this);
		} else {
			layouterror.setVisibility(View.VISIBLE);
		}
	}

	// 退出引导页
	protected void exit() {
		Utils.selectSubSite(getApplicationContext());
		// 关闭activity
		finish();
	}

	// 触摸最后一页时退出
	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			int touchID = v.getId();
			// Any touch event on the last page exits, and returning false does not consume the
			// event.
			if (touchID == (count - 1)) {
				exit();
			}
			return false;
		}
	};

	public void OnViewChange(int view) {
		setcurrentPoint(view);
		// A view equal to count is outside the page range, so setcurrentPoint ignores it and only
		// exit runs.
		if (view == count) {
			exit();
		}
	}

	private void setcurrentPoint(int position) {
		// E.g. with count 3 and currentItem 0, position 2 re-enables dot 0, disables dot 2 and
		// stores 2; position 3, -1 or 0 changes nothing.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
}
