/*
 * Renders comment rows from BizCommentListModel items. Each row shows the commenter's text fields
 * and avatar, an optional picture grid, an optional "good" marker and a nested list of replies.
 * getView recycles rows through a BizCommentListViewHolder tag. Because of that, every optional
 * part is explicitly shown or hidden on each bind, and the reply container is cleared before it is
 * refilled.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizCommentListModel;
import com.sellatec.usersapp.view.CircleImageView;
import com.sellatec.usersapp.view.NoScrollGridView;
import com.sellatec.usersapp.viewholder.BizCommentListViewHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BizCommentListAdapter extends BaseAdapter {
    ArrayList<BizCommentListModel> itemList;

    private Context mContext;
    private LayoutInflater mInflater;

    public BizCommentListAdapter(Context _context, ArrayList<BizCommentListModel> _itemList) {
        mContext = _context;
        itemList = _itemList;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model; callers index itemList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BizCommentListViewHolder holder;
        // On first inflation the holder caches every child view, so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment_list, null);
            holder = new BizCommentListViewHolder();
            holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.gv_gridView=(NoScrollGridView)convertView.findViewById(R.id.gv_gridView);
            holder.iv_useravatar = (CircleImageView)convertView.findViewById(R.id.iv_useravatar);
            holder.comment_container = (LinearLayout)convertView.findViewById(R.id.comment_container);
            holder.comment_layout = (LinearLayout)convertView.findViewById(R.id.comment_layout);
            holder.iv_good=(ImageView)convertView.findViewById(R.id.iv_good);
            convertView.setTag(holder);
        } else {
            holder = (BizCommentListViewHolder) convertView.getTag();
        }

        holder.tv_addtime.setText(itemList.get(position).addtime);
        holder.tv_content.setText(itemList.get(position).content);
        holder.tv_location.setText(itemList.get(position).city);
        holder.tv_username.setText(itemList.get(position).username);
        // pictures are stored as one "|"-separated string
        if(!Utils.isNull(itemList.get(position).pic)){
            // Splits on "\\|" because split takes a regex and a bare "|" would match between every
            // character. For example, "a.jpg|b.jpg" yields two entries. A fresh MyGridAdapter is
            // built on each bind.
            ArrayList<String> piclist = new ArrayList<String>();
            String arrpics[] = itemList.get(position).pic.split("\\|");
            for(String pic: arrpics) {
                piclist.add(pic);
            }
            holder.gv_gridView.setVisibility(View.VISIBLE);
            holder.gv_gridView.setAdapter(new MyGridAdapter(piclist, mContext));
        }
        else
        {
            // Hiding the grid keeps a recycled row from showing the previous row's pictures.
            holder.gv_gridView.setVisibility(View.GONE);
        }
        // Only the value "1" shows the marker; any other value hides it.
        if(itemList.get(position).isgood.equals("1")) {
            holder.iv_good.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_good.setVisibility(View.GONE);
        }

        // A new ImageLoader is created on every bind, and the avatar URL is passed straight
        // through.
        ImageLoader imageLoader = new ImageLoader(mContext);
        imageLoader.loadImage(itemList.get(position).useravatar, holder.iv_useravatar);





        // replylist is a JSON array. If it is null or empty the whole reply block is hidden.
        if(itemList.get(position).replylist!=null&&itemList.get(position).replylist.length()>0){
            holder.comment_layout.setVisibility(View.VISIBLE);
            // Clears replies added during an earlier bind of this recycled row; without this,
            // replies from earlier rows would pile up.
            holder.comment_container.removeAllViews();
            for(int i=0;i<itemList.get(position).replylist.length();i++){
                try {
                    // A reply that fails to parse is logged and skipped, and the remaining replies
                    // are still added.
                    JSONObject ob=itemList.get(position).replylist.getJSONObject(i);
                    // Each reply gets its own freshly inflated item_exchange_sub_list layout. It
                    // shows replycontent and reply_time.
                    RelativeLayout layout=(RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_exchange_sub_list, null);
                    TextView tv_comment_name=(TextView)layout.findViewById(R.id.tv_comment_names);
                    TextView tv_comment_content=(TextView)layout.findViewById(R.id.tv_comment_contents);
                    tv_comment_content.setText(ob.getString("replycontent"));
                    tv_comment_name.setText(ob.getString("reply_time"));

                    holder.comment_container.addView(layout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else{
            holder.comment_layout.setVisibility(View.GONE);
        }
        return convertView;



    }
}
