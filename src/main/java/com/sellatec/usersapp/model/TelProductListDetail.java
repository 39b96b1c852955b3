package com.sellatec.usersapp.model;

public class TelProductListDetail {

    /**
     * "icon": "中国电信", 
        "proc_img": "", 
        "changelimit": "4", 
        "proc_name": "1元话费", 
        "explain": "所充手机必须在有效期内，同一账号间隔2月才能充值，否则不到账", 
        "point": "0", 
        "stock": "0", 
        "getcount": "3", 
        "id": "3"
     */
    public String id;
	public String icon;
	public String proc_img;
	public String changelimit;
	public String proc_name;
	public String explain;
	public String point;
	public String stock;
	public String getcount;
	/**
	 * userchecked has no key in the sample above, so it stays null unless assigned.
	 */
	public String userchecked;
}
