/*
 * Shows magazines in a list where each row holds up to three logos, so one list position covers
 * three consecutive entries of itemList. getView fills the slots at position*3, +1 and +2, and
 * hides the second and third slots when the list runs out. A badge shows when DbHelper reports a
 * stored "home"/"magazine" record for the entry's id, and an update label shows when subcount is
 * above zero. Tapping a logo first checks the login state. A logged-out tap exits the user and
 * finishes the activity; otherwise ToUrl clears the badge record and opens the screen that fits
 * the entry.
 */
package com.sellatec.usersapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.activity.CollectionMagazineDetailActivity;
import com.sellatec.usersapp.activity.CollectionMagazineViewActivity;
import com.sellatec.usersapp.activity.WebBroswerActivity;
import com.sellatec.usersapp.common.DbHelper;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.MagazineListDetail;
import com.sellatec.usersapp.viewholder.MagazineListViewHolder;

import java.io.IOException;
import java.util.ArrayList;

public class MagazineListAdapter extends BaseAdapter{
	/**
	 * Set only by the three-argument constructor; the logged-out branch of every logo click calls
	 * UserExit and finish on it.
	 */
	private Activity activitys;
	private LayoutInflater mInflater;
	private Context mContext;
    /**
     * Number of magazines per row; getCount and all the slot indexes in getView and ToUrl are
     * derived from it.
     */
    private int columns = 3;  //列数
	ArrayList<MagazineListDetail> itemList;
	public MagazineListAdapter(Context _context,ArrayList<MagazineListDetail> _itemList) {
		mContext = _context;
		itemList = _itemList;
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public MagazineListAdapter(Context context, ArrayList<MagazineListDetail> itemList,
			Activity activity) {
		this.mContext = context;
		this.itemList = itemList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activitys = activity;
	}
	@Override
	public int getCount() {
		// Ceiling of size / columns. For example, 7 items give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6
		// items give 2 rows; an empty list gives 0 rows.
		return itemList.size()%columns == 0?itemList.size()/columns:itemList.size()/columns + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself, not a MagazineListDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MagazineListViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_magazinelist, null);
			holder = new MagazineListViewHolder();
			holder.img_logo1 = (ImageView) convertView.findViewById(R.id.img_logo1);
			holder.img_logo2 = (ImageView) convertView.findViewById(R.id.img_logo2);
			holder.img_logo3 = (ImageView) convertView.findViewById(R.id.img_logo3);
			//徽章
			holder.img_badgeview1 = (ImageView) convertView.findViewById(R.id.img_badgeview1);
			holder.img_badgeview2 = (ImageView) convertView.findViewById(R.id.img_badgeview2);
			holder.img_badgeview3 = (ImageView) convertView.findViewById(R.id.img_badgeview3);
			//更新的数量
			holder.tv_updatetips1 = (TextView) convertView.findViewById(R.id.tv_updatetips1);
			holder.tv_updatetips2 = (TextView) convertView.findViewById(R.id.tv_updatetips2);
			holder.tv_updatetips3 = (TextView) convertView.findViewById(R.id.tv_updatetips3);
			convertView.setTag(holder);
		}else{
			holder = (MagazineListViewHolder) convertView.getTag();
		}
		
		// The ceiling in getCount guarantees position*3 < size, so the first slot always exists.
		// Row 2, for example, covers entries 6, 7 and 8.
		MagazineListDetail mDetail = itemList.get(position*columns);
		new ImageLoader(mContext).loadImage(mDetail.logo,holder.img_logo1);
		// Tags the logo with the absolute item index it shows.
		holder.img_logo1.setTag(position*columns);
		// The id must parse as an int, or NumberFormatException is thrown while drawing the row.
		if(DbHelper.getInstance(mContext).MessageSelectAll("home","magazine",Integer.parseInt(mDetail.id))){
			holder.img_badgeview1.setVisibility(View.VISIBLE);
		}else{
			holder.img_badgeview1.setVisibility(View.GONE);
		}
		
		//更新的数量
		if(itemList.get(position*columns).subcount > 0){
			holder.tv_updatetips1.setText("更新到"+itemList.get(position*columns).subcount+"刊");
			holder.tv_updatetips1.setVisibility(View.VISIBLE);
		}else{
			holder.tv_updatetips1.setVisibility(View.GONE);
		}		
		
		// The listener is set again on every getView so that a recycled row never opens the entry
		// it showed before. It captures the final position parameter.
		holder.img_logo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Utils.IsLogin(mContext)){
					Toast.makeText(mContext, "找不到您的登录信息，请重新登录", 1000).show();
					try {
						Utils.UserExit(activitys);
					} catch (IOException e) {
						e.printStackTrace();
					}
					activitys.finish();
				}else{
					ToUrl(mContext,position*columns);
				}
			}
		});
		// With 7 items, row 2 has index 7 out of range, so slots two and three are hidden (GONE)
		// and only entry 6 shows.
		if((position*columns+1)<itemList.size()){
			MagazineListDetail mDetail2 = itemList.get(position*columns+1);
			holder.img_logo2.setVisibility(View.VISIBLE);
			new ImageLoader(mContext).loadImage(mDetail2.logo,holder.img_logo2);
			holder.img_logo2.setTag((position*columns+1));
			if(DbHelper.getInstance(mContext).MessageSelectAll("home","magazine",Integer.parseInt(mDetail2.id))){
				holder.img_badgeview2.setVisibility(View.VISIBLE);
			}else{
				holder.img_badgeview2.setVisibility(View.GONE);
			}
//			更新的数量
			if(itemList.get(position*columns+1).subcount > 0){
				holder.tv_updatetips2.setText("更新到"+itemList.get(position*columns+1).subcount+"刊");
				holder.tv_updatetips2.setVisibility(View.VISIBLE);
			}else{
				holder.tv_updatetips2.setVisibility(View.GONE);
			}
			holder.img_logo2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!Utils.IsLogin(mContext)){
						Toast.makeText(mContext, "找不到您的登录信息，请重新登录", 1000).show();
						try {
							Utils.UserExit(activitys);
						} catch (IOException e) {
							e.printStackTrace();
						}
						activitys.finish();
					}else{
						ToUrl(mContext,position*columns+1);
					}
				}
			});
		}else{
			holder.img_logo2.setVisibility(View.GONE);
		}
		// Same handling as the second slot, shifted by one index.
		if((position*columns+2)<itemList.size()){
			MagazineListDetail mDetail3 = itemList.get(position*columns+2);
			holder.img_logo3.setVisibility(View.VISIBLE);
			new ImageLoader(mContext).loadImage(mDetail3.logo,holder.img_logo3);
			holder.img_logo3.setTag((position*columns+2));
			if(DbHelper.getInstance(mContext).MessageSelectAll("home","magazine",Integer.parseInt(mDetail3.id))){
				holder.img_badgeview3.setVisibility(View.VISIBLE);
			}else{
				holder.img_badgeview3.setVisibility(View.GONE);
			}
//			更新的数量
			if(itemList.get(position*columns+2).subcount > 0){
				holder.tv_updatetips3.setText("更新到"+itemList.get(position*columns+2).subcount+"刊");
				holder.tv_updatetips3.setVisibility(View.VISIBLE);
			}else{
				holder.tv_updatetips3.setVisibility(View.GONE);
			}
			
			holder.img_logo3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!Utils.IsLogin(mContext)){
						Toast.makeText(mContext, "找不到您的登录信息，请重新登录", 1000).show();
						try {
							Utils.UserExit(activitys);
						} catch (IOException e) {
							e.printStackTrace();
						}
						activitys.finish();
					}else{
						ToUrl(mContext,position*columns+2);
					}
				}
			});
		}else{
			holder.img_logo3.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Deletes the badge record before navigating, so the badge is gone the next time the row is
	 * drawn. A non-empty linkurl opens the web browser with an empty title and isback "1".
	 * Otherwise, a positive subcount or a non-empty shareurl opens CollectionMagazineViewActivity
	 * with the id. Any remaining entry opens CollectionMagazineDetailActivity with the id and
	 * pagesurl.
	 */
	void ToUrl(Context mContext,int index){
		DbHelper.getInstance(mContext).MessageDelete("home","magazine",Integer.parseInt(itemList.get(index).id));
		if(!Utils.isNull(itemList.get(index).linkurl)){//第三方链接
			Intent intent = new Intent(mContext,WebBroswerActivity.class);
			intent.putExtra("url", itemList.get(index).linkurl);
			intent.putExtra("pagetitle", "");
			intent.putExtra("isback", "1");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}else{
			Intent intent;
			if(itemList.get(index).subcount > 0){
				intent = new Intent(mContext,CollectionMagazineViewActivity.class);
				intent.putExtra("id", itemList.get(index).id);
			}else{
				if(!Utils.isNull(itemList.get(index).shareurl)){
					intent = new Intent(mContext,CollectionMagazineViewActivity.class);
					intent.putExtra("id", itemList.get(index).id);
				}else{
					intent = new Intent(mContext,CollectionMagazineDetailActivity.class);
					intent.putExtra(CollectionMagazineDetailActivity.PARAMS_MAGAZINGID, itemList.get(index).id);
					intent.putExtra(CollectionMagazineDetailActivity.PARAMS_PAGESURL, itemList.get(index).pagesurl);
				}
			}
			// FLAG_ACTIVITY_NEW_TASK is needed here because Android requires it when starting an
			// activity from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
