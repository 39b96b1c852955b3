/*
 * Lists FAQ titles from FaqListDetail records using the item_function_faqlist layout. Each row's
 * single TextView is cached in a FaqListViewHolder set as the row tag, so a recycled row only has
 * its text replaced.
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

public class FaqFunctionListAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<FaqListDetail> itemList;

    public FaqFunctionListAdapter(Context _context, ArrayList<FaqListDetail> _itemList)
    {
        mContext = _context;
        itemList=_itemList;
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
        // getItem returns the position as an Integer rather than the record, so getItem(2) yields
        // 2; getItemId also returns the position.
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
            // Inflated with no parent; the holder is then attached with setTag so later reuse
            // skips findViewById.
            convertView = mInflater.inflate(R.layout.item_function_faqlist, null);
            holder = new FaqListViewHolder();
            holder.tv_newstitle = (TextView) convertView.findViewById(R.id.tv_newstitle);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FaqListViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, which is what replaces a reused row's previous
        // title.
        holder.tv_newstitle.setText(itemList.get(position).title);

        return convertView;
    }
}
