package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.MagazineListDetail;
import com.sellatec.usersapp.view.BadgeView;
import com.sellatec.usersapp.viewholder.MagazineListViewHolder;

import java.util.ArrayList;

/**
 * Single-column magazine list: one magazine per row, with title, subtitle, point count and a
 * BadgeView over the logo.
 */
public class MagazineListAdapter_bak extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	
	ArrayList<MagazineListDetail> itemList;
	public MagazineListAdapter_bak(Context _context,ArrayList<MagazineListDetail> _itemList) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MagazineListViewHolder holder = null;
		BadgeView badgeView = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_magazinelist, null);
			holder = new MagazineListViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
			holder.tv_pointcount = (TextView) convertView.findViewById(R.id.tv_pointcount);
			holder.tv_tagname = (TextView) convertView.findViewById(R.id.tv_tagname);
			holder.tv_taguser = (TextView) convertView.findViewById(R.id.tv_taguser);
			holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			badgeView = new BadgeView(mContext, holder.img_logo);
			convertView.setTag(holder);
		}else{
			holder = (MagazineListViewHolder) convertView.getTag();
		}
		
		// Only the exact string "1" shows the tag name and tag user. Any other value hides both.
		// istag must not be null, since equals is called on it.
		if(itemList.get(position).istag.equals("1")){
			holder.tv_tagname.setVisibility(View.VISIBLE);
			holder.tv_taguser.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tagname.setVisibility(View.GONE);
			holder.tv_taguser.setVisibility(View.GONE);
		}
		// The badge shows while the local database holds a "home"/"magazine" record for this id.
		// The id must be integer text, or parseInt throws.
		if(DbHelper.getInstance(mContext).MessageSelectAll("home","magazine",Integer.parseInt(itemList.get(position).id))){
			Utils.showBadgeView(badgeView,0,0);
		}else{
			Utils.hideBadgeView(badgeView);
		}

		holder.tv_title.setText(itemList.get(position).title);
		holder.tv_subtitle.setText(itemList.get(position).subtitle);
		holder.tv_pointcount.setText(itemList.get(position).pointcount);
		new ImageLoader(mContext).loadImage(itemList.get(position).logo,holder.img_logo);
		return convertView;
	}

}
