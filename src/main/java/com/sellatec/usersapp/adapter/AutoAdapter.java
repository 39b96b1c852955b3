/*
 * Shows searchModel entries as single-title rows, capped at maxMatch rows.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.searchModel;

import java.util.ArrayList;

/**
 * 搜索框下的列表：搜索记录或搜索建议，每行显示标题
 */
public class AutoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<searchModel> mList;
	/** 最多显示的行数 */
	private int maxMatch;

	public AutoAdapter(Context context, ArrayList<searchModel> list, int maxMatch) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		// Example: 12 entries with maxMatch 5 give 5 rows. maxMatch 0 gives none.
		return Math.min(mList.size(), maxMatch);
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row only has its title reset, because the title is the only view this row
			// shows.
			convertView = mInflater.inflate(R.layout.item_auto_text, null);
		}
		((TextView) convertView.findViewById(R.id.tv_auto_title)).setText(mList.get(position).title);
		return convertView;
	}
}
