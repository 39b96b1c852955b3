/*
 * Binds a list of AmountDetail records to item_useramount rows for a list view. getView reuses
 * recycled rows through an AmountViewHolder kept in the row's tag. It fills in remark, time and
 * business name, then a signed, coloured amount chosen from biz_type.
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
import com.sellatec.usersapp.model.AmountDetail;
import com.sellatec.usersapp.viewholder.AmountViewHolder;

import java.util.ArrayList;

public class AmountAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference, so the caller's later edits show up once the view
     * refreshes.
     */
    ArrayList<AmountDetail> itemList;

    private Context mContext;
    private LayoutInflater mInflater;

    public AmountAdapter(Context _context, ArrayList<AmountDetail> _itemList) {
        mContext = _context;
        itemList = _itemList;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the AmountDetail, so callers must index
        // itemList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AmountViewHolder holder;
        // A null convertView means a new row: it is inflated and its four TextViews are looked up
        // once, then cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_useramount, null);
            holder = new AmountViewHolder();
            holder.txtremark = (TextView) convertView.findViewById(R.id.txtremark);
            holder.txtbizname = (TextView) convertView.findViewById(R.id.txtbizname);
            holder.txtamounttime = (TextView) convertView.findViewById(R.id.txtamounttime);
            holder.txtamountstr = (TextView) convertView.findViewById(R.id.txtamountstr);
            convertView.setTag(holder);
        } else {
            holder = (AmountViewHolder) convertView.getTag();
        }

        holder.txtremark.setText(itemList.get(position).remark);
        holder.txtamounttime.setText(itemList.get(position).addtime);
        holder.txtbizname.setText(itemList.get(position).bizname);
        // When biz_type is "0" the amount gets a minus sign and red text. Any other value gets a
        // plus sign and green text. For example, amount "12.50" with biz_type "0" shows "-12.50"
        // in red.
        if(itemList.get(position).biz_type.equals("0"))
        {
            holder.txtamountstr.setText("-" + itemList.get(position).amount);
            ColorStateList csl=mContext.getResources().getColorStateList(R.color.red);//资源文件
            // The colour is set in both branches because a recycled row would otherwise keep the
            // previous row's colour.
            holder.txtamountstr.setTextColor(csl);
        }
        else
        {
            holder.txtamountstr.setText("+" + itemList.get(position).amount);
            ColorStateList csl=mContext.getResources().getColorStateList(R.color.green);//资源文件
            holder.txtamountstr.setTextColor(csl);
        }
        return convertView;
    }
}
