/*
 * Shows a user's exchange records in a list view, one item_userexchangelist row per
 * UserExchangeListModel. When no recycled view is offered, getView inflates a row and keeps its
 * four text views in a UserExchangeListViewHolder stored as the view's tag. It then writes the
 * status, goods title, points and date. The status colour is decided from a numeric flag rather
 * than a text match.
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
import com.sellatec.usersapp.model.UserExchangeListModel;
import com.sellatec.usersapp.viewholder.UserExchangeListViewHolder;

import java.util.ArrayList;

public class UserExchangeListAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, and it must be non-null.
	 */
	ArrayList<UserExchangeListModel> itemList;

	public UserExchangeListAdapter(Context _context,
			ArrayList<UserExchangeListModel> _itemList) 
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
		// Returns the position rather than the record, and getItemId does the same.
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
		UserExchangeListViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_userexchangelist, null);
			holder = new UserExchangeListViewHolder();
			holder.tv_exchange_date = (TextView) convertView
					.findViewById(R.id.tv_exchange_date);
			holder.tv_exchange_isget = (TextView) convertView
					.findViewById(R.id.tv_exchange_isget);
			holder.tv_exchange_point = (TextView) convertView
					.findViewById(R.id.tv_exchange_point);
			holder.tv_exchange_proname = (TextView) convertView
					.findViewById(R.id.tv_exchange_proname);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (UserExchangeListViewHolder) convertView.getTag();
		}
		
		holder.tv_exchange_isget.setText(this.itemList.get(position).isgetstr);
		// isget must parse as an int. "1" gives green, while "0", "2" or "-1" give red, and a
		// null, empty or non-numeric value throws NumberFormatException. The label text comes
		// separately from isgetstr.
		if(Integer.parseInt(this.itemList.get(position).isget)==1)
		{
			ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.green);
			holder.tv_exchange_isget.setTextColor(csl);
		}
		else
		{
			ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.red);
			holder.tv_exchange_isget.setTextColor(csl);
		}
		holder.tv_exchange_proname.setText(this.itemList.get(position).goodstitle);
		holder.tv_exchange_point.setText(this.itemList.get(position).point);
		holder.tv_exchange_date.setText(this.itemList.get(position).addtime);
		return convertView;
	}

}
