/*
 * Shows a user's consumption records in a list view, one item_userconsumelist row per
 * UserConsumeListModel. getView creates a row and its UserConsumeListViewHolder only when the list
 * view offers no recycled view. Otherwise it takes the holder back from the view's tag. It then
 * rewrites all six text views, so nothing from a row's earlier record survives reuse. getItem and
 * getItemId both report the plain position, so anything needing the record reads itemList at that
 * index.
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
import com.sellatec.usersapp.model.UserConsumeListModel;
import com.sellatec.usersapp.viewholder.UserConsumeListViewHolder;

import java.util.ArrayList;

public class UserConsumeListAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, not a copy. It must be non-null because getCount and
	 * every bind read it.
	 */
	ArrayList<UserConsumeListModel> itemList;

	public UserConsumeListAdapter(Context _context,
			ArrayList<UserConsumeListModel> _itemList) 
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
		UserConsumeListViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_userconsumelist, null);
			holder = new UserConsumeListViewHolder();
			holder.tv_consume_date = (TextView) convertView
					.findViewById(R.id.tv_consume_date);
			holder.tv_consume_ischeck = (TextView) convertView
					.findViewById(R.id.tv_consume_ischeck);
			holder.tv_consume_moneypay = (TextView) convertView
					.findViewById(R.id.tv_consume_moneypay);
			holder.tv_consume_pointpay = (TextView) convertView
					.findViewById(R.id.tv_consume_pointpay);
			holder.tv_consume_bizname = (TextView) convertView
					.findViewById(R.id.tv_consume_bizname);
			holder.tv_consume_moneytotal = (TextView) convertView
					.findViewById(R.id.tv_consume_moneytotal);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (UserConsumeListViewHolder) convertView.getTag();
		}
		
		// The status text comes from ischeckstr, but its colour comes from ischeck. Only the exact
		// string "True" turns it green; "true", "False" or any other value turns it red. ischeck
		// must be non-null.
		holder.tv_consume_ischeck.setText(this.itemList.get(position).ischeckstr);
		if(this.itemList.get(position).ischeck.equals("True"))
		{
			ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.green);
			holder.tv_consume_ischeck.setTextColor(csl);
		}
		else
		{
			ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.red);
			holder.tv_consume_ischeck.setTextColor(csl);
		}
		// The total, money paid, points paid, business name and date are all shown exactly as the
		// model holds them. No formatting or arithmetic happens here.
		holder.tv_consume_moneytotal.setText(this.itemList.get(position).moneytotal);
		holder.tv_consume_moneypay.setText(this.itemList.get(position).moneypay);
		holder.tv_consume_pointpay.setText(this.itemList.get(position).pointpay);
		holder.tv_consume_bizname.setText(this.itemList.get(position).bizname);
		holder.tv_consume_date.setText(this.itemList.get(position).addtime);
		return convertView;
	}

}
