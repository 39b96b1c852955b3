/*
 * Shows home-screen news categories as picture rows from HomeNewsclassDetail records. For each row
 * it asks the DbHelper singleton, with "home", "newsclass" and the record's classid, whether a
 * message exists, shows the "new" tip when it does, and loads the category's big_pic image into
 * the row. Row views are cached in a HomeNewsViewHolder kept in the row tag.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.model.HomeNewsclassDetail;
import com.sellatec.usersapp.viewholder.HomeNewsViewHolder;

import java.util.ArrayList;

public class HomeNewsAdapter extends BaseAdapter
{

    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<HomeNewsclassDetail> itemList;
    private static final String TAG = "HomeNewsAdapter";

    public HomeNewsAdapter(Context _context, ArrayList<HomeNewsclassDetail> _itemList)
    {
        mContext = _context;
        itemList=_itemList;
        mInflater = (LayoutInflater) _context.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return itemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // getItem and getItemId return the position, not the record.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HomeNewsViewHolder holder = null;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_home_newsclasslist, null);
            holder = new HomeNewsViewHolder();
            holder.Img_hess = (ImageView) convertView.findViewById(R.id.Img_hess);
            holder.iv_newtip=(ImageView) convertView.findViewById(R.id.iv_newtip);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HomeNewsViewHolder) convertView.getTag();
        }

        // classid is parsed with Integer.parseInt, so it must be a decimal integer; a non-numeric
        // value throws out of getView. The query runs on every bind, including for recycled rows,
        // and sets the tip in both branches.
        if(DbHelper.getInstance(mContext).MessageSelectAll("home","newsclass",Integer.parseInt(itemList.get(position).classid)))
        {
            holder.iv_newtip.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_newtip.setVisibility(View.GONE);
        }

        // A new ImageLoader starts the picture load on every bind, so a reused row gets the image
        // for its new position.
        ImageLoader im = new ImageLoader(mContext);
        im.loadImage(itemList.get(position).big_pic, holder.Img_hess);
        return convertView;
    }
}
