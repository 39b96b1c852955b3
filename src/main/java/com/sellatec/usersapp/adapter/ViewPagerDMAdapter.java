/*
 * Pages through a fixed set of prebuilt LinearLayout pages, each paired with the
 * CollectionInDetail entry at the same index. Each page is filled with an ad image, a point count
 * and optional web and phone links. instantiateItem binds the entry's data and wires click
 * handlers that open WebBroswerActivity with the URL or the dialer with the number. It then adds
 * the page to the ViewPager and returns the page itself as the key. destroyItem removes that same
 * page, and isViewFromObject matches by identity because the page and its key are one object.
 */
package com.sellatec.usersapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.CollectionInDetail;

import java.util.ArrayList;

public class ViewPagerDMAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<LinearLayout> mPageViews;
    ViewPager mViewPager;
    private ArrayList<CollectionInDetail> itemlist;

    /**
     * mPageViews and itemlist must line up by index, and itemlist needs at least as many entries
     * as mPageViews. getCount counts pages, while instantiateItem reads itemlist at the same
     * position.
     */
    public ViewPagerDMAdapter(Context _Context, ViewPager _mViewPager, ArrayList<LinearLayout> mPageViews, ArrayList<CollectionInDetail> _itemlist) {
        this.mPageViews = mPageViews;
        this.mViewPager = _mViewPager;
        this.itemlist = _itemlist;
        this.mContext = _Context;
    }


    @Override
    public int getCount() {
        return mPageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Removes the stored page for this position rather than the passed object; both are the same
     * view because instantiateItem returns the page itself.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mPageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {

        final LinearLayout linearLayout = mPageViews.get(position);
        RelativeLayout ll_adpic = (RelativeLayout) linearLayout.findViewById(R.id.ll_adpic);
        TextView tv_weburl = (TextView) linearLayout.findViewById(R.id.tv_weburl); // 在线申请
        TextView tv_webtel = (TextView) linearLayout.findViewById(R.id.tv_webtel); // 服务热线
        TextView txtPointCounter = (TextView) linearLayout.findViewById(R.id.txtPointCounter);//积分

        //读取数据并赋值
        final String getAdPic = itemlist.get(position).adbigpic;
        String getAdPoint = itemlist.get(position).adpoint;
        String getAdUrlName = itemlist.get(position).adweburlname;
        String getAdTelName = itemlist.get(position).adtelname;
        final String getAdUrl = itemlist.get(position).adweburl;
        final String getAdTel = itemlist.get(position).adtel;

        // A null or empty picture value skips loading and leaves the page background as it was.
        // The callback and a non-null immediate return both set the same background, so the bitmap
        // is shown whichever path delivers it.
        if (!TextUtils.isEmpty(getAdPic)) {
            AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(mContext);
            Bitmap bitmap = asyncBitmapLoader.loadBitmap(ll_adpic, getAdPic, new AsyncBitmapLoader.ViewCallBack() {
                @Override
                public void imageLoad(View view, Bitmap bitmap) {
                    view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            });

            if (bitmap != null) {
                ll_adpic.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
        txtPointCounter.setText(getAdPoint); //赋值积分
        tv_weburl.setText(getAdUrlName); //赋值在线申请名称
        tv_webtel.setText(getAdTelName); //赋值服务热线名称

        // A link whose target Utils.isNull reports is hidden, although its label text has already
        // been set above.
        if (Utils.isNull(getAdUrl)) { //隐藏内容为空的在线申请和服务热线
            tv_weburl.setVisibility(View.GONE);
        }
        if (Utils.isNull(getAdTel)) {
            tv_webtel.setVisibility(View.GONE);
        }

        tv_weburl.setOnClickListener(new View.OnClickListener() { //打开网址
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebBroswerActivity.class);
                intent.putExtra("url", getAdUrl);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        tv_webtel.setOnClickListener(new View.OnClickListener() { //拨打电话
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("tel:" + getAdTel);
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user; for example, a stored 4001234 becomes tel:4001234.
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(it);
            }
        });

        //page在这里添加
        View view = mPageViews.get(position);
        ((ViewPager) container).addView(view);

        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null, together with the empty restoreState, means the pager keeps no adapter state
     * when it is recreated.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


    @Override
    public void finishUpdate(View container) {

    }


}
