/*
 * Shows a user's feedback entries, each with its text and time and, when present, a reply block.
 * Rows use the item_feedbacklist layout, with their views cached in a FeedbackListViewHolder
 * stored as the row tag. The reply part is a RelativeLayout shown or hidden as one unit depending
 * on whether the record has reply content.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.FeedbackListDetail;
import com.sellatec.usersapp.viewholder.FeedbackListViewHolder;

import java.util.ArrayList;

public class FeedbackListAdapter extends BaseAdapter
{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as given; getCount reports its size and getView reads from it by
     * position.
     */
    ArrayList<FeedbackListDetail> itemList;

    public FeedbackListAdapter(Context _context, ArrayList<FeedbackListDetail> _itemList)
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
        // getItem returns the position rather than the record, and getItemId does the same.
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
        FeedbackListViewHolder holder = null;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_feedbacklist, null);
            holder = new FeedbackListViewHolder();
            holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_replycontent = (TextView) convertView.findViewById(R.id.tv_replycontent);
            holder.tv_replytime = (TextView) convertView.findViewById(R.id.tv_replytime);
            holder.layout_replycontent=(RelativeLayout) convertView.findViewById(R.id.layout_replycontent);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FeedbackListViewHolder) convertView.getTag();
        }

        // Content and time are set on every bind, so a recycled row always shows its current
        // entry's text.
        holder.tv_content.setText(itemList.get(position).content);
        holder.tv_addtime.setText(itemList.get(position).addtime);

        // The reply block is shown with reply text and time only when Utils.isNull reports
        // replycontent as not null; otherwise the whole block is hidden, so a recycled row that
        // last held a replied entry does not keep that reply on screen. The reply texts are not
        // cleared in the hidden case, since the block holding them is not shown.
        if (!Utils.isNull(itemList.get(position).replycontent))
        {
            holder.layout_replycontent.setVisibility(View.VISIBLE);
            holder.tv_replycontent.setText(itemList.get(position).replycontent);
            holder.tv_replytime.setText(itemList.get(position).replytime);
        }
        else
        {
            holder.layout_replycontent.setVisibility(View.GONE);
        }

        return convertView;
    }

}
