/*
 * Shows tracking records as rows of time and text, taking the title and value fields of
 * UserExchangeChangeDetailModel and using a holder cached in each row's tag.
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
import com.sellatec.usersapp.viewholder.UserExpressDetailViewHolder;

import java.util.ArrayList;

/**
 * 物流跟踪记录：每行一个时间（title）和一条记录（value）
 */
public class UserExpressDetailAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	ArrayList<UserExchangeChangeDetailModel> itemList;

	public UserExpressDetailAdapter(Context _context,
			ArrayList<UserExchangeChangeDetailModel> _itemList) 
	{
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
		// Returns the position as an Integer, not the model. Callers must read the model from
		// their own list.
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
		UserExpressDetailViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_userexpressdetail, null);
			holder = new UserExpressDetailViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (UserExpressDetailViewHolder) convertView.getTag();
		}
		
		// title is shown as the time and value as the record text. Both are set on every bind, so
		// recycled rows hold no old text.
		holder.tv_time.setText(this.itemList.get(position).title);
		holder.tv_context.setText(this.itemList.get(position).value);
		return convertView;
	}

}
