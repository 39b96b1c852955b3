/*
 * Shows a user's messages in a list view, one item_messagelist row per UserMessageListDetail.
 * getView inflates the row and fills a UserMessageListViewHolder only when no recycled view is
 * offered, and reads the holder from the tag otherwise. It then toggles an unread marker and sets
 * the title, sender and time.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.UserMessageListDetail;
import com.sellatec.usersapp.viewholder.UserMessageListViewHolder;

import java.util.ArrayList;

public class UserMessageListAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference. It must be non-null because every method reads it.
	 */
	ArrayList<UserMessageListDetail> itemList;

	public UserMessageListAdapter(Context _context,
			ArrayList<UserMessageListDetail> _itemList) 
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
		// Returns the position rather than the message; callers index itemList themselves.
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
		UserMessageListViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_messagelist, null);
			holder = new UserMessageListViewHolder();
			holder.img_updatehint = (ImageView) convertView
					.findViewById(R.id.img_updatehint);
			holder.tv_message_posttime = (TextView) convertView
					.findViewById(R.id.tv_message_posttime);
			holder.tv_message_postusername = (TextView) convertView
					.findViewById(R.id.tv_message_postusername);
			holder.tv_message_title = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (UserMessageListViewHolder) convertView.getTag();
		}
		// is_read must be non-null. Only "0" shows img_updatehint; any other value, such as "1",
		// hides it with GONE. The else branch is what clears the marker on a recycled row.
		if(itemList.get(position).is_read.equals("0"))
		{
			holder.img_updatehint.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.img_updatehint.setVisibility(View.GONE);
		}
		
		// Only the title is parsed as HTML, so "<b>New</b> &amp; more" shows a bold "New" followed
		// by "& more". Sender and time are shown as plain text.
		holder.tv_message_title.setText(Html.fromHtml(itemList.get(position).title));
		holder.tv_message_postusername.setText(itemList.get(position).post_user_name);
		holder.tv_message_posttime.setText(itemList.get(position).post_time);
		return convertView;
	}

}
