/*
 * Lays out one check box per map entry in rows sized to the screen width and keeps at most one box
 * checked. setData stores the map and calls initView, which inflates an item per key, measures the
 * widest one to choose how many fit in a row, then calls addItem to build the rows. Clicking a box
 * records its index, unchecks the others and passes the index, or -1 when unchecked, to the
 * listener set by setOnSelectListener.
 */
package com.sellatec.usersapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sellatec.usersapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleSelectCheckBoxs extends LinearLayout {

	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> mData = new HashMap<Integer, String>();
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mLlytRoot;
	/**
	 * -1 means no box is checked.
	 */
	private int mSelectPosition = -1;
	private List<View> mItemViews = new ArrayList<View>();
	private WindowManager wm;
	private int mSrcW;
	private int maxOneRowItemCount = -1;
	/**
	 * Widest measured item in pixels; it is only raised, never reset, so a later setData keeps the
	 * earlier maximum as a floor.
	 */
	private int maxItemW;
	public OnSelectListener mOnSelectListener;

	/**
	 * Both constructors set up the inflater, context and screen width that
	 * setData relies on.
	 */
	public SingleSelectCheckBoxs(Context context) {
		super(context);
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Full display width in pixels, read once here.
		mSrcW = wm.getDefaultDisplay().getWidth();
	}

	public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mSrcW = wm.getDefaultDisplay().getWidth();  
	}

	private void initView() {
		// Inflating with this view as the root attaches the layout to this view.
		View root = mLayoutInflater.inflate(R.layout.view_single_select_chk, this);
		mLlytRoot = (LinearLayout) root.findViewById(R.id.single_select_root);
		if(mData == null || mData.size() == 0) return;
		
		mItemViews.clear();
		// Keys are read as 0 to size-1; each index is stored as the box's tag so the click handler
		// can recover it.
		for (int i = 0; i < mData.size(); i++) {
			View view = mLayoutInflater.inflate(R.layout.item_single_select, null);
			CheckBox chk = (CheckBox) view.findViewById(R.id.single_select_chk);
			chk.setOnClickListener(new OnChkClickEvent());
			chk.setText(mData.get(i));
			chk.setTag(i);
			mItemViews.add(view);
			
			// Measures with unconstrained specs to get each item's natural width.
			measureView(view);
			int width = view.getMeasuredWidth();
			if(width > maxItemW) {
				maxItemW = width;
			}
		}
		
		// Example: width 1080 at density 3 gives 1080 - 48 = 1032 usable; with a widest item of
		// 300, 3 fit per row.
		maxOneRowItemCount = (mSrcW - dip2px(mContext, 16)) / maxItemW;
		// At least one per row, even when the widest item is wider than the usable width.
		if(maxOneRowItemCount == 0) maxOneRowItemCount = 1; 
		
		addItem();
	}
	
	private void addItem() {
		// Example: 7 items at 3 per row give 2 full rows and a last row of 1, each cell 1032 / 3 =
		// 344 wide.
		int row = mItemViews.size() / maxOneRowItemCount;
		int last =  mItemViews.size() % maxOneRowItemCount;
		int itemW = (mSrcW - dip2px(mContext, 16)) / maxOneRowItemCount;
		mLlytRoot.removeAllViews();
		
		for (int i = 0; i < row; i++) {
			LinearLayout llyt = getNewRow();
			
			for (int j = 0; j < maxOneRowItemCount; j++) {
				View view = mItemViews.get(maxOneRowItemCount * i + j);
				resetItemWidth(view, itemW);
				llyt.addView(view);
			}
			
			mLlytRoot.addView(llyt);
		}
		
		if(last != 0 && row > 0) {
			LinearLayout llyt = getNewRow();
			
			for (int i = 0; i < last; i++) {
				View view = mItemViews.get(maxOneRowItemCount * row + i);
				resetItemWidth(view, itemW);
				llyt.addView(view);
			}
			
			mLlytRoot.addView(llyt);
		} else {
			// Fewer items than fit in one row: they share one row evenly, so 2 items get 516 each.
			if(row == 0) {
				LinearLayout llyt = getNewRow();
				for (int i = 0; i < mData.size(); i++) {
					View view = mItemViews.get(i);
					itemW = (mSrcW - dip2px(mContext, 16)) / mData.size();
					resetItemWidth(view, itemW);
					llyt.addView(view);
				}
				
				mLlytRoot.addView(llyt);
			}
		}
	}
	
	private void resetItemWidth(View view, int itemW) {
		LinearLayout root = (LinearLayout) view.findViewById(R.id.item_single_select_root);
		LayoutParams lp = new LayoutParams(itemW, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(lp);
	}
	
	private LinearLayout getNewRow() {
		LinearLayout llyt = new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llyt.setOrientation(HORIZONTAL);
		llyt.setLayoutParams(lp);
		
		return llyt;
	}

	public void setData(Map<Integer, String> data) {
		mData.clear();
		// mData.clear() empties the previously held map before the caller's map replaces it by
		// reference.
		this.mData = data;
		initView();
	}
	
	private class OnChkClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			// Checking a box selects it and unchecks the others; unchecking the current box
			// reports -1.
			if(chk.isChecked()) {
				mSelectPosition = (Integer) chk.getTag();
				notifyAllItemView(mSelectPosition);
			} else {
				mSelectPosition = -1;
			}
			mOnSelectListener.onSelect(mSelectPosition);
		}
	}
	
	private void notifyAllItemView(int selectPosition) {
		for (View view : mItemViews) {
			CheckBox chk = (CheckBox) view.findViewById(R.id.single_select_chk);
			// Compares against mSelectPosition, which the only caller sets to the same value as
			// the argument.
			if((Integer)chk.getTag() != mSelectPosition) {
				chk.setChecked(false);
			}
		}
	}
	
	public void setOnSelectListener(OnSelectListener l) {
		mOnSelectListener = l;
	}
	
    public  void measureView(View v){
    	if(v == null) return;
    	
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        
        v.measure(w,h);
    }
	
    public int dip2px(Context context, float dipValue){ 
    	// The 0.5 rounds to the nearest pixel: 16 dp at density 3 is (int) 48.5, which gives 48.
    	float scale = context.getResources().getDisplayMetrics().density; 
    	return (int)(dipValue * scale + 0.5f); 
   }
	
	public interface OnSelectListener {
		void onSelect(int position);
	}
}
