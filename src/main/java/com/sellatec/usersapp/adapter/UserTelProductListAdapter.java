/*
 * Lists exchanged products with their exchange date, point price, product name and status.
 * Received items get green status text and a visible icon, and all others get red text with the
 * icon hidden. A new row from item_usertelproductlist has its four TextViews cached in a
 * UserTelProductListViewHolder tag, and a recycled row reuses that tag. The icon is not held in
 * the holder, so it is looked up on the row on every call.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.UserTelProductListModel;
import com.sellatec.usersapp.viewholder.UserTelProductListViewHolder;

import java.util.ArrayList;

public class UserTelProductListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<UserTelProductListModel> itemList;

    /**
     * mContext is kept for resolving the green and red colour resources in getView.
     */
    public UserTelProductListAdapter(Context _context, ArrayList<UserTelProductListModel> _itemList) {
        this.mContext = _context;
        this.itemList = _itemList;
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
        final UserTelProductListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_usertelproductlist, null);
            holder = new UserTelProductListViewHolder();
            holder.tv_exchange_date = (TextView) convertView.findViewById(R.id.tv_exchange_date); //日期
            holder.tv_exchange_isget = (TextView) convertView.findViewById(R.id.tv_exchange_isget); //领取状态
            holder.tv_exchange_point = (TextView) convertView.findViewById(R.id.tv_exchange_point); //价格
            holder.tv_exchange_proname = (TextView) convertView.findViewById(R.id.tv_exchange_proname); //产品名称
            convertView.setTag(holder);
        } else {
            holder = (UserTelProductListViewHolder) convertView.getTag();
        }
        holder.tv_exchange_isget.setText(itemList.get(position).isgetstr); //兑换状态

        // The check is an exact, case-sensitive match on "True", so values such as "true" or "1"
        // take the red branch, and a null isget throws.
        if (itemList.get(position).isget.equals("True")) {//如果已领取，字体颜色改为绿色
            // 复用的行可能之前被隐藏过图标
            ((ImageView) convertView.findViewById(R.id.imageView1)).setVisibility(View.VISIBLE);
            ColorStateList csl = (ColorStateList) mContext.getResources().getColorStateList(R.color.green);
            holder.tv_exchange_isget.setTextColor(csl);
        } else { //未领取，红色
            ((ImageView) convertView.findViewById(R.id.imageView1)).setVisibility(View.GONE);
            ColorStateList csl = (ColorStateList) mContext.getResources().getColorStateList(R.color.red);
            holder.tv_exchange_isget.setTextColor(csl);
        }

        holder.tv_exchange_proname.setText(itemList.get(position).protitle); //产品名称
        holder.tv_exchange_point.setText(itemList.get(position).point); //价格
        holder.tv_exchange_date.setText(itemList.get(position).addtime); //兑换日期

        return convertView;
    }
}
