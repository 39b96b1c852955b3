/*
 * Shows the users brought in by invitation, one item_userinvite row per UserInviteModel, each with
 * avatar, points, name and date. Unlike the other adapters, it keeps no holder class. getView
 * inflates a row only when none is recycled, then fetches each child through ViewHolder.get on
 * every call. It sets every child each time, so a reused row shows only the current invitee.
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
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.common.ViewHolder;
import com.sellatec.usersapp.model.UserInviteModel;
import com.sellatec.usersapp.view.CircleImageView;

import java.util.ArrayList;

public class UserInviteAdapter extends BaseAdapter{

	
	private Context mContext;
	/**
	 * Holds the caller's list by reference; it must be non-null.
	 */
	ArrayList<UserInviteModel> itemList;

	public UserInviteAdapter(Context _context,
			ArrayList<UserInviteModel> _itemList) 
	{
		mContext = _context;
		itemList = _itemList;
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
		if (convertView == null) {
			// Inflated with the parent for layout parameters but with attachToRoot false; the list
			// view attaches the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_userinvite, parent, false);
		}
		CircleImageView img_avatar = ViewHolder.get(convertView,
				R.id.img_avatar);
		TextView tv_point = ViewHolder.get(convertView, R.id.tv_point);
		TextView tv_user_name = ViewHolder.get(convertView, R.id.tv_user_name);
		TextView tv_invite_date = ViewHolder.get(convertView,
				R.id.tv_invite_date);
		
		tv_point.setText(this.itemList.get(position).upoint);
		// The points text is always green, whatever the value.
		ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.green);
		tv_point.setTextColor(csl);
		tv_user_name.setText(this.itemList.get(position).uname);
		tv_invite_date.setText(this.itemList.get(position).addtime);
		// An avatar that Utils.isNull rejects gets the bundled peaple_normal_img drawable. Setting
		// it in this branch also replaces any avatar left on a recycled row.
		if(!Utils.isNull(this.itemList.get(position).avatar))
		{
			new ImageLoader(mContext).loadImage(this.itemList.get(position).avatar, img_avatar);
		}
		else
		{
			img_avatar.setImageResource(R.drawable.peaple_normal_img);
		}
		
		return convertView;
	}

}
