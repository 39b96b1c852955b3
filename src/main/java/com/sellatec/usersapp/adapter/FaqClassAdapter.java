/*
 * Shows FAQ category rows from HomeNewsclassDetail records, each with a title and a "new" marker.
 * getView builds or reuses a row through a NewsClassViewHolder kept in the row's tag, sets the
 * title, then decides the marker from the record's isnew value and a
 * FileService.checkNewsClassVisited call made with the context, isnew and classid.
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
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.HomeNewsclassDetail;
import com.sellatec.usersapp.viewholder.NewsClassViewHolder;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class FaqClassAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    ArrayList<HomeNewsclassDetail> itemList;

    public FaqClassAdapter(Context _context, ArrayList<HomeNewsclassDetail> _itemList)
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
        // getItem and getItemId both return the position itself, so callers reach the record by
        // indexing their own list.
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
        NewsClassViewHolder holder = null;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_faqclasslist, null);
            holder = new NewsClassViewHolder();
            // The title view is found under the id tv_newstitle but stored in the holder's
            // tv_newsclasstitle field.
            holder.tv_newsclasstitle = (TextView) convertView.findViewById(R.id.tv_newstitle);
            holder.iv_newtip=(ImageView) convertView.findViewById(R.id.iv_newtip);
            convertView.setTag(holder);
        }
        else
        {
            holder = (NewsClassViewHolder) convertView.getTag();
        }
        holder.tv_newsclasstitle.setText(itemList.get(position).title);

        try
        {
            // The marker is shown only when Utils.isNull reports isnew as not null and the visited
            // check returns false; in both other cases it is hidden, so a recycled row does not
            // keep a marker from its earlier position.
            if(!Utils.isNull(itemList.get(position).isnew))
            {
                if(!FileService.checkNewsClassVisited(mContext,itemList.get(position).isnew,itemList.get(position).classid))
                {
                    holder.iv_newtip.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.iv_newtip.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.iv_newtip.setVisibility(View.GONE);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


        return convertView;
    }
}
