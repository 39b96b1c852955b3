/*
 * Binds a list of UserPrizeListModel records to rows that show the prize date, the product name
 * and whether the prize was received, with the status text coloured by that state. getView
 * inflates item_userprizelist only for a new row. It caches the row's three TextViews in a
 * UserPrizeListViewHolder stored as the view's tag, and on a recycled row it reads that holder
 * back before rebinding. The caller's list is kept by reference, so each call sees whatever the
 * list holds at that moment.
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
import com.sellatec.usersapp.model.UserPrizeListModel;
import com.sellatec.usersapp.viewholder.UserPrizeListViewHolder;

import java.util.ArrayList;

/**
 * 抽奖列表适配器
 */
public class UserPrizeListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<UserPrizeListModel> itemList;

    /**
     * mContext is kept so that getView can look up colour resources; the inflater comes from the
     * same context.
     */
    public UserPrizeListAdapter(Context _context, ArrayList<UserPrizeListModel> _itemList) {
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
        final UserPrizeListViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the inflater does not apply the layout parameters
            // on the row's root element.
            convertView = mInflater.inflate(R.layout.item_userprizelist, null);
            holder = new UserPrizeListViewHolder();

            holder.tv_prize_date = (TextView) convertView.findViewById(R.id.tv_prize_date); //日期
            holder.tv_prize_isget = (TextView) convertView.findViewById(R.id.tv_prize_isget); //领取状态
            holder.tv_prize_proname = (TextView) convertView.findViewById(R.id.tv_prize_proname); //产品名称

            convertView.setTag(holder);
        } else {
            holder = (UserPrizeListViewHolder) convertView.getTag();
        }


        holder.tv_prize_isget.setText(itemList.get(position).isgetstr);

        // isget is parsed as an integer: "1" turns the text green and any other number turns it
        // red, while a null or non-numeric value throws. Both branches set a colour, so a recycled
        // row never keeps the colour from its earlier position.
        if (Integer.parseInt(itemList.get(position).isget) == 1) {//如果已领取，字体颜色改为绿色
            ColorStateList csl = (ColorStateList) mContext.getResources().getColorStateList(R.color.green);
            holder.tv_prize_isget.setTextColor(csl);
        } else { //未领取，红色
            ColorStateList csl = (ColorStateList) mContext.getResources().getColorStateList(R.color.red);
            holder.tv_prize_isget.setTextColor(csl);
        }

        holder.tv_prize_proname.setText(itemList.get(position).prizename);
        holder.tv_prize_date.setText(itemList.get(position).addtime);

        return convertView;
    }
}
