/*
 * Feeds a list view with recharge records, one row per RechargeListDetail in the list given to the
 * constructor. The list view asks getCount for the row total and getView for each visible row.
 * getView inflates item_userrecharge only when no recycled view is offered, and keeps that row's
 * text views in a RechargeListViewHolder stored as the view's tag. Every field is then rebound, so
 * a reused row never keeps values from its previous record.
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
import com.sellatec.usersapp.model.RechargeListDetail;
import com.sellatec.usersapp.viewholder.RechargeListViewHolder;

import java.util.ArrayList;

public class RechargeListAdapter extends BaseAdapter{

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's own list, not a copy, so the caller's later edits show once the list view
	 * redraws. It must be non-null because getCount and getView index it directly.
	 */
	ArrayList<RechargeListDetail> itemList;

	public RechargeListAdapter(Context _context,
			ArrayList<RechargeListDetail> _itemList) 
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
		// Returns the position boxed as an Integer, not the record, so a caller that needs the
		// record must read itemList itself.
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
		RechargeListViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_userrecharge, null);
			holder = new RechargeListViewHolder();
			holder.tv_point = (TextView) convertView
					.findViewById(R.id.tv_point);
			holder.tv_point_remark = (TextView) convertView
					.findViewById(R.id.tv_point_remark);
			// keep the layout's remark prefix so recycled rows don't pile up numbers
			holder.tv_point_remark.setTag(holder.tv_point_remark.getText().toString());
			holder.tv_point_state = (TextView) convertView
					.findViewById(R.id.tv_point_state);
			holder.tv_point_date = (TextView) convertView
					.findViewById(R.id.tv_point_date);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (RechargeListViewHolder) convertView.getTag();
		}
		
		// The point is shown as a deduction: a point of "20" reads "-20", and this text is always
		// red.
		holder.tv_point.setText("-"+this.itemList.get(position).point);
		ColorStateList csl = this.mContext.getResources().getColorStateList(R.color.red);
		holder.tv_point.setTextColor(csl);
		holder.tv_point_remark.setText((String) holder.tv_point_remark.getTag()+this.itemList.get(position).mobile);
		holder.tv_point_date.setText(this.itemList.get(position).addtime);
		// isrecharge must be non-null. Only the exact string "False" gets the red 【处理中】 label; any
		// other value, including "false", gets the green 【已充值】 label.
		if(this.itemList.get(position).isrecharge.equals("False"))
		{
			holder.tv_point_state.setText("【处理中】");
			csl = this.mContext.getResources().getColorStateList(R.color.red);
			holder.tv_point_state.setTextColor(csl);
		}
		else
		{
			holder.tv_point_state.setText("【已充值】");
			csl = this.mContext.getResources().getColorStateList(R.color.green);
			holder.tv_point_state.setTextColor(csl);
		}
		return convertView;
	}

}
