/*
 * Renders a list of news entries, one NewsListDetail per row. Each row shows the entry's title,
 * time and picture. Two indicator icons are shown or hidden from the entry's status and point
 * fields. Row views are recycled through a NewsListViewHolder kept in the view's tag.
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
import com.sellatec.usersapp.model.NewsListDetail;
import com.sellatec.usersapp.viewholder.NewsListViewHolder;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	ArrayList<NewsListDetail> itemList;
	public NewsListAdapter(Context _context,ArrayList<NewsListDetail> _itemList) {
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
		// Returns the position rather than the NewsListDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_newslist, null);
			holder = new NewsListViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_newstitle = (TextView) convertView.findViewById(R.id.tv_newstitle);
			holder.img_titlepic = (ImageView) convertView.findViewById(R.id.img_titlepic);
			holder.ic_newstitle = (ImageView) convertView.findViewById(R.id.ic_newstitle);
			holder.Img_sheng = (ImageView) convertView.findViewById(R.id.Img_sheng);
			convertView.setTag(holder);
		}else{
			holder = (NewsListViewHolder) convertView.getTag();
		}
		holder.tv_newstitle.setText(itemList.get(position).title);
		holder.tv_date.setText(itemList.get(position).addtime);
		// newsstatus must be a numeric string, or parseInt throws. Any value above zero shows the
		// ic_uncheck marker; zero or a negative value hides it.
		if(Integer.parseInt(itemList.get(position).newsstatus.toString())>0){
			// The image resource is set again on each bind, so a recycled view always carries the
			// marker drawable.
			holder.Img_sheng.setImageResource(R.drawable.ic_uncheck);
			holder.Img_sheng.setVisibility(View.VISIBLE);
		}else{
			holder.Img_sheng.setVisibility(View.GONE);
		}
		// This is a string comparison: only exactly "0" hides the icon. Values such as "00" or ""
		// show it, and a null point throws NullPointerException.
		if(!itemList.get(position).point.equals("0")){
			holder.ic_newstitle.setVisibility(View.VISIBLE);
		}else{
			holder.ic_newstitle.setVisibility(View.GONE);
		}
		// A new ImageLoader is created for each row bind.
		new ImageLoader(mContext).loadImage(itemList.get(position).pic,holder.img_titlepic);
		return convertView;
	}

}
