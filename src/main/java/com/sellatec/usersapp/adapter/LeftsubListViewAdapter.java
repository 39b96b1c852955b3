/*
 * Renders a list of SubModel titles and highlights one selected row. setSelectItem only stores a
 * position, and getView compares each row's position against it. A new selection therefore shows
 * only after the list redraws its rows. Row views are recycled through a LeftListViewHolder kept
 * in the view's tag.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.SubModel;
import com.sellatec.usersapp.viewholder.LeftListViewHolder;

import java.util.ArrayList;

public class LeftsubListViewAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	ArrayList<SubModel> itemList;
	private ListView LeftList;
	/**
	 * -1 matches no row position, so no row is highlighted until setSelectItem is called with a
	 * valid index.
	 */
	private int selectItem = -1; //选择那一项
	public LeftsubListViewAdapter(Context context,
			ArrayList<SubModel> itemList,ListView _mLeftListView) {
		this.mContext = context;
		this.itemList = itemList;
        this.LeftList = _mLeftListView;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	/**
	 * Stores the index only and does not refresh anything; getView reads it the next time rows are
	 * drawn.
	 */
	public void setSelectItem(int selectedItem)  //设置选择项
    {
       selectItem = selectedItem;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LeftListViewHolder holder = null;
		// Inflates and caches the three child views only for a fresh row; a recycled row reuses
		// the holder stored in its tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.duihuan_left_listview_item_layout, null);
			holder = new LeftListViewHolder();
			holder.Txt_title_left = (TextView) convertView.findViewById(R.id.Txt_title_left);
			holder.Rel_left_bg = (RelativeLayout) convertView.findViewById(R.id.Rel_left_bg);
			holder.View_xian_left = convertView.findViewById(R.id.View_xian_left);
			convertView.setTag(holder);
		}else{
			holder = (LeftListViewHolder) convertView.getTag();
		}
		
		// Both branches set all three properties because a recycled view still carries the
		// previous row's styling. The selected row gets a white background, orange text and a
		// hidden divider; every other row is reset to grey, black text and a visible divider.
		if(position == selectItem){
			holder.Rel_left_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));	
			holder.Txt_title_left.setTextColor(Color.parseColor("#FF8C00"));
			holder.View_xian_left.setVisibility(View.GONE);
		}else{
			holder.Rel_left_bg.setBackgroundColor(Color.parseColor("#ececec"));
			holder.Txt_title_left.setTextColor(Color.parseColor("#000000"));
			holder.View_xian_left.setVisibility(View.VISIBLE);
		}
		holder.Txt_title_left.setText(itemList.get(position).titles);
		return convertView;
	}

}
