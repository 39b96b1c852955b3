/*
 * Feeds a looping banner of focus images from HomeViewFlowModel records. It reports an endless
 * item count and maps each position back onto the list with a modulo, so the banner can keep
 * moving forward past the last picture. Each row shows the record's adpic image and, on click,
 * opens WebBroswerActivity with the ad's address, picture, title and content when the address is
 * an http or https link.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.sellatec.usersapp.R;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.model.HomeViewFlowModel;

import java.util.ArrayList;

public class HomeViewFlowAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Either the caller's list or, with the one-argument constructor, a new empty list.
     */
    private ArrayList<HomeViewFlowModel> itemlist;
      AQuery aQuery;

    public HomeViewFlowAdapter(Context context, ArrayList<HomeViewFlowModel> viewflowitemList)
    {
        this.mContext = context;
        aQuery=new  AQuery(context);
        this.itemlist = viewflowitemList;
        mInflater = (LayoutInflater) context.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This form starts with an empty item list.
     */
    public HomeViewFlowAdapter(Context context)
    {
        this.mContext = context;
        aQuery=new  AQuery(context);
        this.itemlist = new ArrayList<HomeViewFlowModel>();
        mInflater = (LayoutInflater) context.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // Integer.MAX_VALUE makes the flow practically endless; getView folds every position back
        // into the real list.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_focus_image, null);
        }
        // With no items there is nothing to map to, so the modulo below, which would divide by
        // zero, is skipped and the inflated row is returned blank.
        if (itemlist.size() != 0)
        {
            // the flow is endless, so wrap the position around the list
            final int currposition = position % itemlist.size();

            // With three items, position 7 gives 7 % 3 = 1, so this row shows the second item.
            ImageView adpicImageView =(ImageView) convertView.findViewById(R.id.imgView);
           // The same address is given both to AQuery here and to a new ImageLoader below for this
           // image view.
           aQuery.id(adpicImageView).image(itemlist.get(currposition).adpic);

            ImageLoader im = new ImageLoader(mContext);
            im.loadImage(itemlist.get(currposition).adpic, adpicImageView);


            // A new listener is set on each bind, replacing the one from the row's previous
            // position, and it captures currposition so the click acts on the item now shown.
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    String urlString =itemlist.get(currposition).adurl;
                    if(urlString.startsWith("http://") || urlString.startsWith("https://"))
                    {
                        Intent intent = new Intent(mContext, WebBroswerActivity.class);
                        intent.putExtra("url", urlString);
                        intent.putExtra("pagetitle", "焦点图详情");
                        intent.putExtra("img", itemlist.get(currposition).adpic);
                        intent.putExtra("title", itemlist.get(currposition).adtitle);
                        intent.putExtra("zhaiyao", itemlist.get(currposition).adcontent);
                        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an
                        // Activity, and starting an activity from a non-Activity context requires
                        // this flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }



    class viewHolder
    {
        ImageView adpic;
    }
}
