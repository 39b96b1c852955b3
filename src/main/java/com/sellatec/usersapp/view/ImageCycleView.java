/*
 * Auto-advancing image carousel with one indicator dot per image. setImageResources copies the
 * list, rebuilds the dots and the pager adapter, then restarts a runnable that reposts itself and
 * moves the pager one page forward every CYCLE_DELAY milliseconds, wrapping from the last page to
 * the first. The page-change listener keeps the dots in step with the pager, and detaching from
 * the window stops the cycle. Clicks on a page are passed to the listener given with the list.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.model.HomeViewFlowModel;

import java.util.ArrayList;

/**
 * 图片轮播：自动翻页，到最后一张后回到第一张，下方圆点标出当前图片
 */
public class ImageCycleView extends LinearLayout {
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long CYCLE_DELAY = 3000;
	private ViewPager mPager;
	private LinearLayout mDots;
	private ArrayList<HomeViewFlowModel> mList = new ArrayList<HomeViewFlowModel>();
	private ImageCycleViewListener mListener;
	private Handler mHandler = new Handler();
	private Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			// With zero or one item the runnable stops reposting itself, so the cycle stays off
			// until setImageResources posts it again. Example with 3 items: page 2 becomes (2 + 1)
			// % 3 = 0.
			if (mList.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mList.size());
				mHandler.postDelayed(mCycle, CYCLE_DELAY);
			}
		}
	};

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mDots = (LinearLayout) findViewById(R.id.viewGroup);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mDots.getChildCount(); i++) {
					// The selected page's dot is the only disabled one, so the enabled state marks
					// the selection.
					mDots.getChildAt(i).setEnabled(i != position);
				}
			}
		});
	}

	public void setImageResources(ArrayList<HomeViewFlowModel> list, ImageCycleViewListener listener) {
		// Copied so that later changes to the caller's list do not change the count the adapter
		// reports.
		mList = new ArrayList<HomeViewFlowModel>(list);
		mListener = listener;
		mDots.removeAllViews();
		for (int i = 0; i < mList.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.page_indicator_bg);
			dot.setPadding(4, 4, 4, 4);
			// Page 0 starts as the selected dot, matching the pager's first item.
			dot.setEnabled(i != 0);
			mDots.addView(dot);
		}
		mPager.setAdapter(new CycleAdapter());
		// Removing the pending cycle first means repeated calls never leave more than one cycle
		// queued.
		mHandler.removeCallbacks(mCycle);
		mHandler.postDelayed(mCycle, CYCLE_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the handler from paging this view after it has left the window.
		mHandler.removeCallbacks(mCycle);
		super.onDetachedFromWindow();
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image URL is the item's adpic field, loaded by a new ImageLoader for each page.
			new ImageLoader(getContext()).loadImage(mList.get(position).adpic, imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// position is the adapter index captured when this page was created.
						mListener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
