/*
 * Drives a left-hand category list in which one row can be marked as selected. The owner calls
 * setSelectItem with a position and then has the list redrawn; each getView compares its position
 * with the stored selection and paints the row as selected or not. Rows cache their views in a
 * LeftListViewHolder set as the tag.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.model.ListViewLeftModel;
import com.sellatec.usersapp.viewholder.LeftListViewHolder;

import java.util.ArrayList;

public class LeftListViewAdapter extends BaseAdapter
{
    private Context mContext;
    ArrayList<ListViewLeftModel> itemList;
    private ListView LeftList;
    private LayoutInflater mInflater;

    public LeftListViewAdapter(Context mContext,ArrayList<ListViewLeftModel> itemList,ListView LeftList)
    {
        this.mContext=mContext;
        this.itemList=itemList;
        this.mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        this.LeftList=LeftList;
    }

    /**
     * -1 matches no position, so until setSelectItem is called every row is drawn unselected.
     */
    private int selectItem=-1;

    @Override
    public int getCount()
    {
        return itemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Only stores the value; rows already on screen keep their look until the list calls getView
     * again, such as after notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem)
    {
        this.selectItem = selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
       LeftListViewHolder holder=null;
        if(convertView==null)
        {
            convertView=mInflater.inflate(R.layout.duihuan_left_listview_item_layout,null);
            holder = new LeftListViewHolder();
            holder.Txt_title_left = (TextView)convertView.findViewById(R.id.Txt_title_left);
            holder.Rel_left_bg=(RelativeLayout)convertView.findViewById(R.id.Rel_left_bg);
            holder.View_xian_left=convertView.findViewById(R.id.View_xian_left);
            convertView.setTag(holder);
        }
        else
        {
            holder = (LeftListViewHolder) convertView.getTag();
        }

        // The selected row gets a white background, orange title and hidden View_xian_left; every
        // other row gets a light grey background, black title and visible View_xian_left. Both
        // branches set all three so a recycled row never keeps the selected look.
        if(position == selectItem){
            holder.Rel_left_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.Txt_title_left.setTextColor(Color.parseColor("#FF8C00"));
            holder. View_xian_left.setVisibility(View.GONE);
        }
        else{
            holder.Rel_left_bg.setBackgroundColor(Color.parseColor("#ececec"));
            holder.Txt_title_left.setTextColor(Color.parseColor("#000000"));
            holder.View_xian_left.setVisibility(View.VISIBLE);
        }

        // The title is set after the colours, on new and recycled rows alike.
        holder.Txt_title_left.setText(itemList.get(position).getTitle());
        return convertView;
    }

}
