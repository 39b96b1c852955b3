/*
 * Adapter for MainBusModel items rendered as bus_item rows with an icon, title and summary. The
 * list is supplied after construction through setBaoUserModels. getView recycles rows through the
 * nested ViewHolder stored in each row's tag.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.model.MainBusModel;

import java.util.ArrayList;

public class Bus_adapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null until setBaoUserModels is called, and getCount calls size() on it. It must therefore be
     * set before the adapter is attached to a list.
     */
    private ArrayList<MainBusModel>baoUserModels;
    private ListView mListView;

    public Bus_adapter(Context mContext, ListView mListView) {
        super();
        this.mContext = mContext;
        this.mListView = mListView;
    }

    public ArrayList<MainBusModel> getBaoUserModels() {
        return baoUserModels;
    }

    public void setBaoUserModels(ArrayList<MainBusModel> baoUserModels) {
        this.baoUserModels = baoUserModels;
    }

    @Override
    public int getCount() {
        return baoUserModels.size();
    }

    @Override
    public Object getItem(int position) {
        return baoUserModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Uses LayoutInflater.from on each new row because this adapter keeps no inflater
            // field.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bus_item, null);
            holder = new ViewHolder();
            holder.Img_iocn = (ImageView) convertView.findViewById(R.id.Img_iocn);
            holder.TxtTitle = (TextView) convertView.findViewById(R.id.TxtTitle);
            holder.Txtzhaiyao=(TextView) convertView.findViewById(R.id.Txtzhaiyao);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TxtTitle.setText(baoUserModels.get(position).getTitle());
        holder.Txtzhaiyao.setText(baoUserModels.get(position).getZhaiyao());
        // A new ImageLoader is made per bind to load the item's picture into the icon.
        ImageLoader imageLoader = new ImageLoader(mContext);
        imageLoader.loadImage(baoUserModels.get(position).getPic(), holder.Img_iocn);

        return convertView;
    }

    /**
     * Static, so the holder keeps no reference to the adapter; it caches the three child views of
     * one row.
     */
    static class ViewHolder {
        TextView TxtTitle,Txtzhaiyao;
        ImageView Img_iocn;
    }
}
