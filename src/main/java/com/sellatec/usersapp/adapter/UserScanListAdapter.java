/*
 * Shows UserScanDetail records as rows of scan content and scan date. getView inflates
 * item_userscanlist only when it is not offered a recycled view. It keeps that row's two TextViews
 * in a UserScanListViewHolder set as the view's tag, and on reuse it takes the holder from the tag
 * instead of searching the layout again.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.UserScanDetail;
import com.sellatec.usersapp.viewholder.UserScanListViewHolder;

import java.util.ArrayList;

/**
 * 扫描记录列表适配器
 */
public class UserScanListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<UserScanDetail> itemList;

    public UserScanListAdapter(Context _context, ArrayList<UserScanDetail> _itemList) {
        this.itemList = _itemList;
        mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows the current size of the list passed to the constructor, and a null
        // list throws here.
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
        final UserScanListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_userscanlist, null);
            holder = new UserScanListViewHolder();
            holder.tv_scan_content = (TextView)convertView.findViewById(R.id.tv_scan_content);//内容
            holder.tv_scan_date = (TextView) convertView.findViewById(R.id.tv_scan_date); //日期
            convertView.setTag(holder);
        } else {
            holder = (UserScanListViewHolder) convertView.getTag();
        }
        // Both fields are overwritten on every call, so no text from the row's previous position
        // remains.
        holder.tv_scan_content.setText(itemList.get(position).content);
        holder.tv_scan_date.setText(itemList.get(position).addtime);

        return convertView;
    }
}
