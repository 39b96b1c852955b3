/*
 * Lists title and value pairs for a point-consumption detail, one item_userpointconsumedetail row
 * per UserExchangeChangeDetailModel. It reuses UserExchangeDetailViewHolder and the same view ids
 * as UserExchangeDetailAdapter, so that holder's fields must match this layout's ids. A row is
 * inflated only when the list view offers none to recycle.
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

public class UserPointConsumeDetailAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, not a copy; it must be non-null.
	 */
	ArrayList<UserExchangeChangeDetailModel> itemList;

	public UserPointConsumeDetailAdapter(Context _context,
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
		// Gives back the position instead of the pair; read itemList for the data.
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
			convertView = mInflater.inflate(R.layout.item_userpointconsumedetail, null);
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
		
		// Both text views are rewritten on every bind, so no stale pair stays on a reused row.
		holder.tv_exchange_name.setText(this.itemList.get(position).title);
		holder.tv_exchange_value.setText(this.itemList.get(position).value);
		return convertView;
	}

}
