package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.sellatec.usersapp.R;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.model.HomeViewFlowModel;

import java.util.ArrayList;

public class NewsViewFlowAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<HomeViewFlowModel> itemlist;
	AQuery aQuery;
	/**
	 * This constructor leaves itemlist unset, while getView calls itemlist.size(); only the
	 * two-argument constructor provides the list.
	 */
	public NewsViewFlowAdapter(Context context) {
		this.mContext = context;
		this.aQuery = new AQuery(mContext);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public NewsViewFlowAdapter(final Context context,ArrayList<HomeViewFlowModel> viewflowitemList) {
		this.mContext = context;
		this.aQuery = new AQuery(mContext);
		this.itemlist = viewflowitemList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reports an effectively unbounded count so the strip can keep scrolling; real entries
		// repeat through the modulo in getView.
		return Integer.MAX_VALUE;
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
	public View getView(final int position, View view, ViewGroup parent) {
		if(view == null){
			view = mInflater.inflate(R.layout.item_focus_image, null);
		}
		// With an empty list the view is returned without an image or listener. This also avoids a
		// modulo by zero on the next line.
		if (itemlist.size() != 0) {
			// For example, with 3 ads, position 7 maps to 7 % 3 = 1, the second ad.
			final int currposition = position % itemlist.size();
			ImageView adpicImageView = (ImageView) view.findViewById(R.id.imgView);
			aQuery.id(adpicImageView).image(itemlist.get(currposition).adpic);
			new ImageLoader(mContext).loadImage(itemlist.get(currposition).adpic,adpicImageView);
			// The listener is replaced on each bind, so a recycled view opens the ad it currently
			// shows.
			view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String urlString = itemlist.get(currposition).adurl;
				// Any other scheme, including an empty string, makes the tap do nothing; a null
				// adurl would throw.
				if(urlString.startsWith("http://") || urlString.startsWith("https://")){
					Intent intent = new Intent(mContext,WebBroswerActivity.class);
					intent.putExtra("url", urlString);
					// Required because mContext may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				
				}
			}
		});
		}
		
		return view;
	}
	class viewHolder{
		ImageView adpic;
	}

}
