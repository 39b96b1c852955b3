/*
 * Renders a user's point history, one PointDetail per row, with its change, remark and time. Each
 * row's value is parsed as an integer to choose how the change is shown. Gains get a plus sign and
 * green text, and everything else is shown unchanged in red. Row views are recycled through a
 * PointViewHolder kept in the view's tag.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.PointDetail;
import com.sellatec.usersapp.viewholder.PointViewHolder;

import java.util.ArrayList;

public class PointAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	
	ArrayList<PointDetail> itemList;
	public PointAdapter(Context _context,ArrayList<PointDetail> _itemList) {
		mContext = _context;
		itemList = _itemList;
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the PointDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PointViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_userpoint, null);
			holder = new PointViewHolder();
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.tv_point_remark = (TextView) convertView.findViewById(R.id.tv_point_remark);
			holder.tv_point_date = (TextView) convertView.findViewById(R.id.tv_point_date);
			convertView.setTag(holder);
		}else{
			holder = (PointViewHolder) convertView.getTag();
		}
		// value must be an integer string, or NumberFormatException is thrown while drawing the
		// row.
		int pointValue = Integer.parseInt(itemList.get(position).value);
		// For example, "5" shows as "+5" in green, "-3" as "-3" in red, and "0" as "0" in red,
		// since only values above zero count as gains.
		if(pointValue > 0){
			holder.tv_point.setText("+"+itemList.get(position).value);
			// The color is set in both branches because a recycled row keeps the previous row's
			// color.
			ColorStateList csl=(ColorStateList)mContext.getResources().getColorStateList(R.color.green);
			holder.tv_point.setTextColor(csl);
		}else{
			holder.tv_point.setText(itemList.get(position).value);
			ColorStateList csl=(ColorStateList)mContext.getResources().getColorStateList(R.color.red);
			holder.tv_point.setTextColor(csl);
		}
		holder.tv_point_remark.setText(itemList.get(position).remark);
		holder.tv_point_date.setText(itemList.get(position).addtime);
		return convertView;
	}

}
