/*
 * Holds the detail of one exchangeable item. Almost every field is a plain string, including
 * counts, prices and list-like values such as commentlist and ablumslist. Only attributelist stays
 * a parsed JSONArray.
 */
package com.sellatec.usersapp.model;

import org.json.JSONArray;

public class ExchangeDetailModel {

	public String id;
	public String title;
	public String subtitle;
	public String istag;
	public String addtime;
	public String point;
	public String method;
	public String price;
	public String zhaiyao;
	public String biztag;
	public String pic;
	public String changedcount;
	public String linkurl;
	public String changelitmit;
	public String prostatus;
	public String validCount;
	public String getaddress;
	public String bizname;
	public String biztel;
	public String unite;
	public String stock;
	public String havetao;
	public String cashpay;
	public String updateinput;
	public String pageadmin;
	public String ablumslist;
	public String bannerpic;
	public String commentcount;
	public String commenttips;
	public String commentlist;
	/**
	 * This is the only structured field; it is null until assigned, and the caller must read its
	 * elements.
	 */
	public JSONArray attributelist;
}
