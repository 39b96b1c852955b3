/*
 * Lists HongBaoUserModel entries, each with an avatar, a masked user name, an add time and a point
 * value prefixed by "+". The list is supplied through setBaoUserModels after construction, and
 * rows cache their views in the nested ViewHolder. A Handler bound to the thread that creates the
 * adapter can also set a drawable on whichever image view in the given ListView carries a matching
 * tag.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.model.HongBaoUserModel;
import com.sellatec.usersapp.view.CircleImageView;

import java.util.ArrayList;

public class HongBaoUserAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Starts as null and getCount reads its size, so setBaoUserModels must be called before the
     * list widget uses this adapter.
     */
    private ArrayList<HongBaoUserModel> baoUserModels;
    private static final String TAG = "HongBaoUserAdapter";
    private ListView mListView;

    /**
     * Expects a Message whose data bundle holds the picture address under "pic" and whose obj is a
     * Drawable; the drawable is applied only when a view with that tag is found in mListView and
     * the drawable is not null.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // the image view is found by its tag, which holds the picture address
            String tag = (String) msg.getData().get("pic");
            // findViewWithTag compares tags with equals, so the image view's tag must be the same
            // address string.
            ImageView img = (ImageView) mListView.findViewWithTag(tag);
            Drawable d = (Drawable) msg.obj;

            if (img != null && d != null)
            {
                img.setImageDrawable(d);
            }
        }
    };

    /**
     * The ListView is kept so the handler can search it for tagged image views.
     */
    public HongBaoUserAdapter(Context mContext,ListView list)
    {
        this.mContext = mContext;
        mListView=list;
    }

    public ArrayList<HongBaoUserModel> getBaoUserModels()
    {
        return baoUserModels;
    }

    public void setBaoUserModels(ArrayList<HongBaoUserModel> baoUserModels)
    {
        this.baoUserModels = baoUserModels;
    }

    @Override
    public int getCount()
    {
        return baoUserModels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return baoUserModels.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hongbao_user_item_layout, null);
            holder = new ViewHolder();
            holder.Img_usersPhotos = (CircleImageView) convertView.findViewById(R.id.Img_usersPhoto);
            holder.Txt_phones = (TextView) convertView.findViewById(R.id.Txt_phones);
            holder.Txt_Times = (TextView) convertView.findViewById(R.id.Txt_Time);
            holder.Txt_points = (TextView) convertView.findViewById(R.id.Txt_point);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // mask the middle digits of the user name
        String s = baoUserModels.get(position).getUname();
        // The name is treated as an 11-character number: characters 0 to 2 and 7 to 10 are kept
        // around four asterisks, so "13812345678" becomes "138****5678"; a name shorter than 11
        // characters makes subSequence throw.
        holder.Txt_phones.setText(s.subSequence(0, 3) + "****" + s.subSequence(7, 11));
        holder.Txt_Times.setText(baoUserModels.get(position).getAddtime());
        // The point is shown with a leading plus, so a point of 5 displays as "+5".
        holder.Txt_points.setText("+" + baoUserModels.get(position).getPoint());

        ImageLoader im = new ImageLoader(mContext);
        // A new ImageLoader loads the avatar address into the circular image view on every bind.
        im.loadImage(baoUserModels.get(position).getUavatar(), holder.Img_usersPhotos);
        return convertView;
    }

    /**
     * Holds the four child views of one row; being static, it keeps no reference to the adapter.
     */
    static class ViewHolder
    {
        CircleImageView Img_usersPhotos;
        TextView Txt_phones;
        TextView Txt_Times;
        TextView Txt_points;
    }
}
