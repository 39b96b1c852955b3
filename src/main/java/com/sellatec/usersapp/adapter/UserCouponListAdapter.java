/*
 * Shows a user's coupons in a list view, one item_usercouponlist row per UserCouponListModel.
 * getView inflates a row and fills a UserCouponListViewHolder only when it gets no recycled view,
 * and stores that holder as the view's tag for later reuse. Each call then sets all four text
 * views and the status colour, so recycled rows take on the new record completely.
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
import com.sellatec.usersapp.model.UserCouponListModel;
import com.sellatec.usersapp.viewholder.UserCouponListViewHolder;

import java.util.ArrayList;

public class UserCouponListAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference. It must be non-null because getCount and getView use
	 * it directly.
	 */
	ArrayList<UserCouponListModel> itemList;

	public UserCouponListAdapter(Context _context,
			ArrayList<UserCouponListModel> _itemList) 
	{
		mContext = _context;
		itemList = _itemList;
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	@Override
	public int getCount()
	{
		return itemList.size();
	}



	@Override
	public Object getItem(int position)
	{
		// Reports the row position, not the coupon; itemList.get(position) gives the record.
		return position;
	}



	@Override
	public long getItemId(int position)
	{
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		UserCouponListViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_usercouponlist, null);
			holder = new UserCouponListViewHolder();
			holder.tv_get_date = (TextView) convertView
					.findViewById(R.id.tv_get_date);
			holder.tv_coupon_isget = (TextView) convertView
					.findViewById(R.id.tv_coupon_isget);
			holder.tv_bizname = (TextView) convertView
					.findViewById(R.id.tv_bizname);
			holder.tv_coupon_name = (TextView) convertView
					.findViewById(R.id.tv_coupon_name);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (UserCouponListViewHolder) convertView.getTag();
		}
		
		// The label text is isgetstr, while isget picks the colour. Only the exact string "True"
		// gives green; anything else, for example "False" or "1", gives red. isget must be
		// non-null.
		holder.tv_coupon_isget.setText(this.itemList.get(position).isgetstr);
		if(this.itemList.get(position).isget.equals("True"))
		{
			ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.green);
			holder.tv_coupon_isget.setTextColor(csl);
		}
		else
		{
			ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.red);
			holder.tv_coupon_isget.setTextColor(csl);
		}
		holder.tv_coupon_name.setText(this.itemList.get(position).couponname);
		holder.tv_bizname.setText(this.itemList.get(position).bizname);
		holder.tv_get_date.setText(this.itemList.get(position).addtime);
		return convertView;
	}

}
