/*
 * Shows CommodityRecommendationModel items as chaozhiduihuan_item rows with a picture and a name.
 * Views are recycled through a CommodityRecommendationHolder stored as each row's tag, and only
 * the title and picture fields are read from each model.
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
import com.sellatec.usersapp.model.CommodityRecommendationModel;
import com.sellatec.usersapp.viewholder.CommodityRecommendationHolder;

import java.util.ArrayList;

public class CommoditRecommendationAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference, so changes the caller makes appear on the next refresh.
     */
    ArrayList<CommodityRecommendationModel> itemList;
    private Context mContext;
    private LayoutInflater mInflater;







    public CommoditRecommendationAdapter(Context _context, ArrayList<CommodityRecommendationModel>_itemList) {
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
        // getItem returns the model itself, while getItemId falls back to the position.
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommodityRecommendationHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chaozhiduihuan_item, null);
            holder = new CommodityRecommendationHolder();
            // The picture view's id is Img_picss, while the holder field is Img_pic.
            holder.Img_pic=(ImageView)convertView.findViewById(R.id.Img_picss);
            holder.TxT_Name=(TextView)convertView.findViewById(R.id.TxT_Name);
            convertView.setTag(holder);
        } else {
            holder = (CommodityRecommendationHolder) convertView.getTag();
        }
        holder.TxT_Name.setText(itemList.get(position).title);
        // A new ImageLoader is built on each bind to load the item's picture URL.
        ImageLoader imageLoader = new ImageLoader(mContext);
        imageLoader.loadImage(itemList.get(position).pic, holder.Img_pic);

        return convertView;
    }

}
