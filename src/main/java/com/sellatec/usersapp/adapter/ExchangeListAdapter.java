/*
 * Binds a list of ExchangeListDetail records to rows of the item_exchangelist layout. getView
 * inflates a row once, caches its child views in an ExchangeListViewHolder stored as the row's
 * tag, and on reuse takes that holder back instead of searching the view tree again. Each bind
 * then switches the tag-user, method, cash-pay and status views on or off from string flags on the
 * record, fills the texts and starts an image load. The adapter reads the caller's list directly,
 * so changes to that list show only when the list widget asks for rows again.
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
import com.sellatec.usersapp.model.ExchangeListDetail;
import com.sellatec.usersapp.viewholder.ExchangeListViewHolder;

import java.util.ArrayList;

public class ExchangeListAdapter extends BaseAdapter
{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference as passed in; getCount, getItem, getItemId and getView all read it on
     * every call.
     */
    ArrayList<ExchangeListDetail> itemList;

    public ExchangeListAdapter(Context _context, ArrayList<ExchangeListDetail> _itemList)
    {
        mContext = _context;
        itemList=_itemList;
        // The inflater is fetched once from the context's system service so getView does not look
        // it up for each row.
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
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The record's id string is parsed as a long, so each id must be a decimal number; a null
        // or non-numeric id throws here instead of falling back to the position.
        return Long.parseLong(itemList.get(position).id);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ExchangeListViewHolder holder = null;

        // A null convertView means no recycled row is available, so a new row is inflated with no
        // parent and its child views are looked up once.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_exchangelist, null);
            holder = new ExchangeListViewHolder();
            holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder. tv_validcount= (TextView) convertView.findViewById(R.id.tv_validcount);
            holder.img_titlepic = (ImageView) convertView.findViewById(R.id.img_titlepic);
            holder.tv_taguser = (TextView) convertView.findViewById(R.id.tv_taguser);
            holder.tv_getmethod=(TextView) convertView.findViewById(R.id.tv_getmethod);
            holder. tv_changedcount=(TextView) convertView.findViewById(R.id.tv_changedcount);
            holder.txt_Zfb=(TextView) convertView.findViewById(R.id.txt_Zfb);

            holder.Img_zhibubao_icon=(ImageView) convertView.findViewById(R.id.Img_zhibubao_icon);
            holder.Img_jia_icon=(ImageView) convertView.findViewById(R.id.Img_jia_icon);
            holder. Img_sheng=(ImageView) convertView.findViewById(R.id.Img_sheng);
            // Storing the holder as the tag lets the else branch recover it when this row is later
            // recycled for another position.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ExchangeListViewHolder) convertView.getTag();
        }

        // Each view is set in both branches of its test, because a recycled row still shows the
        // previous item's state. All binding runs inside one try whose catch does nothing, so a
        // null or unparsable field ends the binding at that step.
        try
        {
            // The tag-user label shows only when istag is exactly "1"; any other value hides it.
            if(itemList.get(position).istag.equals("1"))
            {
                holder.tv_taguser.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_taguser.setVisibility(View.GONE);
            }

            // When method is "0" the label gets the first fixed text but is hidden; any other
            // value sets the second fixed text and shows it.
            if(itemList.get(position).method.equals("0"))
            {
                holder.tv_getmethod.setText("邮寄");
                holder.tv_getmethod.setVisibility(View.GONE);
            }
            else
            {
                holder.tv_getmethod.setText("现场");
                holder.tv_getmethod.setVisibility(View.VISIBLE);
            }

            // The cash-pay text and its two icons share one switch: havetao "0" hides all three,
            // any other value shows them.
            if(itemList.get(position).havetao.equals("0"))
            {
                holder.txt_Zfb.setVisibility(View.GONE);
                holder.Img_zhibubao_icon.setVisibility(View.GONE);
                holder.Img_jia_icon.setVisibility(View.GONE);
            }
            else
            {
                holder.txt_Zfb.setVisibility(View.VISIBLE);
                holder.Img_zhibubao_icon.setVisibility(View.VISIBLE);
                holder.Img_jia_icon.setVisibility(View.VISIBLE);
            }
            // prostatus is parsed as an integer; a value above zero, such as "2", shows the status
            // icon with the ic_uncheck image, while "0" or a negative value hides it.
            if(Integer.parseInt( itemList.get(position).prostatus.toString())>0)
            {
                holder. Img_sheng.setImageResource(R.drawable.ic_uncheck);
                holder. Img_sheng.setVisibility(View.VISIBLE);
            }
            else
            {
                holder. Img_sheng.setVisibility(View.GONE);
            }

            holder.tv_title.setText(itemList.get(position).title);
            holder.tv_subtitle.setText(itemList.get(position).subtitle);
            holder.tv_point.setText(itemList.get(position).point);
            holder.tv_validcount.setText(itemList.get(position).validCount);

            holder.tv_changedcount.setText(itemList.get(position).changedcount);
            holder.txt_Zfb.setText(itemList.get(position).cashpay);

            // A new ImageLoader is created on each bind and asked to put the record's pic address
            // into the title image view.
            ImageLoader im = new ImageLoader(mContext);
            im.loadImage(itemList.get(position).pic, holder.img_titlepic);
        }
        catch (Exception ex)
        {

        }


        return convertView;
    }

}
