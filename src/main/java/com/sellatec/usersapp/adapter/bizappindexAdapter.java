/*
 * Displays IappindexbizModel entries as rows with a title and a picture, which ImageLoader fetches
 * from the entry's pic value. Rows from chaozhiduihuan_item are recycled through a
 * bizappindexHolder kept as the view's tag. getItem returns the model at the given position, while
 * getItemId returns the position itself.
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
import com.sellatec.usersapp.model.IappindexbizModel;
import com.sellatec.usersapp.viewholder.bizappindexHolder;

import java.util.ArrayList;

public class bizappindexAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<IappindexbizModel> itemList;

    public bizappindexAdapter(Context _context, ArrayList<IappindexbizModel> _itemList) {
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
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        bizappindexHolder holder;

        if (convertView == null) {
            // Inflating with a null parent drops the layout parameters declared on the row's root
            // element.
            convertView = mInflater.inflate(R.layout.chaozhiduihuan_item, null);
            holder = new bizappindexHolder();
            holder.Img_pic = (ImageView) convertView.findViewById(R.id.Img_picss);
            holder.TxT_Name = (TextView) convertView.findViewById(R.id.TxT_Name);
            convertView.setTag(holder);
        } else {
            holder = (bizappindexHolder) convertView.getTag();
        }
        holder.TxT_Name.setText(itemList.get(position).title);


        // A new ImageLoader is created on every getView call. The picture is requested for the
        // holder's ImageView each time, recycled rows included, so the image always follows the
        // current position.
        ImageLoader imageLoader = new ImageLoader(mContext);

        String bigPicId = itemList.get(position).pic;
        imageLoader.loadImage(bigPicId, holder.Img_pic);

        return convertView;
    }
}
