/*
 * Shows BizProductListModel items in item_bizproductlist rows, recycling views through a
 * BizProductListViewHolder tag. Each bind sets the title and an HTML summary, shows or hides a
 * price row, and loads the product picture.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizProductListModel;
import com.sellatec.usersapp.viewholder.BizProductListViewHolder;

import java.util.ArrayList;

public class BizProductListAdapter extends BaseAdapter {

    ArrayList<BizProductListModel> itemList;

    private Context mContext;
    private LayoutInflater mInflater;

    public BizProductListAdapter(Context _context, ArrayList<BizProductListModel> _itemList) {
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
        // Returns the position, not the model; callers look up itemList by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BizProductListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bizproductlist, null);
            holder = new BizProductListViewHolder();
            holder.tv_prosubtitle = (TextView) convertView.findViewById(R.id.tv_prosubtitle);
            holder.tv_protitle = (TextView) convertView.findViewById(R.id.tv_protitle);
            holder.img_protitlepic = (ImageView) convertView.findViewById(R.id.img_protitlepic);
            holder.linearLayout_price = (LinearLayout)convertView.findViewById(R.id.linearLayout_price);
            holder.tv_pricemarket = (TextView)convertView.findViewById(R.id.tv_pricemarket);
            holder.tv_pricemembers = (TextView)convertView.findViewById(R.id.tv_pricemembers);
            convertView.setTag(holder);
        } else {
            holder = (BizProductListViewHolder) convertView.getTag();
        }

        holder.tv_protitle.setText(itemList.get(position).title);
        // The summary is parsed as HTML, so markup in zhaiyao is rendered as formatting.
        holder.tv_prosubtitle.setText(Html.fromHtml(itemList.get(position).zhaiyao));
        // The price row depends only on price_market, as judged by Utils.isNull. price_members is
        // filled alongside it without its own check, and both prices are parsed as HTML.
        if(!Utils.isNull(itemList.get(position).price_market))
        {
            holder.linearLayout_price.setVisibility(View.VISIBLE);
            holder.tv_pricemarket.setText(Html.fromHtml(itemList.get(position).price_market));
            holder.tv_pricemembers.setText(Html.fromHtml(itemList.get(position).price_members));
        }
        else
        {
            // Hiding the row keeps a recycled view from showing the previous product's prices.
            holder.linearLayout_price.setVisibility(View.GONE);
        }

        ImageLoader imageLoader = new ImageLoader(mContext);
        imageLoader.loadImage(itemList.get(position).pic, holder.img_protitlepic);

        return convertView;
    }
}
