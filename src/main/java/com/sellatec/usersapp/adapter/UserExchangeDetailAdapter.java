/*
 * Lists title and value pairs of an exchange's details, one item_userexchangedetail row per
 * UserExchangeChangeDetailModel. getView builds the row and its UserExchangeDetailViewHolder only
 * when no recycled view is supplied, and afterwards reads the holder back from the tag.
 * UserPointConsumeDetailAdapter uses the same model and holder and differs only in its layout.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.UserExchangeChangeDetailModel;
import com.sellatec.usersapp.viewholder.UserExchangeDetailViewHolder;

import java.util.ArrayList;

public class UserExchangeDetailAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference; it must be non-null.
	 */
	ArrayList<UserExchangeChangeDetailModel> itemList;

	public UserExchangeDetailAdapter(Context _context,
			ArrayList<UserExchangeChangeDetailModel> _itemList) 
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
		// Hands back the position, not the model; callers read itemList for the pair.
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
		UserExchangeDetailViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_userexchangedetail, null);
			holder = new UserExchangeDetailViewHolder();
			holder.tv_exchange_name = (TextView) convertView
					.findViewById(R.id.tv_exchange_name);
			holder.tv_exchange_value = (TextView) convertView
					.findViewById(R.id.tv_exchange_value);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (UserExchangeDetailViewHolder) convertView.getTag();
		}
		
		// Both texts are overwritten on every call, so a reused row cannot keep the previous pair.
		holder.tv_exchange_name.setText(this.itemList.get(position).title);
		holder.tv_exchange_value.setText(this.itemList.get(position).value);
		return convertView;
	}

}
