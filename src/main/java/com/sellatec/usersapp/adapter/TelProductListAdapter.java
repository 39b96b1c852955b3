/*
 * Binds TelProductListDetail records into item_telproduct_list rows for a list view. getItem
 * returns the record itself, and getItemId returns the record's parsed id, so item callbacks
 * receive the product and its own id rather than a row position. getView reuses a recycled row
 * through the TelProductListViewHolder kept in its tag. It fills the four text fields, starts an
 * icon load and shows or hides a marker image.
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
import com.sellatec.usersapp.model.TelProductListDetail;
import com.sellatec.usersapp.viewholder.TelProductListViewHolder;

import java.util.ArrayList;

public class TelProductListAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, and it must stay non-null. Every method indexes it by
	 * the position the list view passes in.
	 */
	ArrayList<TelProductListDetail> itemList;
	

	public TelProductListAdapter(Context _context,
			ArrayList<TelProductListDetail> _itemList) 
	{
		mContext = _context;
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
		return itemList.get(position);
	}



	@Override
	public long getItemId(int position)
	{
		// id must be a decimal string within long range. For example, "1024" yields 1024, while an
		// empty or non-numeric id throws NumberFormatException.
		return Long.parseLong(itemList.get(position).id);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TelProductListViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_telproduct_list, null);
			holder = new TelProductListViewHolder();
			holder.tv_teltitle = (TextView) convertView
					.findViewById(R.id.tv_teltitle);
			holder.tv_point = (TextView) convertView
					.findViewById(R.id.tv_point);
			holder.tv_stock = (TextView) convertView
					.findViewById(R.id.tv_stock);
			holder.tv_getcount = (TextView) convertView
					.findViewById(R.id.tv_getcount);
			holder.img_titlepic = (ImageView) convertView
					.findViewById(R.id.img_titlepic);
			holder.img_buyed = (ImageView) convertView
					.findViewById(R.id.img_buyed);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (TelProductListViewHolder) convertView.getTag();
		}
		
		holder.tv_teltitle.setText(this.itemList.get(position).proc_name);
		holder.tv_stock.setText(this.itemList.get(position).stock);
		holder.tv_point.setText(this.itemList.get(position).point);
		holder.tv_getcount.setText(this.itemList.get(position).getcount);
		// A new ImageLoader is built on every bind and given the row's icon value and its picture
		// view.
		new ImageLoader(mContext).loadImage(itemList.get(position).icon, holder.img_titlepic);
		// userchecked must be non-null, and only "1" makes img_buyed visible. Every other value
		// sets it to GONE, and that else branch clears a marker left on a recycled row.
		if(itemList.get(position).userchecked.equals("1"))
		{
			holder.img_buyed.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.img_buyed.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
