/*
 * Shows BizNewsListModel items as item_biznewslist rows, reusing views through a
 * BizNewsListViewHolder tag. Each bind sets the title and an HTML-rendered summary, toggles a
 * status icon and loads the title picture.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.model.BizNewsListModel;
import com.sellatec.usersapp.viewholder.BizNewsListViewHolder;

import java.util.ArrayList;

public class BizNewsListAdapter extends BaseAdapter {

    ArrayList<BizNewsListModel> itemList;

    private Context mContext;
    private LayoutInflater mInflater;

    public BizNewsListAdapter(Context _context, ArrayList<BizNewsListModel> _itemList) {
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
        // getItem and getItemId both return the position, not the model or a stored id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BizNewsListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_biznewslist, null);
            holder = new BizNewsListViewHolder();
            holder.tv_newssubtitle = (TextView) convertView.findViewById(R.id.tv_newssubtitle);
            holder.tv_newstitle = (TextView) convertView.findViewById(R.id.tv_newstitle);
            holder.img_newstitlepic = (ImageView) convertView.findViewById(R.id.img_newstitlepic);
            holder.Img_sheng = (ImageView) convertView.findViewById(R.id.Img_sheng);
            convertView.setTag(holder);
        } else {
            holder = (BizNewsListViewHolder) convertView.getTag();
        }

        // newsstatus is parsed as an int. A value above zero sets the ic_uncheck image and shows
        // it; zero or below hides it, so recycled rows do not keep a stale icon.
        if (Integer.parseInt(itemList.get(position).newsstatus.toString())>0) {
            holder.Img_sheng.setImageResource(R.drawable.ic_uncheck);
            holder.Img_sheng.setVisibility(View.VISIBLE);
        } else {
            holder.Img_sheng.setVisibility(View.GONE);
        }

        holder.tv_newstitle.setText(itemList.get(position).title);
        // The summary goes through Html.fromHtml, so tags such as <b> become styled text rather
        // than literal markup.
        holder.tv_newssubtitle.setText(Html.fromHtml(itemList.get(position).zhaiyao));

        ImageLoader imageLoader = new ImageLoader(mContext);
        imageLoader.loadImage(itemList.get(position).pic, holder.img_newstitlepic);

        return convertView;
    }
}
