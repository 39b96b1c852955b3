/*
 * Lists SubSiteDetail entries as rows showing the city name, using a holder cached in each row's
 * tag to skip repeated view lookups.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.SubSiteDetail;
import com.sellatec.usersapp.viewholder.SubSiteListViewHolder;

import java.util.ArrayList;

/**
 * 分站（城市）列表
 */
public class SubSiteAdapter extends BaseAdapter {
	private ArrayList<SubSiteDetail> itemList;
	private LayoutInflater mInflater;

	public SubSiteAdapter(Context context, ArrayList<SubSiteDetail> itemList) {
		this.itemList = itemList;
		this.mInflater = LayoutInflater.from(context);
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
		SubSiteListViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent. The holder is built once per new row and reused through
			// the tag.
			convertView = mInflater.inflate(R.layout.item_subsitelist, null);
			holder = new SubSiteListViewHolder();
			holder.tv_cityname = (TextView) convertView.findViewById(R.id.tv_cityname);
			convertView.setTag(holder);
		} else {
			holder = (SubSiteListViewHolder) convertView.getTag();
		}
		// Only cityname is bound, so a recycled row needs nothing else reset.
		holder.tv_cityname.setText(itemList.get(position).cityname);
		return convertView;
	}
}
