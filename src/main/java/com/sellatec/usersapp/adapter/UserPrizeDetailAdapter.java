/*
 * Lists title and value pairs of a prize's details, one item_userprizedetail row per
 * UserPrizeDetailModel. getView inflates a row and keeps its two text views in a
 * UserPrizeDetailViewHolder only when no recycled view is offered. Otherwise it reads the holder
 * from the tag, then writes both texts.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.UserPrizeDetailModel;
import com.sellatec.usersapp.viewholder.UserPrizeDetailViewHolder;

import java.util.ArrayList;

public class UserPrizeDetailAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, and it must be non-null.
	 */
	ArrayList<UserPrizeDetailModel> itemList;

	public UserPrizeDetailAdapter(Context _context,
			ArrayList<UserPrizeDetailModel> _itemList) 
	{
		mContext = _context;
		itemList = _itemList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	@Override
	public int getCount()
	{
		return itemList.size();
	}



	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the model; getItemId does the same.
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
		UserPrizeDetailViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_userprizedetail, null);
			holder = new UserPrizeDetailViewHolder();
			holder.tv_prize_name = (TextView) convertView
					.findViewById(R.id.tv_prize_name);
			holder.tv_prize_value = (TextView) convertView
					.findViewById(R.id.tv_prize_value);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (UserPrizeDetailViewHolder) convertView.getTag();
		}
		
		// Both fields are set on every call, so a reused row shows only the current pair.
		holder.tv_prize_name.setText(this.itemList.get(position).title);
		holder.tv_prize_value.setText(this.itemList.get(position).value);
		return convertView;
	}

}
