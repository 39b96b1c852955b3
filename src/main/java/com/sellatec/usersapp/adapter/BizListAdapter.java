/*
 * Adapter that shows BizListDetail records in item_bizlist rows, reusing views through a
 * BizListViewHolder tag. Each bind toggles two indicators from string flags, fills the text fields
 * and loads the title picture. It also stores an onDuiHuan callback that callers can register by
 * row position.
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
import com.sellatec.usersapp.model.BizListDetail;
import com.sellatec.usersapp.viewholder.BizListViewHolder;

import java.util.ArrayList;

public class BizListAdapter extends BaseAdapter {
    ArrayList<BizListDetail> itemList;

    private Context mContext;
    private LayoutInflater mInflater;

    public BizListAdapter(Context _context, ArrayList<BizListDetail> _itemList) {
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
        // Unlike the position-returning adapters nearby, this one returns the model itself.
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the model's id string parsed as a long, so the id must be numeric or a
        // NumberFormatException is thrown.
        return Long.parseLong(itemList.get(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BizListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bizlist, null);
            holder = new BizListViewHolder();
            holder.tv_isconsume = (TextView) convertView.findViewById(R.id.tv_isconsume);
            holder.tv_biztitle = (TextView) convertView.findViewById(R.id.tv_biztitle);
            holder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.tv_click = (TextView) convertView.findViewById(R.id.tv_click);
            holder.img_titlepic = (ImageView) convertView.findViewById(R.id.img_titlepic);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.Img_sheng_biz=(ImageView) convertView.findViewById(R.id.Img_sheng_biz);
            convertView.setTag(holder);
        } else {
            holder = (BizListViewHolder) convertView.getTag();
        }

        // The consume label is visible only when canconsume is exactly "1".
        if (itemList.get(position).canconsume.equals("1")) {
            holder.tv_isconsume.setVisibility(View.VISIBLE);
        } else {
            holder.tv_isconsume.setVisibility(View.GONE);
        }

        // bizstatus is parsed as an int; any value above zero shows the indicator. For example,
        // "2" shows it, while "0" or "-3" hide it.
        if (Integer.parseInt(itemList.get(position).bizstatus.toString())>0) {
            holder.Img_sheng_biz.setVisibility(View.VISIBLE);
        } else {
            holder.Img_sheng_biz.setVisibility(View.GONE);
        }

        holder.tv_biztitle.setText(itemList.get(position).title);
        holder.tv_subtitle.setText(itemList.get(position).zhaiyao);
        holder.tv_click.setText(itemList.get(position).click);
        holder.tv_date.setText(itemList.get(position).addtime);

        // A new ImageLoader is created on each bind to load the title picture.
        ImageLoader imageLoader = new ImageLoader(mContext);
        imageLoader.loadImage(itemList.get(position).pic, holder.img_titlepic);

        return convertView;
    }


    /**
     * Holds the last registered callback; setOnDuiHuan replaces any earlier one.
     */
    onDuiHuan duiHuan;
    public void setOnDuiHuan(onDuiHuan onduihuan) {
        this.duiHuan = onduihuan;
    }

    /**
     * Callback that receives the row position it applies to.
     */
    public interface onDuiHuan {
        public void duihuan(int position);
    }
}
