/*
 * Lists FAQ titles from FaqListDetail records with the item_faqlist layout; it matches
 * FaqFunctionListAdapter except for the layout it inflates. A FaqListViewHolder in the row tag
 * holds the title view so recycled rows skip the lookup.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.FaqListDetail;
import com.sellatec.usersapp.viewholder.FaqListViewHolder;

import java.util.ArrayList;

public class FaqListAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<FaqListDetail> itemList;

    public FaqListAdapter(Context _context, ArrayList<FaqListDetail> _itemList)
    {
        mContext = _context;
        itemList=_itemList;
        // The inflater comes from the stored context and is reused for every new row.
        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return itemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the record, so callers index their own list for the data;
        // getItemId likewise returns the position.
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
        FaqListViewHolder holder = null;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_faqlist, null);
            holder = new FaqListViewHolder();
            holder.tv_newstitle = (TextView) convertView.findViewById(R.id.tv_newstitle);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FaqListViewHolder) convertView.getTag();
        }
        // Set on both new and recycled rows, replacing any title left from an earlier position.
        holder.tv_newstitle.setText(itemList.get(position).title);

        return convertView;
    }
}
