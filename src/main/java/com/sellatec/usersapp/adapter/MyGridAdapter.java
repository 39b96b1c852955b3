/*
 * Shows one image per URL in a grid, with a single ImageLoader shared by every cell.
 */
package com.sellatec.usersapp.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;

/**
 * 留言图片网格：每个网址一格图片
 */
public class MyGridAdapter extends BaseAdapter {
	private ArrayList<String> mUrls;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public MyGridAdapter(ArrayList<String> urls, Context context) {
		mUrls = urls;
		mInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the grid's layout params. The
			// layout's root must be the ImageView itself, because it is cast below.
			convertView = mInflater.inflate(R.layout.item_comment_userimg, parent, false);
		}
		// A recycled cell gets a new load for its current URL, which replaces the previous
		// picture.
		imageLoader.loadImage(mUrls.get(position), (ImageView) convertView);
		return convertView;
	}
}
