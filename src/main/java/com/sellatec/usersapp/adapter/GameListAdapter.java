/*
 * Binds GameListDetail entries to list rows using GameListViewHolder. A new row is inflated, its
 * child views are looked up once and cached in a holder stored as the row's tag, and recycled rows
 * read that holder back. Every bind sets all text, the tip visibility and the logo, so a reused
 * row shows nothing from its previous entry.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.GameListDetail;
import com.sellatec.usersapp.viewholder.GameListViewHolder;

import java.util.ArrayList;

/**
 * 游戏列表：图标、名称、简介、提示和在玩人数
 */
public class GameListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The constructor stores the caller's list, not a copy. The caller adds entries to that list
	 * and then notifies the adapter.
	 */
	ArrayList<GameListDetail> itemList;

	public GameListAdapter(Context _context, ArrayList<GameListDetail> _itemList) {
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
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameListViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gamelist, null);
			holder = new GameListViewHolder();
			holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
			holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			holder.tv_usercount = (TextView) convertView.findViewById(R.id.tv_usercount);
			convertView.setTag(holder);
		} else {
			// The tag exists only on rows this adapter inflated, so convertView must come from
			// this adapter.
			holder = (GameListViewHolder) convertView.getTag();
		}
		GameListDetail detail = itemList.get(position);
		holder.tv_title.setText(detail.title);
		holder.tv_subtitle.setText(detail.zhaiyao);
		holder.tv_tips.setText(detail.tips);
		// Visibility is set in both cases; a recycled row that had a tip is hidden again when the
		// new entry has none.
		holder.tv_tips.setVisibility(Utils.isNull(detail.tips) ? View.GONE : View.VISIBLE);
		// Example: a usercount of 35 shows "35人在玩".
		holder.tv_usercount.setText(detail.usercount + "人在玩");
		// Starts a separate ImageLoader for every bind, loading pic into this row's logo.
		new ImageLoader(mContext).loadImage(detail.pic, holder.img_logo);
		return convertView;
	}
}
