/*
 * Holds one magazine-style row: a logo, three badge images, a tip icon, a tagged-user label, three
 * image/title/update-count groups for favorited merchants, a date and a points price. Group titles
 * break the numbering: group two uses tv_subtitle and group three tv_tagname.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class MagazineListViewHolder {
	
	public ImageView img_logo;
	 /** 负标签，如下架、过期等 */
    public ImageView img_badgeview1;
    /** 负标签2 */
    public ImageView img_badgeview2;
    /**
     * A third badge slot next to the two negative badges, with no note of its own.
     */
    public ImageView img_badgeview3;
    /** 正标签，如标签领取、特价等 */
    public ImageView iv_newtip;
    /** 标签用户提示 */
    public TextView tv_taguser;
    
    /** 收藏商家图片 */
    public ImageView img_logo1;
    /** 收藏商家标题 */
    public TextView tv_title;
    /** 收藏商家更新数量 */
    public TextView tv_updatetips1;
    
    /** 收藏商家图片 */
    public ImageView img_logo2;
    /** 收藏商家标题 */
    public TextView tv_subtitle;
    /** 收藏商家更新数量 */
    public TextView tv_updatetips2;
    
    /** 收藏商家图片 */
    public ImageView img_logo3;
    /** 收藏商家标题 */
    public TextView tv_tagname;
    /** 收藏商家更新数量 */
    public TextView tv_updatetips3;
    
    public TextView tv_date;
    
    /** 积分价格 */
	public TextView tv_pointcount;
    

}
